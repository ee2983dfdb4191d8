/*
 * Web view that, on each down or move event, tells its grandparent whether it may intercept the
 * touch, depending on whether the page is scrolled to the top.
 */
package com.example.nagoya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 防止webview和外层父布局手势冲突
 * 解决方案：重写onTouchEvent
 */
public class DetailWebView extends WebView {
    public DetailWebView(Context context) {
        super(context);
    }

    public DetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and move are handled, so other actions keep the last request; the request goes
        // to the parent's parent, the container two levels up.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getScrollY() == 0) {
                    // 如果scrollY = 0说明webview处于最顶部，允许父布局拦截事件
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // 反之，现在webview自己正在滚动，让父parent不要干涉，继续交给我处理
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
