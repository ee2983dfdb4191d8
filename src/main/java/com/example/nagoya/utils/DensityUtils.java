/*
 * Converts dp to pixels and reads the screen width, both from the context's display metrics.
 */
package com.example.nagoya.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp to whole pixels for this screen's density, rounded to nearest.
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds: 3 dp at density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
