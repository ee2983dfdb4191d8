/*
 * Shows the current user's coupons in a list that pages in ten at a time. initContent inflates the
 * layout and wires the back button and XRecyclerView through initWindow. markInitialized then
 * requests page 1 behind a loading dialog and builds a new adapter from the result. Each load-more
 * scroll raises page and calls loadMore, which appends to that adapter. The page field is shared
 * by both requests and is stepped back when a later page fails or is rejected, so the next scroll
 * asks for the same page again. Each request's Subscription is added to the inherited
 * subscriptions collection.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.adapter.LocalCouponsAdapter;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.LocalCouponsResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Observer;

import java.util.List;

/**
 * 优惠卷
 */
public class LocalCouponsActivity extends BaseActivity {

    private TextView backTextView;
    private TextView emptyTextView;
    private XRecyclerView couponRecyclerView;

    /**
     * Data of the most recent successful first-page load, handed to the new adapter built in
     * markInitialized.
     */
    private List<LocalCouponsResult.DataBean> coupons;

    private LocalCouponsAdapter adapter;

    public static Intent newIntent(Context context) {
        return new Intent(context, LocalCouponsActivity.class);
    }

    /**
     * Page most recently requested, starting at 1. markInitialized resets it, onLoadMore raises it
     * before calling loadMore, and loadMore lowers it again on failure.
     */
    private int page = 1;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_local_coupons);

        initWindow();
    }


    @Override
    protected void markInitialized() {
        super.markInitialized();

        // The dialog is dismissed in both onError and onNext, so a failed or rejected first load
        // still clears it.
        LoadingDialog.show(LocalCouponsActivity.this);
        page = 1;

        // Arguments are 0, the page and a page size of 10. The call runs on the io scheduler and
        // the callbacks run on the main thread, where the views are touched.
        Subscription subscription = ApiClient.create(ApiUrls.LocalCouponsApi.class, UserSession.GETINSTANCE.getSession()).getLocalCoupons(0, page, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LocalCouponsResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LoadingDialog.dismiss();

                    }

                    @Override
                    public void onNext(LocalCouponsResult couponsResult) {
                        LoadingDialog.dismiss();
                        // Comparing from the literal side means a null code falls into the else
                        // branch instead of throwing.
                        if (("200").equals(couponsResult.getResult().getCode())) {
                            coupons = couponsResult.getData();
                            // A new adapter replaces any earlier one, so repeating the first-page
                            // load drops rows that loadMore had appended.
                            adapter = new LocalCouponsAdapter(LocalCouponsActivity.this,coupons);
                            couponRecyclerView.setAdapter(adapter);
                        }else {
                            ToastUtils.show(LocalCouponsActivity.this,couponsResult.getResult().getMessage());
                        }

                    }
                });

        subscriptions.add(subscription);

    }

    private void initWindow() {
        backTextView = (TextView) findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyTextView = (TextView) findViewById(R.id.empty_text_view);

        couponRecyclerView = (XRecyclerView) findViewById(R.id.coupon_recycler_view);
        // Both progress styles come from string resources parsed as integers; a non-numeric value
        // there makes Integer.parseInt throw.
        couponRecyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        couponRecyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        // Shows emptyTextView in place of the list while the adapter has no items.
        couponRecyclerView.setEmptyView(emptyTextView);

        couponRecyclerView.setPullRefreshEnabled(false);
        couponRecyclerView.setLoadingMoreEnabled(true);

        couponRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The refresh callback reuses the first-page load, which resets page to 1 and
                // rebuilds the adapter.
                markInitialized();
            }

            @Override
            public void onLoadMore() {
                // page is raised before the request so that loadMore reads the new value. For
                // example, after page 1 this scroll sends page 2.
                page += 1;
                loadMore();
            }
        });

        couponRecyclerView.setLayoutManager(new HPLinearLayoutManager(this));
    }

    public void loadMore() {
        Subscription subscription = ApiClient.create(ApiUrls.LocalCouponsApi.class, UserSession.GETINSTANCE.getSession()).getLocalCoupons(0, page, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LocalCouponsResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Ends the footer's loading state and steps page back. After a failed page
                        // 3 request page is 2 again, and the next scroll retries page 3.
                        couponRecyclerView.loadMoreComplete();
                        page -= 1;
                    }

                    @Override
                    public void onNext(LocalCouponsResult couponsResult) {
                        couponRecyclerView.loadMoreComplete();

                        if (("200").equals(couponsResult.getResult().getCode())) {
                            List<LocalCouponsResult.DataBean> couponsResultData = couponsResult.getData();
                            // An empty page marks the list as having no more data, and page keeps
                            // its raised value.
                            if (couponsResultData.size() > 0) {
                                adapter.appendCoupons(couponsResultData);
                            } else {
                                couponRecyclerView.setNoMore(true);
                            }
                        } else {
                            // A non-200 response is rolled back the same way as a transport error.
                            page -= 1;
                            ToastUtils.show(LocalCouponsActivity.this, couponsResult.getResult().getMessage());
                        }

                    }
                });

        subscriptions.add(subscription);
    }
}
