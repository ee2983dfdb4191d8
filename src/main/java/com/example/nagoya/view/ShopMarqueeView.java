/*
 * Adds nothing to MarqueeView: both constructors pass straight through, so it is set up and
 * behaves the same.
 */
package com.example.nagoya.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rolling notice/promotion line of the shop home page; behaves as MarqueeView.
 */
public class ShopMarqueeView extends MarqueeView {

    public ShopMarqueeView(Context context) {
        super(context);
    }

    public ShopMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
