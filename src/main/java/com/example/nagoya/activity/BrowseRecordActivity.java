/*
 * Shows the browse-record layout and adds no behavior of its own; markInitialized only defers to
 * BaseActivity.
 */
package com.example.nagoya.activity;

import android.os.Bundle;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;

public class BrowseRecordActivity extends BaseActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_browse_record);
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();
    }
}
