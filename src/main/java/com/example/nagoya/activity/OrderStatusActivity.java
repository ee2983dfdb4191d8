/*
 * Shows the order lists as swipeable tabs and opens on the tab that matches the status code it was
 * started with. The ViewPager takes its pages from OrderListAdapter, and the TabLayout mirrors
 * them.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.adapter.OrderListAdapter;
import com.example.nagoya.base.BaseActivity;

/**
 * 订单状态
 */
public class OrderStatusActivity extends BaseActivity{

    private int orderStatus;
    private TabLayout tabLayout;
    private TextView backTextView, titleTextView;
    private ViewPager viewPager;

    public static Intent createIntent(Context context, int orderStatus) {
        Intent intent = new Intent(context, OrderStatusActivity.class);
        intent.putExtra("orderStatus",orderStatus);
        return intent;
    }

    @Override
    protected void initParams() {
        super.initParams();
        // 0 when absent, which opens the first tab.
        orderStatus = getIntent().getIntExtra("orderStatus",0);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_status);

        backTextView = findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleTextView = findViewById(R.id.title_text_view);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new OrderListAdapter(getSupportFragmentManager()));

        // Gap between pages, in pixels.
        viewPager.setPageMargin(20);
        tabLayout.setupWithViewPager(viewPager);
        //通过订单状态跳转到相应fragment
        int position = 0;
        // Status code to tab index: 0→0, 201→1, 30→2, 40→3, 100→4, 10086→5, and any other code
        // falls back to 0. These indexes must match the page order in OrderListAdapter.
        switch (orderStatus){
            case 0:
                position = 0;
                break;
            case 201:
                position = 1;
                break;
            case 30:
                position = 2;
                break;
            case 40:
                position = 3;
                break;
            case 100:
                position = 4;
                break;
            case 10086:
                position =5;
                break;
        }
        // false jumps straight to the tab without the slide animation.
        viewPager.setCurrentItem(position,false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
