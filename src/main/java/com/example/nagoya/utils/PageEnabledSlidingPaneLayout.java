/*
 * Lets the sliding pane handle a gesture only when it begins within 30 dp of the left edge or
 * while the pane is open. The choice is made on ACTION_DOWN, kept in fromEdge for the rest of the
 * gesture, and applied in both intercept and touch handling.
 */
package com.example.nagoya.utils;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MotionEvent;

/**
 * The swipe-back pane of BaseActivity. Only a drag that starts at the left edge of the screen
 * slides the page; drags elsewhere stay with the page's own views (pagers, horizontal lists).
 */
public class PageEnabledSlidingPaneLayout extends SlidingPaneLayout {
    private final float edgeSize;
    private boolean fromEdge;

    public PageEnabledSlidingPaneLayout(Context context) {
        super(context);
        // 30 dp in pixels: 90 px at density 3.
        edgeSize = 30 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // An open pane accepts a drag anywhere, so it can be dragged shut.
            fromEdge = isOpen() || ev.getX() <= edgeSize;
        }
        // Returning false leaves the events with the child views, and the pane never starts
        // dragging.
        return fromEdge && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            fromEdge = isOpen() || ev.getX() <= edgeSize;
        }
        return fromEdge && super.onTouchEvent(ev);
    }
}
