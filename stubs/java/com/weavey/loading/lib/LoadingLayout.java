// Stand-in for com.weavey.loading.lib.LoadingLayout (LoadingLayout, not served here): a
// FrameLayout around the content given in XML that shows, by status, the content (Success), an
// empty text (Empty), an error text with a retry button that calls the OnReloadListener (Error),
// or a spinner (Loading). The status views are built in code.
package com.weavey.loading.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LoadingLayout extends FrameLayout {
    public static final int Success = 0;
    public static final int Empty = 1;
    public static final int Error = 2;
    /**
     * No_Network (value 3) of the real LoadingLayout is not defined here, so a status of 3 makes
     * apply() hide every view, the content included.
     */
    public static final int Loading = 4;

    public interface OnReloadListener {
        void onReload(View v);
    }

    private final List<View> contentViews = new ArrayList<>();
    private TextView emptyText;
    private LinearLayout errorPage;
    private TextView errorText;
    private ProgressBar loadingBar;
    private OnReloadListener onReloadListener;
    private int status = Success;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void ensureViews() {
        if (emptyText != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            contentViews.add(getChildAt(i));
        }
        Context context = getContext();
        emptyText = new TextView(context);
        emptyText.setText("暂无数据");
        emptyText.setTextColor(Color.GRAY);
        emptyText.setGravity(Gravity.CENTER);
        addView(emptyText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        errorPage = new LinearLayout(context);
        errorPage.setOrientation(LinearLayout.VERTICAL);
        errorPage.setGravity(Gravity.CENTER);
        errorText = new TextView(context);
        errorText.setText("加载失败，请稍后重试");
        errorText.setTextColor(Color.GRAY);
        errorText.setGravity(Gravity.CENTER);
        errorPage.addView(errorText);
        Button reload = new Button(context);
        reload.setText("点击重试");
        reload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReloadListener != null) {
                    onReloadListener.onReload(v);
                }
            }
        });
        errorPage.addView(reload);
        addView(errorPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingBar = new ProgressBar(context);
        addView(loadingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        apply();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureViews();
    }

    public void setStatus(int status) {
        this.status = status;
        ensureViews();
        apply();
    }

    public LoadingLayout setEmptyText(String text) {
        ensureViews();
        emptyText.setText(text);
        return this;
    }

    public LoadingLayout setErrorText(String text) {
        ensureViews();
        errorText.setText(text);
        return this;
    }

    public LoadingLayout setOnReloadListener(OnReloadListener listener) {
        onReloadListener = listener;
        return this;
    }

    private void apply() {
        for (View content : contentViews) {
            content.setVisibility(status == Success ? VISIBLE : GONE);
        }
        emptyText.setVisibility(status == Empty ? VISIBLE : GONE);
        errorPage.setVisibility(status == Error ? VISIBLE : GONE);
        loadingBar.setVisibility(status == Loading ? VISIBLE : GONE);
    }
}
