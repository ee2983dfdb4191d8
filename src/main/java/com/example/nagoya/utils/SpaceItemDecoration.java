/*
 * Sets item offsets for RecyclerView spacing. With a column count it splits the gap between
 * neighbouring cells so every cell loses the same width, and adds a top gap to grid rows after the
 * first. Without one, each item gets the gap to its right and below.
 */
package com.example.nagoya.utils;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps between RecyclerView items. With a column count (equal to the grid's span count) the
 * space goes between columns and between rows, not at the outer edges, and all columns keep
 * the same width. Without one (flowing chips) each item gets the space on its right and below.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int column;

    public SpaceItemDecoration(int space) {
        this(space, 0);
    }

    public SpaceItemDecoration(int space, int column) {
        this.space = space;
        this.column = column;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (column <= 0) {
            outRect.set(0, 0, space, space);
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION during removal animations gets no offsets.
        if (position < 0) return;
        // Splitting by column: with space 30 and 3 columns, index 0 gets left 0 and right 20,
        // index 1 left 10 and right 10, index 2 left 20 and right 0. Every gap is then 30 and
        // every cell loses 20.
        int index = position % column;
        outRect.left = index * space / column;
        outRect.right = space - (index + 1) * space / column;
        // Rows below the first get the space above them (grids only; a sideways list is one row).
        if (parent.getLayoutManager() instanceof GridLayoutManager && position >= column) {
            outRect.top = space;
        }
    }
}
