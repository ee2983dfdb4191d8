/*
 * Displays the activity_order_tail_after layout; it reads no extras, wires no views and loads no
 * data beyond what the base class does.
 */
package com.example.nagoya.activity;

import android.os.Bundle;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;

public class OrderTailAfterActivity extends BaseActivity{
    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_tail_after);
    }

    @Override
    protected void initData() {
        super.initData();
    }
}
