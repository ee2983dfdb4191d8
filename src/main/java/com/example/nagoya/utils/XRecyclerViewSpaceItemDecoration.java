/*
 * Computes offsets for cells of a grid whose adapter also holds full-width rows. It uses the span
 * index and span size from the grid's layout params, falling back to position modulo spanCount for
 * other layouts.
 */
package com.example.nagoya.utils;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid gaps for an XRecyclerView, whose refresh header and load-more footer sit in the same
 * adapter: rows spanning the whole width (header, footer) get no space; grid cells get the
 * space between columns (by their span index, so the header does not shift them) and below.
 */
public class XRecyclerViewSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int spanCount;

    public XRecyclerViewSpaceItemDecoration(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int index;
        int size = 1;
        // The span index counts columns within the row, so a full-width header ahead of the cells
        // does not shift them.
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            index = lp.getSpanIndex();
            size = lp.getSpanSize();
        } else {
            index = Math.max(parent.getChildAdapterPosition(view), 0) % spanCount;
        }
        // Any item spanning the full width gets no spacing at all.
        if (size >= spanCount) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // The same split as SpaceItemDecoration: with space 30 and 3 spans, the rights are 20, 10
        // and 0 and the lefts are 0, 10 and 20.
        outRect.left = index * space / spanCount;
        outRect.right = space - (index + 1) * space / spanCount;
        outRect.bottom = space;
    }
}
