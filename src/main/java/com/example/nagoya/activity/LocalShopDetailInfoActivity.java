/*
 * Shows one shop's header and its goods split across four tabs, for the company id carried in the
 * launching intent. newIntent stores the id as an extra and initView reads it back. bindViews
 * builds the tab fragments with the id and wires the bottom buttons. markInitialized then calls
 * loadShopInfo, which fetches the shop record, fills in the image, name and freight text, and
 * keeps the record in shopInfo. The phone button reads shopInfo later, so until that request
 * succeeds it reports the service as unavailable. The tab strip and the pager share the fragments
 * list and the titles array, matched by position.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.ChannelShopInfoResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.fragment.CouponFragment;
import com.example.nagoya.fragment.LocalShopAllFragment;
import com.example.nagoya.fragment.LocalShopCouponFragment;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.view.NoScrollViewPager;

import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;

import java.util.ArrayList;
import java.util.List;

public class LocalShopDetailInfoActivity extends BaseActivity {

    /**
     * 商铺的companyId
     */
    public static final String COMPANY_ID_EXTRA = "LocalShopDetailInfoActivity.companyId";

    /**
     * Builds the intent that opens this screen for one shop; LocalDealersActivity passes the id
     * already converted to a String.
     */
    public static Intent newIntent(Context context, String companyId) {
        Intent intent = new Intent(context, LocalShopDetailInfoActivity.class);
        intent.putExtra(COMPANY_ID_EXTRA, companyId);
        return intent;
    }

    private TextView freightTextView;
    private TextView backTextView;
    private ImageView shopImageView;
    private TextView shopNameTextView;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private RelativeLayout goHomeLayout;
    private RelativeLayout cartLayout;
    private RelativeLayout kefuLayout;

    /**
     * Tab titles by pager position; getPageTitle indexes this array directly. Count and order must
     * match the fragments list built in bindViews.
     */
    private String[] titles = {"所有商品", "新品上架", "优惠套餐", "优惠券"};

    // 商铺ID
    private String companyId;
    /**
     * Pager pages in tab order, built once in bindViews with the shop's company id.
     */
    private List<Fragment> fragments;

    /**
     * Set only by a successful loadShopInfo and null until then, which the phone button checks
     * before dialing.
     */
    private ChannelShopInfoResult.DataBean shopInfo;

    @Override
    protected void initView() {
        super.initView();
        // Must run before initContent, because bindViews passes companyId into each tab
        // fragment when it creates them.
        companyId = getIntent().getStringExtra(COMPANY_ID_EXTRA);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_local_shop_detail_info);

        bindViews();
    }


    @Override
    protected void markInitialized() {
        super.markInitialized();

        loadShopInfo();
    }

    private void loadShopInfo() {
        LoadingDialog.show(LocalShopDetailInfoActivity.this);

        // The fetch runs on the io scheduler and the result arrives on the main thread, where the
        // header views are written.
        Subscription subscription = ApiClient.create(ApiUrls.ChannelShopInfoApi.class, UserSession.GETINSTANCE.getSession()).getChannelShop(companyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChannelShopInfoResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(ChannelShopInfoResult result) {
                        LoadingDialog.dismiss();

                        if (("200").equals(result.getResult().getCode())) {
                            shopInfo = result.getData();

                            // An empty image path shows the default storefront drawable. Otherwise
                            // the path is appended to the image host and loaded with Glide, using
                            // R.drawable.error on failure.
                            if (TextUtils.isEmpty(shopInfo.getAppFrontImg())) {
                                shopImageView.setImageResource(R.drawable.dianzhao);
                            } else {
                                Glide.with(LocalShopDetailInfoActivity.this).load("https://img.store.example/" + shopInfo.getAppFrontImg()).dontAnimate().error(R.drawable.error).into(shopImageView);
                            }

                            shopNameTextView.setText(shopInfo.getName());

                            // The freight text is set first, and the view is hidden only when that
                            // text is empty; nothing here makes it visible again.
                            freightTextView.setText(shopInfo.getShipfee());
                            if (TextUtils.isEmpty(shopInfo.getShipfee())) {
                                freightTextView.setVisibility(View.GONE);
                            }
                        } else {
                            // Codes other than "200" show the server's message and leave the
                            // header and shopInfo unchanged.
                            ToastUtils.show(LocalShopDetailInfoActivity.this, result.getResult().getMessage());
                        }

                    }
                });

        subscriptions.add(subscription);


    }

    private void bindViews() {
        freightTextView = (TextView) findViewById(R.id.freight_text_view);
        backTextView = (TextView) findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shopImageView = (ImageView) findViewById(R.id.shop_image_view);
        shopNameTextView = (TextView) findViewById(R.id.shop_name_text_view);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        viewPager.setPagingEnabled(true);

        fragments = new ArrayList<>();

        // The first two tabs use the same fragment class and differ only in the second argument:
        // empty for the all-goods tab and "new" for the new-arrivals tab, matching titles at
        // positions 0 and 1.
        fragments.add(LocalShopAllFragment.newInstance(companyId, ""));
        fragments.add(LocalShopAllFragment.newInstance(companyId, "new"));
        fragments.add(LocalShopCouponFragment.newInstance(companyId));
        fragments.add(CouponFragment.newInstance(companyId));
        // ShopPagerAdapter reads fragments and titles from this activity, so the list must be
        // filled before the adapter is set.
        viewPager.setAdapter(new ShopPagerAdapter(getSupportFragmentManager()));

        // Creates one tab per pager page, labelled through getPageTitle, so the tab text comes
        // from titles.
        tabLayout.setupWithViewPager(viewPager);

        goHomeLayout = (RelativeLayout) findViewById(R.id.go_home_layout);
        goHomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入首页
                Intent intent = MainActivity.newIntent(LocalShopDetailInfoActivity.this);
                startActivity(intent);
            }
        });
        cartLayout = (RelativeLayout) findViewById(R.id.go_cart_layout);
        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users get MainActivity opened on the page named "cartPager"; anyone
                // else is sent to the login screen.
                if (UserSession.GETINSTANCE.isLogin()) {
                    Intent intent = MainActivity.newIntentForPager(LocalShopDetailInfoActivity.this, "cartPager");
                    startActivity(intent);
                } else {
                    // 没有登录，进入登录
                    Intent intent = LoginActivity.createIntent(LocalShopDetailInfoActivity.this);
                    startActivity(intent);
                }

            }
        });
        kefuLayout = (RelativeLayout) findViewById(R.id.go_kefu_layout);
        kefuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拨打电话
                if (shopInfo == null || shopInfo.getServiceTel() == 0) {
                    ToastUtils.show(LocalShopDetailInfoActivity.this, "客服不在线");
                } else {
                    new AlertDialog.Builder(LocalShopDetailInfoActivity.this)
                            .setCancelable(true)
                            .setMessage("是否拨打服务商电话")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_DIAL opens the dialer with the number filled in and
                                    // does not place the call itself; the numeric service phone is
                                    // appended to "tel:".
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopInfo.getServiceTel()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                    dialog.dismiss();
                                }
                            }).show();
                }


            }
        });
    }


    /**
     * Hands out the prebuilt fragments by position instead of creating new ones, so the page count
     * and order come from the fragments list.
     */
    class ShopPagerAdapter extends FragmentPagerAdapter {

        public ShopPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
