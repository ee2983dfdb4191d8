/*
 * Pages through a list of fragments supplied by the caller: page n is fragments.get(n), and the
 * page count is the list size.
 */
package com.example.nagoya.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 *
 * 品牌列表页Fragment适配器
 *
 */
public class BrandsListFragmentAdapter extends FragmentPagerAdapter {
    // 数据
    private List<Fragment> fragments;

    public BrandsListFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
