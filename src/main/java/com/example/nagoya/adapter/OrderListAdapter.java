/*
 * Supplies six order-list tabs. titles and statusCodes are parallel arrays read by position, so
 * they must keep the same length and order, because the page count comes from titles alone.
 */
package com.example.nagoya.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.example.nagoya.fragment.OrderStatusAllOrderFragment;
import com.example.nagoya.fragment.OrderStatusRefundingFragment;

public class OrderListAdapter extends FragmentStatePagerAdapter {

    public final String[] titles = new String[] {"全部","待付款","待发货","待收货","待评价","退款"};

    public final int[] statusCodes = new int[] {0,201,30,40,90,10086};

    public OrderListAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        int statusCode = statusCodes[position];
        // 10086 marks the refund tab at position 5, which gets its own fragment; every other code,
        // including 0 at position 0, goes to the general order fragment.
        if (10086 == statusCode) {
            return OrderStatusRefundingFragment.newInstance();
        }
        return OrderStatusAllOrderFragment.newInstance(statusCode);
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
