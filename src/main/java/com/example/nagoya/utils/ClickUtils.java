/*
 * Drops a repeated click on the same view that comes within one second of its last accepted click.
 * One static record serves the whole app.
 */
package com.example.nagoya.utils;

public class ClickUtils {
    private static final long MIN_INTERVAL = 1000;
    private static long lastClickTime;
    /**
     * -1 means no click has been accepted yet, so the first click always passes.
     */
    private static int lastViewId = -1;

    /**
     * True when the same view was clicked less than a second after its last accepted click; such
     * a click is ignored and does not restart the interval.
     */
    public static boolean isFastClick(int viewId) {
        long now = System.currentTimeMillis();
        long elapsed = now - lastClickTime;
        // A negative elapsed time, from the clock being set back, lets the click through and
        // starts a new interval.
        if (viewId == lastViewId && elapsed >= 0 && elapsed < MIN_INTERVAL) {
            return true;
        }
        lastViewId = viewId;
        lastClickTime = now;
        return false;
    }
}
