/*
 * Hosts a ViewPager with a single HomePager page built from the Context given to the constructor,
 * and starts that page's data load when the pager is set up. onPageSelected calls init only on a
 * page whose loaded flag is false and sets the flag first. destroyItem cancels a page's pending
 * requests when the pager removes its view.
 */
package com.example.nagoya.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.nagoya.R;
import com.example.nagoya.base.BasePage;
import com.example.nagoya.pager.HomePager;

import java.util.ArrayList;
import java.util.List;

/**
 * 第二个fragment,少部分逻辑再此类做逻辑实现
 */
@SuppressLint("ValidFragment")
public class HomeTowFragment extends Fragment {

    private ViewPager viewPager;
    private List<BasePage> pages = new ArrayList<BasePage>();
    /**
     * It is cast to Activity when HomePager is built, so the constructor must receive an Activity.
     */
    private Context context;

    public HomeTowFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_two_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager is looked up here rather than in onCreateView, where getView would still be
        // null.
        viewPager = (ViewPager) getView().findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                BasePage basePage = pages.get(position);

                if (!basePage.loaded) {

                    // 代表page里面的数据已经加载了
                    basePage.loaded = true;

                    // 在viewpager切换到具体的page的时候再加载数据
                    basePage.init();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setupPager();
    }

    private void setupPager() {

        // This guard keeps a single HomePager when the view is rebuilt but this instance and its
        // pages list are kept.
        if (pages.size() == 0) {
            pages.add(new HomePager((Activity) context));
        }

        PageAdapter adapter = new PageAdapter();
        viewPager.setAdapter(adapter);

        // 第一页立即加载数据
        BasePage basePage = pages.get(0);
        basePage.init();
        basePage.loaded = false;
    }

    class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The fixed count of 1 matches the single page added in setupPager, so
            // pages.get(position) in the callbacks stays in range.
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            BasePage basePage = pages.get(position);
            View view = basePage.view;
            // The page's own view is added and returned as the key, which isViewFromObject matches
            // by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 取消该页未完成的数据加载
            BasePage basePage = pages.get(position);
            // Unsubscribing before the view is removed stops pending loads from updating a
            // detached page.
            basePage.unsubscribeAll();

            View view = (View) object;
            container.removeView(view);
        }

    }
}
