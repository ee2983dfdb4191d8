/*
 * Lists the user's coupons in pages of 10, with pull-to-refresh, load-more and a button that opens
 * a screen for obtaining coupons. markInitialized loads page 1 into a new MyCouponsAdpter. It is
 * called again as the pull-to-refresh action and whenever a launched activity returns a result.
 * loadNextPage appends later pages, using a pageNo that onLoadMore has already advanced. Both
 * requests pass the same third argument, -1.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.adapter.MyCouponsAdpter;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.MyCouponsResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Observer;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;

//------------------------
//我的优惠券页面
//------------------------
public class MyCouponsActivity extends BaseActivity {
    /**
     * Current page, counting from 1. markInitialized resets it, and onLoadMore increments it
     * before loadNextPage reads it.
     */
    private int pageNo = 1;
    private TextView backText;
    private TextView emptyText;
    private XRecyclerView recyclerView;
    private MyCouponsAdpter couponAdapter;

    private TextView obtainCouponText;

    public static Intent createIntent(Context context) {
        return new Intent(context, MyCouponsActivity.class);
    }

    //------------
    //initContent
    //------------
    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_coupons);
        bindViews();
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();
        // Shown on every reload, including pull-to-refresh, and dismissed in both result paths.
        LoadingDialog.show(this);
        // Resetting here makes every refresh start paging again from page 1.
        pageNo = 1;
        //网络请求
        Subscription subscription = ApiClient.create(ApiUrls.MyCouponsApi.class, UserSession.GETINSTANCE.getSession())
                .listMyCoupons(pageNo, 10, -1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        MyCouponsResult result = (MyCouponsResult) o;
                        handleResult(result);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // refreshComplete runs on every outcome, so a pull-to-refresh indicator
                        // never stays spinning.
                        recyclerView.refreshComplete();
                    }

                    public void handleResult(MyCouponsResult result) {
                        LoadingDialog.dismiss();
                        if ("200".equals(result.getResult().getCode())) {
                            // A new adapter replaces the old one, so a refresh drops the pages
                            // loaded earlier.
                            couponAdapter = new MyCouponsAdpter(MyCouponsActivity.this, result.getData());
                            recyclerView.setAdapter(couponAdapter);
                            recyclerView.refreshComplete();
                        } else {
                            recyclerView.refreshComplete();
                            ToastUtils.show(MyCouponsActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    //-----------
    //加载更多
    //-----------
    public void loadNextPage() {

        Subscription subscription = ApiClient.create(ApiUrls.MyCouponsApi.class, UserSession.GETINSTANCE.getSession())
                .listMyCoupons(pageNo, 10, -1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        // The observer is untyped, so the emission is cast to the coupon result
                        // type.
                        MyCouponsResult result = (MyCouponsResult) o;
                        handleResult(result);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Steps pageNo back so the next load-more asks for the failed page again.
                        pageNo--;
                        recyclerView.loadMoreComplete();
                    }

                    public void handleResult(MyCouponsResult result) {
                        recyclerView.loadMoreComplete();
                        if ("200".equals(result.getResult().getCode())) {
                            List<MyCouponsResult.DataBean> dataList = result.getData();
                            // An empty page marks the end of the list: setNoMore stops further
                            // load-more triggers.
                            if (dataList.size() > 0) {
                                couponAdapter.appendCoupons(dataList);
                            } else {
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            ToastUtils.show(MyCouponsActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Binds the views and wires the list's refresh and load-more listeners and the obtain-coupon
     * button. It needs the layout already set by initContent.
     */
    private void bindViews() {
        backText = (TextView) findViewById(R.id.back_text_view);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyText = (TextView) findViewById(R.id.empty_text_view);
        recyclerView = (XRecyclerView) findViewById(R.id.coupon_recycler_view);
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        recyclerView.setEmptyView(emptyText);
        // Pull-to-refresh is enabled here, and its listener reruns markInitialized.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            // A refresh reuses the first-load path, which also calls the base markInitialized
            // again.
            @Override
            public void onRefresh() {
                //刷新
                markInitialized();
            }

            @Override
            public void onLoadMore() {
                //加载更多
                pageNo++;
                // loadNextPage reads the pageNo that was just incremented.
                loadNextPage();
            }
        });
        recyclerView.setLayoutManager(new HPLinearLayoutManager(MyCouponsActivity.this));

        obtainCouponText = (TextView) findViewById(R.id.obtain_coupon_text_view);
        obtainCouponText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = LocalCouponsActivity.newIntent(MyCouponsActivity.this);
                // Request code 201; onActivityResult below ignores the code and result and reloads
                // page 1 on any return.
                startActivityForResult(intent, 201);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity triggers a full reload from page 1, whatever its request or
        // result code, so coupons obtained there appear in the list.
        markInitialized();
    }
}
