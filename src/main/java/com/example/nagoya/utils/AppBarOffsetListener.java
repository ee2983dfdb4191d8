/*
 * Maps the AppBarLayout's vertical offset to one of three states and calls onStateChanged only
 * when the state differs from the last one reported. It keeps the last state per listener
 * instance.
 */
package com.example.nagoya.utils;

import android.support.design.widget.AppBarLayout;

/**
 * Turns AppBarLayout offsets into expanded / collapsed / in-between states and reports each
 * change of state once.
 */
public abstract class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    public enum AppBarState {
        EXPANDED, COLLAPSED, IDLE
    }

    /**
     * Starting at IDLE means the first expanded or collapsed offset is reported, while a first
     * offset part-way through is not.
     */
    private AppBarState currentState = AppBarState.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        AppBarState state;
        // Offsets are zero or negative as the bar scrolls up. With a range of 300, -300 is
        // COLLAPSED and -150 is IDLE.
        if (i == 0) {
            state = AppBarState.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            state = AppBarState.COLLAPSED;
        } else {
            state = AppBarState.IDLE;
        }
        if (state != currentState) {
            currentState = state;
            onStateChanged(appBarLayout, state, i);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state, int i);
}
