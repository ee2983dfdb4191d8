/*
 * Shows a static layout with no data loading; markInitialized only calls the BaseActivity version.
 */
package com.example.nagoya.activity;

import android.os.Bundle;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;

public class EvaluationShowOrderActivity extends BaseActivity {
    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_evaluation_show_order);
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();
    }
}
