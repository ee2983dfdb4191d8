/*
 * Behaves exactly as a plain ScrollView: both constructors only pass their arguments on and
 * nothing is overridden.
 */
package com.example.nagoya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The vertically scrolling container of the home page.
 */
public class VerticalRollScrollView extends ScrollView {

    public VerticalRollScrollView(Context context) {
        super(context);
    }

    public VerticalRollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
