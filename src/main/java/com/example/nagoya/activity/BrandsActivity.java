/*
 * Shows four brand lists in a ViewPager, with four text tabs above it. Each list is a
 * BrandsBaseFragment built with -1 and the current session. Tab clicks and page swipes both reset
 * every tab to grey and then color the active one orange, so tab colors stay in step with the page
 * however it changes. Layout setup runs in onCreate, and initContent is left empty.
 */
package com.example.nagoya.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.adapter.BrandsListFragmentAdapter;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.fragment.BrandsBaseFragment;
import com.example.nagoya.utils.UserSession;

import java.util.ArrayList;
import java.util.List;

public class BrandsActivity extends BaseActivity implements View.OnClickListener {

    private TextView seedTextView;
    private TextView fertilizerTextView;
    private TextView plantTextView;
    private TextView otherTextView;
    private TextView goBackTextView;
    /**
     * Read once in onCreate and passed to every fragment.
     */
    private String session;

    private ViewPager viewPager;
    /**
     * The order here sets the page order: indexes 0 to 3 match the seed, fertilizer, plant and
     * other tabs.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去除当前的标题栏，否则还会是原来的样式
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before setContentView, since Android rejects window
        // features once content has been added.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brands);
        this.session = UserSession.GETINSTANCE.getSession();
        // All four pages get the same arguments, so they differ only by position.
        fragments.add(BrandsBaseFragment.newInstance(-1, session));
        fragments.add(BrandsBaseFragment.newInstance(-1, session));
        fragments.add(BrandsBaseFragment.newInstance(-1, session));
        fragments.add(BrandsBaseFragment.newInstance(-1, session));
        initWindow();
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {

    }

    private void initWindow() {
        goBackTextView = (TextView) findViewById(R.id.go_back_text_view);
        goBackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        seedTextView = (TextView) findViewById(R.id.seed_text_view);
        // At start the seed tab gets a lighter orange than the 250,102,0 used for a selected tab;
        // the first swipe or tab click replaces it.
        seedTextView.setTextColor(Color.rgb(250, 180, 0));
        seedTextView.setOnClickListener(this);
        fertilizerTextView = (TextView) findViewById(R.id.fertilizer_text_view);
        fertilizerTextView.setOnClickListener(this);
        plantTextView = (TextView) findViewById(R.id.plant_text_view);
        plantTextView.setOnClickListener(this);
        otherTextView = (TextView) findViewById(R.id.other_text_view);
        otherTextView.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.fragment_view_pager);
        BrandsListFragmentAdapter mainFragmentAdapter = new BrandsListFragmentAdapter(getSupportFragmentManager(), this.fragments);
        viewPager.setAdapter(mainFragmentAdapter);
        // Swipes only update tab colors, because the page has already changed.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                resetTabTextColors();
                switch (position) {
                    case 0:
                        seedTextView.setTextColor(Color.rgb(250, 102, 0));
                        break;
                    case 1:
                        fertilizerTextView.setTextColor(Color.rgb(250, 102, 0));
                        break;
                    case 2:
                        plantTextView.setTextColor(Color.rgb(250, 102, 0));
                        break;
                    case 3:
                        otherTextView.setTextColor(Color.rgb(250, 102, 0));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        resetTabTextColors();
        // A click colors its tab and moves the pager. When the page actually changes,
        // onPageSelected also runs and repeats the same reset and highlight.
        switch (view.getId()) {
            case R.id.seed_text_view:
                seedTextView.setTextColor(Color.rgb(250, 102, 0));
                viewPager.setCurrentItem(0);
                break;
            case R.id.fertilizer_text_view:
                //点击fertilizerTextView后字体颜色发生变化
                fertilizerTextView.setTextColor(Color.rgb(250, 102, 0));
                //点击按钮后，viewPager指定界面
                viewPager.setCurrentItem(1);
                break;

            case R.id.plant_text_view:
                plantTextView.setTextColor(Color.rgb(250, 102, 0));
                viewPager.setCurrentItem(2);
                break;

            case R.id.other_text_view:
                otherTextView.setTextColor(Color.rgb(250, 102, 0));
                viewPager.setCurrentItem(3);
                break;
        }
    }

    //将所有的字体颜色暂时都设置成默认的
    private void resetTabTextColors() {
        // Grey 62,62,62 is the unselected color for every tab.
        seedTextView.setTextColor(Color.rgb(62, 62, 62));
        fertilizerTextView.setTextColor(Color.rgb(62, 62, 62));
        plantTextView.setTextColor(Color.rgb(62, 62, 62));
        otherTextView.setTextColor(Color.rgb(62, 62, 62));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
