/*
 * Hosts two child pages behind a tab strip. bindViews, called from createView, builds a title list
 * and a page list in matching order, links the TabLayout to the ViewPager and installs
 * TabPagerAdapter. The adapter serves each child page's existing view by position. When the pager
 * drops a page, that page's subscriptions are cancelled before its view is removed.
 */
package com.example.nagoya.pager;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.nagoya.R;
import com.example.nagoya.base.BasePage;

import java.util.ArrayList;
import java.util.List;

public class FindPager2 extends BasePage {
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Indexed in parallel with titles: the page at position n must be the one titled by
     * titles.get(n), since getCount uses this list and getPageTitle uses the other.
     */
    private List<BasePage> pagers;
    private ArrayList<String> titles;

    public FindPager2(Activity activity) {
        super(activity);
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_find_pager_new, null);
        bindViews(view);
        return view;
    }

    @Override
    public void init() {
        super.init();

        // Set after super.init(), so whatever value the base call leaves, the flag is false once
        // init returns.
        loaded = false;
    }

    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        pagers = new ArrayList<>();
        titles = new ArrayList<>();
        titles.add("资讯");
        titles.add("发现");
        // InformationPager receives the value loaded holds at this moment; later writes to the
        // field do not reach it.
        InformationPager informationPager = new InformationPager(activity,loaded);
        pagers.add(informationPager);
        FindPager findPager = new FindPager(activity);
        pagers.add(findPager);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(new TabPagerAdapter());
    }

    @Override
    public void unsubscribeAll() {
        super.unsubscribeAll();
    }

    private class TabPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pagers.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the view each child page already holds instead of inflating a new one. The
            // view itself is returned as the page key, which isViewFromObject then matches by
            // identity.
            View view = pagers.get(position).view;
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Cancels the child's subscriptions before detaching its view, so results arriving
            // later no longer drive a page that is off screen.
            pagers.get(position).unsubscribeAll();
            container.removeView((View) object);
        }
    }
}
