/*
 * Gates both touch paths of ViewPager on one flag, so swiping can be switched off while
 * setCurrentItem still changes pages.
 */
package com.example.nagoya.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, so pages change only through setCurrentItem.
 */
public class NoScrollViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging off the pager never intercepts, so the views on its pages still get every
        // touch.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuits, so super never sees the touch.
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
