/*
 * A LinearLayoutManager with the default vertical, non-reversed layout and no further changes.
 */
package com.example.nagoya.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The app's vertical LinearLayoutManager.
 */
public class HPLinearLayoutManager extends LinearLayoutManager {

    public HPLinearLayoutManager(Context context) {
        super(context);
    }
}
