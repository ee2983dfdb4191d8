/*
 * Base activity that moves the window content into a sliding pane, and opening that pane fully
 * finishes the activity. It then runs the subclass init hooks in a fixed order and sets
 * initialized. Between onResume and onPause it listens for connectivity broadcasts. Each broadcast
 * waits 2 seconds off the main thread, then shows a shared no-network dialog, or marks the
 * activity initialized if a network is present. Rx subscriptions from those checks and from
 * subclasses share one list, which onDestroy unsubscribes.
 */
package com.example.nagoya.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.utils.BarUtils;
import com.example.nagoya.utils.NetworkUtils;
import com.example.nagoya.utils.PageEnabledSlidingPaneLayout;
import com.umeng.analytics.MobclickAgent;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements SlidingPaneLayout.PanelSlideListener {
    //应用初始化完成
    public boolean initialized = false;
    /**
     * This class only adds to the list, one entry per connectivity broadcast, and unsubscribes the
     * entries in onDestroy.
     */
    protected List<Subscription> subscriptions = new ArrayList<>();
    /**
     * Null until the first showNoNetworkDialog call, then reused.
     */
    protected AlertDialog networkDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and initContent, so the content frame that later
        // setContentView calls fill already sits inside the pane.
        initSlidingPane();

        super.onCreate(savedInstanceState);

        initWindow();
        initView();
        initParams();
        initContent(savedInstanceState);
        initData();
        initStatusBar();
        // initialized becomes true only after all hooks return; the network check calls
        // markInitialized again if the flag is still false.
        markInitialized();
        //半透明导航栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    private void initWindow() {
    }

    /**
     * 初始化状态栏
     */
    protected void initStatusBar() {
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * 初始化控件
     */
    protected void initView() {
    }

    /**
     * 读取参数
     */
    protected void initParams() {
    }

    /**
     * 初始化内容
     */
    protected abstract void initContent(Bundle savedInstanceState);

    /**
     * 加载数据
     */
    protected void initData() {
    }


    protected void markInitialized() {
        initialized = true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause; an unregister without a matching register
        // throws, so the two calls must stay in these callbacks.
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        MobclickAgent.onResume(this);

        // Because this uses the application-context request manager, it resumes Glide loads
        // app-wide, not only this activity's; onPause pauses them the same way.
        Glide.with(getApplicationContext()).resumeRequests();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
        MobclickAgent.onPause(this);

        Glide.with(getApplicationContext()).pauseRequests();
    }

    public static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Every matching broadcast starts a new delayed check and pending checks are not cancelled, so
     * quick changes each run their own check.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // 延迟2秒，等网络连接就绪
                subscriptions.add(Observable.create(new Observable.OnSubscribe<Object>() {

                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        // Blocking sleep off the main thread; the result is delivered back on the
                        // main thread so the dialog can be shown. The subscription is added to
                        // subscriptions, so it is unsubscribed when the activity is destroyed.
                        SystemClock.sleep(2000);
                        subscriber.onNext(new Object());
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                // The network is checked only after the delay, so a connection
                                // that comes up within those 2 seconds shows no dialog.
                                if (!NetworkUtils.isNetworkAvailable(BaseActivity.this)) {
                                    showNoNetworkDialog(BaseActivity.this);
                                } else {
                                    if (!initialized)
                                        markInitialized();
                                }
                            }
                        }));
            }
        }
    };

    /**
     * Uses the given context both to build the dialog and to open Wi-Fi settings; later calls only
     * reshow the cached dialog when it is hidden, so repeated broadcasts do not stack dialogs.
     */
    public void showNoNetworkDialog(final Context context) {
        if (networkDialog == null) {
            // Not cancelable, so only the buttons close it; the null negative listener just
            // dismisses it.
            networkDialog = new AlertDialog.Builder(context)
                    .setTitle("当前无网络")
                    .setCancelable(false)
                    .setMessage("请检查当前网络设置。")
                    .setNegativeButton("知道了", null)
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            context.startActivity(intent);
                        }
                    })
                    .show();
        } else {
            if (!networkDialog.isShowing()) {
                networkDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips null and already-unsubscribed entries; the list itself is not cleared.
        if (subscriptions.size() != 0) {
            for (Subscription subscription : subscriptions) {
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
        }
        // Asks Glide to release memory as it would on a system low-memory signal.
        Glide.with(getApplicationContext()).onLowMemory();
    }

    private void initSlidingPane() {
        if (isSlidingEnabled()) {
            PageEnabledSlidingPaneLayout slidingPaneLayout = new PageEnabledSlidingPaneLayout(this);
            try {
                // Sets the private overhang size to 0 by reflection; any failure is printed and
                // the pane is built with its default overhang.
                Field f = SlidingPaneLayout.class.getDeclaredField("mOverhangSize");
                f.setAccessible(true);
                f.set(slidingPaneLayout, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            slidingPaneLayout.setPanelSlideListener(this);
            slidingPaneLayout.setSliderFadeColor(getResources().getColor(android.R.color.transparent));

            // 左侧添加一个空View
            View leftView = new View(this);
            leftView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The empty full-size view at index 0 is the pane uncovered by the slide; the content
            // added at index 1 is the panel that slides.
            slidingPaneLayout.addView(leftView, 0);

            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            // The decor view's first child holds the window content; it gets a white background,
            // is swapped out for the pane, and is then re-added inside it.
            ViewGroup decorChild = (ViewGroup) decorView.getChildAt(0);
            decorChild.setBackgroundColor(getResources().getColor(android.R.color.white));
            decorView.removeView(decorChild);
            decorView.addView(slidingPaneLayout);

            // 设置主界面View
            slidingPaneLayout.addView(decorChild, 1);
        }
    }

    protected boolean isSlidingEnabled() {
        return true;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelOpened(View panel) {
        // A fully opened pane means the content was swiped away, so the activity closes.
        finish();
    }

    @Override
    public void onPanelClosed(View panel) {

    }
}
