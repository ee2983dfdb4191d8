/*
 * Shows one shop. The shop id comes from a deep link query parameter or from an intent extra. Once
 * the base activity is initialized, the shop's details are fetched and the header views are
 * filled, then five tabbed pages are built for that shop. The header also lets a logged-in user
 * toggle following the shop, and lets anyone share a web page for it once the details have loaded.
 * Both network calls run on an IO thread, report on the main thread, and add their subscriptions
 * to the inherited subscriptions collection. The page fragments and the tab views are created
 * together, only after a successful load, so their order must match.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.CompanyInfoResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.fragment.ShopActiveFragment;
import com.example.nagoya.fragment.ShopAllFragment;
import com.example.nagoya.fragment.ShopCredentialsFragment;
import com.example.nagoya.fragment.ShopDetailInfoFragment;
import com.example.nagoya.fragment.ShopHomeFragment;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.AppBarOffsetListener;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Observer;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailInfoActivity extends BaseActivity {

    /**
     * Extra key for the shop id. A non-empty "id" query parameter on the launching intent's data
     * URI takes precedence over it.
     */
    public static final String EXTRA_COMPANY_ID = "ShopDetailInfoActivity.companyId";
    /**
     * Extra key for a boolean that, when true, opens the pager on the second page, the
     * all-products fragment. If the extra is absent it is read as false.
     */
    public static final String EXTRA_ALL_PRODUCT = "ShopDetailInfoActivity.allProduct";



    private TextView backTextView;
    private ImageView shopBackgroundImageView;
    private ImageView shopLogoImageView;
    private TextView shopNameTextView;
    private TextView fanNumTextView;
    private TextView followTextView;
    private TextView freightTextView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;
    /**
     * Icon views of the five custom tabs, collected by createTabView so the app bar listener can
     * hide them when the bar collapses and show them again otherwise. The list is empty until the
     * tabs are added, so the listener's loops do nothing before then.
     */
    private List<View> tabImageViews;
    /**
     * True while the tab icons are hidden. It means the expanded and in-between states only touch
     * visibility once after a collapse, not on every offset change.
     */
    private boolean viewsHidden;






    /**
     * Pages in tab order: home, all products, activities, detail info, credentials. Index 1 is the
     * page selected by the all-products extra.
     */
    private List<Fragment> fragments;
    private String companyId;
    private boolean allProduct;


    /**
     * Id read from the data URI. It stays empty when there is no URI or the URI has no "id"
     * parameter.
     */
    private String deepLinkId="";
    /**
     * Intent for opening a shop by id, with the pager starting on the home page.
     */
    public static Intent createIntent(Context context, String companyId) {
        Intent intent = new Intent(context, ShopDetailInfoActivity.class);
        intent.putExtra(EXTRA_COMPANY_ID,companyId);
        return intent;
    }

    /**
     * Same as the two-argument form, but also records whether to start on the all-products page.
     */
    public static Intent createIntent(Context context, String companyId, boolean allProduct) {
        Intent intent = new Intent(context, ShopDetailInfoActivity.class);
        intent.putExtra(EXTRA_COMPANY_ID,companyId);
        intent.putExtra(EXTRA_ALL_PRODUCT,allProduct);
        return intent;
    }
    /**
     * Resolves companyId and allProduct from the launching intent before any request is made,
     * because loadCompanyInfo and every fragment use companyId.
     */
    @Override
    protected void initView() {
        super.initView();
                //解析deep link，获取传递的值
                Intent intent = getIntent();
                Uri uri = intent.getData();

                // getQueryParameter gives null when the parameter is missing; the isEmpty check
                // below treats that the same as an empty value.
                if(uri != null){
                    deepLinkId = uri.getQueryParameter("id");

                }else{
                    deepLinkId = "";
                }



        //获取传递的companyId
        if (TextUtils.isEmpty(deepLinkId)){
            // Example: a URI ending in "?id=88" makes companyId "88" even if the extra holds
            // another id. Without a usable URI id the extra is used, which is null if the caller
            // set none.
            companyId=getIntent().getStringExtra(EXTRA_COMPANY_ID);
        }else{
            companyId=deepLinkId;
        }
        //判断是否为全部商品直接相应
        allProduct=getIntent().getBooleanExtra(EXTRA_ALL_PRODUCT,false);
    }

    private void initWindow() {
        //接收deepLink 的值和参数
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        Uri uri = intent.getData();
        if (uri != null) {
            String host = uri.getHost();
            String dataString = intent.getDataString();
            deepLinkId = uri.getQueryParameter("id");
        }

    }
    @Override
    protected void initContent(Bundle savedInstanceState) {
        // The layout must be inflated before initViews looks up its views, and those views must
        // exist before loadCompanyInfo fills them.
        setContentView(R.layout.activity_shop_detail_info);
        initViews();
    }




    @Override
    protected void markInitialized() {
        super.markInitialized();
        // Starts the shop request only after the base class marks initialization. This relies on
        // companyId being set and the views being bound by then.
        loadCompanyInfo();
    }


    /**
     * Shows the loading dialog and requests the shop details with the current session. On a
     * response it either fills the header and builds the pages, or shows the server's message. A
     * network error only closes the dialog and shows a generic failure toast, leaving the pager
     * empty.
     */
    private void loadCompanyInfo() {

        LoadingDialog.show(this);

        Subscription subscription = ApiClient.create(ApiUrls.CompanyInfoApi.class, UserSession.GETINSTANCE.getSession())
                .getCompanyInfo(companyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtils.show(ShopDetailInfoActivity.this, "加载失败，请检查网络后重试");
                    }

                    @Override
                    public void onNext(Object o) {
                        // The observer is raw, so each item is cast to the expected result type
                        // here.
                        handleResult((CompanyInfoResult) o);
                    }

                    public void handleResult(CompanyInfoResult result) {

                        LoadingDialog.dismiss();
                        // Only the code "200" counts as success. Any other code shows the server's
                        // message, and no pages are built.
                        if ("200".equals(result.getResult().getCode())) {
                            final CompanyInfoResult.DataBean data = result.getData();

                            // Storing the data enables the share button, which does nothing while
                            // this is null.
                            companyInfo = data;

                            // Logo and background paths are relative and get the image host prefix
                            // prepended; dontAnimate puts them in place without an animation.
                            Glide.with(ShopDetailInfoActivity.this)
                                    .load("https://img.shop.example/" + data.getLogo())
                                    .dontAnimate()
                                    .into(shopLogoImageView);
                            Glide.with(ShopDetailInfoActivity.this)
                                    .load("https://img.shop.example/" + data.getImg())
                                    .dontAnimate()
                                    .into(shopBackgroundImageView);

                            shopNameTextView.setText(data.getName());
                            fanNumTextView.setText("粉丝数：" + data.getFansCount() + "人");

                            // A follow flag of 1 selects the follow button and 0 clears it; any
                            // other value keeps the current selection.
                            if (data.getIsfollowed() == 1) {
                                followTextView.setSelected(true);
                            } else if (data.getIsfollowed() == 0) {
                              followTextView.setSelected(false);
                            }
                            // With no description, the text view is collapsed to zero height
                            // instead of being left as empty space.
                            if (TextUtils.isEmpty(data.getDescription())) {
                                freightTextView.setHeight(0);
                            } else {
                            freightTextView.setText(data.getDescription());
                            }

                            // The shop notice is passed to the home page fragment.
                            initViewPager(data.getNotice());
                        } else {
                            ToastUtils.show(ShopDetailInfoActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Builds the five page fragments for companyId, attaches the adapter and adds the matching
     * tabs. It then links the pager and tab layout both ways, so swiping selects the tab and
     * tapping a tab moves the pager.
     */
    private void initViewPager(String notice) {
        fragments = new ArrayList<>();
        fragments.clear();
        fragments.add(ShopHomeFragment.newInstance(companyId, notice));
        fragments.add(ShopAllFragment.newInstance(companyId));
        fragments.add(ShopActiveFragment.newInstance(companyId));
        fragments.add(ShopDetailInfoFragment.newInstance(companyId));
        fragments.add(ShopCredentialsFragment.newInstance(companyId));
        viewPager.setAdapter(new ShopDetailInfoAdapter(getSupportFragmentManager()));
        // Tabs are added in the same order as fragments, so tab index and page index match.
        addTabs();
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // Example: opening with allProduct true lands on index 1, the ShopAllFragment page, right
        // after the adapter is set.
        if (allProduct) {
            viewPager.setCurrentItem(1);
        }



    }


    /**
     * Binds the header views and wires the back, follow, share and app bar handlers. It runs
     * before any data exists, so each handler must cope with shop details not being loaded.
     */
    private void initViews() {
        tabImageViews = new ArrayList<>();
        backTextView = (TextView) findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shopBackgroundImageView = (ImageView) findViewById(R.id.shop_background_image_view);
        shopLogoImageView = (ImageView) findViewById(R.id.shop_logo_image_view);
        fanNumTextView = (TextView) findViewById(R.id.fan_num_text_view);
        freightTextView = (TextView) findViewById(R.id.freight_text_view);
        followTextView = (TextView) findViewById(R.id.follow_text_view);
        followTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest is sent to the login screen and no request is made; the button keeps its
                // state.
                if (!UserSession.GETINSTANCE.isLogin()) {
                    Intent intent = LoginActivity.createIntent(ShopDetailInfoActivity.this);
                    startActivity(intent);
                    return;
                }

                // Action "1" is sent while the button is unselected and "2" while it is selected,
                // so each tap requests the opposite of the current state.
                final String action;

                if (followTextView.isSelected()) {
                    action = "2";
                } else {
                    action = "1";
                }

                LoadingDialog.show(ShopDetailInfoActivity.this);
                Subscription subscription = ApiClient.create(ApiUrls.ShopFollowApi.class, UserSession.GETINSTANCE.getSession())
                        .followShop(companyId, action)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // On a network error only the dialog closes; the button keeps its
                                // previous state.
                                LoadingDialog.dismiss();
                            }

                            @Override
                            public void onNext(Object o) {
                                handleResult((CommonResult) o);
                            }

                            public void handleResult(CommonResult result) {
                                LoadingDialog.dismiss();
                                if ("200".equals(result.getResult().getCode())) {
                                    // On success the button becomes selected only for action "1",
                                    // so it flips from unselected to selected and back.
                                    followTextView.setSelected(action.equals("1"));
                                }

                                // The server message is shown for both success and failure codes.
                                ToastUtils.show(ShopDetailInfoActivity.this, result.getResult().getMessage());
                            }
                        });
                subscriptions.add(subscription);
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // With five pages, a limit of 4 keeps every page alive, so switching tabs never recreates
        // a page's view.
        viewPager.setOffscreenPageLimit(4);
        shopNameTextView = (TextView) findViewById(R.id.shop_name_text_view);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        // Hides the tab icons when the app bar is fully collapsed and restores them in the
        // expanded or any in-between state.
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state, int i) {
                if (state == AppBarState.EXPANDED) {
                    if (viewsHidden) {
                        viewsHidden = false;
                        for (int j = 0; j < tabImageViews.size(); j++) {
                            tabImageViews.get(j).setVisibility(View.VISIBLE);
                        }
                    }
                } else if (state == AppBarState.COLLAPSED) {
                    // Set on every collapsed callback; the restore branches clear it so the icons
                    // are made visible only once per collapse.
                    viewsHidden = true;
                    for (int j = 0; j < tabImageViews.size(); j++) {
                        tabImageViews.get(j).setVisibility(View.GONE);
                    }
                } else {
                    if (viewsHidden) {
                        viewsHidden = false;
                        for (int j = 0; j < tabImageViews.size(); j++) {
                            tabImageViews.get(j).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        });

        ImageView share = (ImageView)findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shop info not loaded yet, nothing to share
                if (companyInfo == null) {
                    return;
                }

                // The shared page is built from companyId, while the thumbnail, title and
                // description come from the loaded details.
                UMWeb web = new UMWeb("https://m.shop.example/shop/"+companyId+".html");
                UMImage thumb =  new UMImage(ShopDetailInfoActivity.this, "https://img.shop.example//" + companyInfo.getImg());
                web.setThumb(thumb);
                web.setTitle(companyInfo.getName());
                web.setDescription(companyInfo.getNotice());

                new ShareAction(ShopDetailInfoActivity.this)
                        .withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .setCallback(shareListener)
                        .open();
            }
        });
    }
    /**
     * Share outcome callbacks, each reported as a short toast; onStart does nothing.
     */
    private UMShareListener shareListener=  new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ShopDetailInfoActivity.this," 分享成功",Toast.LENGTH_SHORT).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            // For QQ, Qzone and WeChat targets, an error message containing "2008" gives a toast
            // asking the user to install the app; any other error gives a plain failure toast.
            // Errors on other platforms show nothing.
            if (platform.getName().equals("qq") || platform.getName().equals("qzone")) {
                if (t.getMessage().indexOf("2008") != -1) {
                    Toast.makeText(ShopDetailInfoActivity.this," 分享失败,请先安装QQ",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ShopDetailInfoActivity.this," 分享失败",Toast.LENGTH_SHORT).show();
                }

            } else if (platform.getName().equals("weixin") || platform.getName().equals("weixin_circle")) {
                if (t.getMessage().indexOf("2008") != -1) {
                    Toast.makeText(ShopDetailInfoActivity.this," 分享失败,请先安装 微信" + t.getLocalizedMessage() ,Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ShopDetailInfoActivity.this," 分享失败",Toast.LENGTH_SHORT).show();
                }

            }

        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ShopDetailInfoActivity.this," 分享取消",Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Adds the five custom tab views in the same order as the fragments list; each call also
     * appends one icon to tabImageViews.
     */
    private void addTabs() {
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView("店铺首页",R.drawable.selected_shop_home)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView("全部商品",R.drawable.selected_shop_all)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView("专题活动",R.drawable.selected_shop_action)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView("企业简介",R.drawable.selected_shop_info)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView("证照信息",R.drawable.selected_shop_credentials)));
    }

    private View createTabView(String tabName,int resourceId) {
        // Inflated without a parent, so the tab layout supplies the layout parameters when the
        // view is set as a custom tab.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_shop_detail_info_tab_view, null);
        TextView tab = (TextView) view.findViewById(R.id.tab_text_view);
        tab.setText(tabName);
        ImageView imageView=(ImageView) view.findViewById(R.id.tab_image_view);
        imageView.setImageResource(resourceId);
        // Registering the icon here is what lets the app bar listener toggle it.
        tabImageViews.add(imageView);
        return view;
    }

    /**
     * Shop details from the last successful load. It is null until then, which keeps the share
     * button inert.
     */
    private CompanyInfoResult.DataBean companyInfo;


    /**
     * Serves fragments by position from the activity's pre-built list. It reads the list on every
     * call, so the list must be filled before this adapter is set.
     */
    public class ShopDetailInfoAdapter extends FragmentStatePagerAdapter {
        public ShopDetailInfoAdapter(FragmentManager fm) {
            super(fm);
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
