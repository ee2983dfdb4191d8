/*
 * After every layout it gathers the sticky-tagged views under its one child. On every layout or
 * scroll it picks the last of them whose top has moved above the visible top. dispatchDraw then
 * draws that view a second time over the content, at the visible top and at its own left, while
 * the original stays in place in the layout.
 */
package com.example.nagoya.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView whose descendants tagged "sticky" (android:tag="sticky") stay pinned at its top
 * once scrolled past, each until the next sticky view reaches the top.
 */
public class StickyScrollView extends ScrollView {
    private static final String STICKY_TAG = "sticky";
    private final List<View> stickyViews = new ArrayList<>();
    private View currentSticky;

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rebuilt on each layout, so views that were added, removed or re-tagged are picked up.
        stickyViews.clear();
        if (getChildCount() > 0) {
            collectStickyViews(getChildAt(0));
        }
        updateCurrentSticky();
    }

    private void collectStickyViews(View view) {
        // A tagged view's own descendants are not searched, so a sticky view nested inside another
        // sticky view is never found.
        if (STICKY_TAG.equals(view.getTag())) {
            stickyViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectStickyViews(group.getChildAt(i));
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateCurrentSticky();
    }

    private void updateCurrentSticky() {
        View found = null;
        for (View view : stickyViews) {
            // The list is in tree order, so the last match wins. Strictly less means that a view
            // whose top sits exactly at the visible top is not yet drawn twice. Hidden views are
            // skipped.
            if (view.getVisibility() == VISIBLE && topInContent(view) < getScrollY()) {
                found = view;
            }
        }
        if (found != currentSticky) {
            currentSticky = found;
            invalidate();
        }
    }

    private int topInContent(View view) {
        int top = 0;
        View current = view;
        // Sums getTop() up to this ScrollView, which gives the view's top in unscrolled content
        // coordinates.
        while (current != null && current != this) {
            top += current.getTop();
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return top;
    }

    private int leftInContent(View view) {
        int left = 0;
        View current = view;
        while (current != null && current != this) {
            left += current.getLeft();
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return left;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (currentSticky != null) {
            canvas.save();
            // The canvas here is in content coordinates, so adding getScrollY() puts the copy at
            // the visible top.
            canvas.translate(leftInContent(currentSticky), getScrollY());
            currentSticky.draw(canvas);
            canvas.restore();
        }
    }
}
