/*
 * Hosts the app's four main tabs (home, category, cart, personal center) in a non-swipeable pager
 * driven by a radio group, and routes deep links to shop, product or web screens. initContent
 * builds the widgets, and markInitialized (re-run from onNewIntent) rebuilds the pages. It then
 * asks logged-out users for location, checks for an app update, schedules the store-rating prompt
 * and refreshes the cart badge. Location fixes and a picked address are posted to the server, and
 * the returned session and region are stored in UserSession before the home page is
 * re-initialised. Cart and personal tabs redirect to login when no user is logged in.
 */
package com.example.nagoya.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.nagoya.MyApplication;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.base.BasePage;
import com.example.nagoya.bean.AppVersionResult;
import com.example.nagoya.bean.CartListResult;
import com.example.nagoya.bean.LoginBDAddressResult;
import com.example.nagoya.dialog.AppStoreCommentDialog;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.pager.CartPager;
import com.example.nagoya.pager.CategoryPager;
import com.example.nagoya.pager.HomePager;
import com.example.nagoya.pager.PersonalCenterPager;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.PreferenceUtils;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.LocationHelper;
import com.example.nagoya.utils.AppCache;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.utils.LocationPermissionUtils;
import com.example.nagoya.view.NoScrollViewPager;
import com.example.nagoya.x5webview.TencentBrowserActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;
import rx.Subscriber;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;

public class MainActivity extends BaseActivity {
    private NoScrollViewPager viewPager;
    /**
     * Order is fixed: index 0 home, 1 category, 2 cart, 3 personal center; code casts pages.get(0)
     * to HomePager and tests index 3 in onResume.
     */
    private List<BasePage> pages = new ArrayList<>();
    private RadioGroup radioGroup;
    /**
     * Parallel to pages: radioButtonIds.get(i) is the tab for page i, which requireLogin uses to
     * re-check the tab of the visible page.
     */
    private List<Integer> radioButtonIds;
    /**
     * Static so that updateCartBadge can be called without an instance; the badge is rebuilt
     * for each new activity and bound to its cart button.
     */
    private static Button cartButton;
    /**
     * Replaced by each initWidgets call; updateCartBadge needs it set before it is called.
     */
    private static q.rorbin.badgeview.Badge cartBadge;
    /**
     * Fragment tag passed when the store-rating dialog is shown.
     */
    private static final String dialogIconTag = "CustomerProfileActivity.dialog_icon";
    private String pendingText;
    /**
     * Starts at 0, so the first back press on the home tab always shows the exit toast because the
     * elapsed time far exceeds 2000 ms.
     */
    private long lastBackPressTime = 0;
    /**
     * Set only by onNewIntent and consumed by initPagers, which resets it to "" after acting on
     * it.
     */
    private String pagerName;
    /**
     * Sum of item quantities from the last cart load, rebuilt from zero on each response.
     */
    private int cartCount;

    public static Intent newIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    /**
     * initPagers recognises the values "cartPager" and "mePager"; any other non-empty value
     * selects no tab and is simply cleared.
     */
    public static Intent newIntentForPager(Context context, String pagerName) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("pagerName", pagerName);
        return intent;
    }

    @Override
    protected boolean isSlidingEnabled() {
        return false;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        MyApplication.topActivity = this;
        initWidgets();

        handleDeepLink();
    }

    /**
     * Checks the cached shop, then product, then promotion URL, and opens only the first non-empty
     * one. For example, an empty shop and a product "42" open the product screen and the URL is
     * ignored. Each launch uses NEW_TASK with CLEAR_TOP.
     */
    private void handleDeepLink() {
        AppCache appCache = AppCache.GETINSTANCE;
        String shopId = appCache.getShop();
        String productId = appCache.getProduct();
        String url = appCache.getPromotion();
        if (!TextUtils.isEmpty(shopId)) {
            Intent intent = ShopDetailInfoActivity.createIntent(this, shopId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (!TextUtils.isEmpty(productId)) {
            Intent intent = ProductInfoActivtiy.createIntent(this, productId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (!TextUtils.isEmpty(url)) {
            Intent intent = TencentBrowserActivity.createIntent(this, url,
                    "wuyong");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Runs again from onNewIntent, so everything here must tolerate repeat calls; initPagers
     * rebuilds pages each time.
     */
    @Override
    protected void markInitialized() {
        super.markInitialized();
        // Pages are built first because the location and region callbacks below read pages.get(0).
        initPagers();

        // Only logged-out users are asked for coarse location; requestLocation runs whether or not
        // it is granted, and a denial just adds a toast.
        if (!UserSession.GETINSTANCE.isLogin()) {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onPermissionResult((Boolean) o);
                        }

                        public void onPermissionResult(Boolean granted) {
                            if (!granted) {
                                ToastUtils.show(MainActivity.this,
                                        "请在权限设置中打开定位权限");
                            }
                            requestLocation();
                        }
                    });
        }

        // Failures are ignored. A newer server version only triggers the dialog; nothing is
        // forced.
        Subscription subscription = ApiClient.create(ApiUrls.AppVersionApi.class)
                .getAppVersion(230).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AppVersionResult>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(AppVersionResult appVersionResult) {
                        checkVersion(appVersionResult);
                    }

                    public void checkVersion(AppVersionResult appVersionResult) {
                        // The server version arrives as text and is parsed to int before comparing
                        // with the installed versionCode. For example, a server "12" against an
                        // installed 11 shows the dialog, while 11 against 11 does nothing.
                        if ("200".equals(appVersionResult.getResult().getCode())) {
                            int serverVersion = Integer.valueOf(appVersionResult.
                                    getData().getVersion());
                            PackageInfo info = null;
                            try {
                                info = getPackageManager().getPackageInfo(
                                        getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            if (serverVersion > info.versionCode) {
                                try {
                                    showUpdateDialog(appVersionResult);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
        // Kept in the inherited subscriptions collection alongside the other requests made here.
        subscriptions.add(subscription);
        // Runs on every markInitialized call, including those from onNewIntent.
        checkAppStoreComment();
        if (UserSession.GETINSTANCE.isLogin()) {
            loadCart();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Index 3 is the personal center; it is re-initialised on every resume while visible so
        // its data is current.
        if (viewPager.getCurrentItem() == 3) {
            pages.get(3).init();
        }

        // The cart badge is refreshed on every resume for logged-in users, so changes made in
        // other screens show up on return.
        if (UserSession.GETINSTANCE.isLogin()){
            loadCart();
        }


    }

    /**
     * Fetches the cart with the current session and walks data → myCarts → items, adding each
     * item's qty. For example, one shop with items of qty 2 and 3 gives a badge of 5. A non-200
     * code leaves the count at 0, which hides the badge. On error only the loading dialog is
     * dismissed, and the badge keeps its previous value.
     */
    private void loadCart() {
        Subscription subscription = ApiClient
                .create(ApiUrls.CartShowApi.class,
                        UserSession.GETINSTANCE.getSession())
                .showCarts().subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CartListResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(CartListResult cartListResult) {
                        updateCartCount(cartListResult);
                    }

                    private void updateCartCount(CartListResult cartListResult) {
                        LoadingDialog.dismiss();
                        // Reset before summing so a repeated load does not add on top of the
                        // previous total.
                        cartCount = 0;
                        if ("200".equals(cartListResult.getResult().getCode())) {
                            List<CartListResult.DataBean> datas = cartListResult.getData();
                            for (int i = 0; i < datas.size(); i++) {
                                CartListResult.DataBean dataBean = datas.get(i);
                                List<CartListResult.DataBean.MyCartsBean> myCarts = dataBean.getMyCarts();
                                for (int j = 0; j < myCarts.size(); j++) {
                                    CartListResult.DataBean.MyCartsBean myCartsBean = myCarts.get(j);
                                    List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = myCartsBean.getItems();
                                    for (int k = 0; k < items.size(); k++) {
                                        CartListResult.DataBean.MyCartsBean.ItemsBean itemsBean = items.get(k);
                                        cartCount = cartCount + itemsBean.getQty();
                                    }
                                }
                            }
                        }
                        // A session that logged out while the request was in flight gets 0, which
                        // hides the badge.
                        if(UserSession.GETINSTANCE.isLogin()) {
                            updateCartBadge(MainActivity.this, cartCount);
                        }else{
                            updateCartBadge(MainActivity.this, 0);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * The "appstorecomment" preference holds the epoch-millisecond time at which the rating prompt
     * becomes due, and "appstoreversion" (default true) gates it. This method never advances the
     * stored time, so once it is due the dialog appears on each call while the flag stays true.
     */
    private void checkAppStoreComment() {
        long current = System.currentTimeMillis();
        long nextTime = PreferenceUtils.getLong(this,
                "appstorecomment", 0L);
        boolean needRate = PreferenceUtils.getBoolean(
                this, "appstoreversion", true);
        if (nextTime == 0) {
            // First run: schedule the rating prompt two weeks ahead
            nextTime = current + 14 * 24 * 3600 * 1000L;
            PreferenceUtils.putLong(this, "appstorecomment",
                    nextTime);
        } else if (current > nextTime) {
            if (needRate) {
                FragmentManager fragmentManager = this
                        .getSupportFragmentManager();
                DialogFragment fragment = new AppStoreCommentDialog();
                (fragment).show(fragmentManager,
                        dialogIconTag);
            }
        }
    }

    /**
     * The message is the server's update text. "Update" opens the store page for this package; the
     * other button only closes the dialog.
     */
    private void showUpdateDialog(final AppVersionResult appVersionResult) {
        new AlertDialog.Builder(MainActivity.this)
                .setTitle("有新版本啦！")
                .setMessage(
                        appVersionResult.getData().getUpdateContent())
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMarket(MainActivity.this, getPackageName());
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                }).create().show();
    }

    public void openMarket(Context context, String packName) {
        Uri uri = Uri.parse("market://details?id=" + packName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored before markInitialized so initPagers can select the requested tab after
        // rebuilding all pages.
        pagerName = intent.getStringExtra("pagerName");

        markInitialized();
    }

    /**
     * One-shot fix: the listener stops location updates and unregisters itself on the first
     * result. It stores latitude and longitude as strings in UserSession, shows the city on the
     * home page, and posts the city code and coordinates via updateLocation.
     */
    private void requestLocation() {
        LocationHelper.init(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                LocationHelper.stop();
                LocationHelper.unregisterListener();
                UserSession userSession = UserSession.GETINSTANCE;
                userSession.setLatitude("" + bdLocation.getLatitude());
                userSession.setLongitude("" + bdLocation.getLongitude());

                String cityCode = bdLocation.getAddress().cityCode;
                HomePager pager = (HomePager) pages.get(0);
                pager.setAddress(bdLocation.getAddress().city);
                updateLocation(cityCode, bdLocation.getLatitude() + "",
                        bdLocation.getLongitude() + "");
            }
        }, this);
        LocationHelper.start();
    }

    /**
     * Posts the region code and coordinates. The response's session id, region id and name
     * overwrite the UserSession values, and the home page is re-initialised so it reloads for that
     * region. Errors are ignored and leave the session unchanged.
     */
    public void updateLocation(String baidu, String latitude, String longitude) {
        Subscription subscription = ApiClient.create(SplashActivity.BdAddressApi.class)
                .saveCurrentRegion(baidu, latitude, longitude)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginBDAddressResult>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(LoginBDAddressResult loginBDAddressResult) {
                        saveAddress(loginBDAddressResult);
                    }

                    public void saveAddress(LoginBDAddressResult loginBDAddressResult) {
                        LoginBDAddressResult.DataBean dataBean = loginBDAddressResult.getData();
                        UserSession userSession = UserSession.GETINSTANCE;
                        userSession.setSession(dataBean.getJSESSIONID());
                        userSession.setRegionId(dataBean.getRegionId());
                        userSession.setRegionName(dataBean.getName());
                        pages.get(0).init();
                    }
                });
        subscriptions.add(subscription);

    }

    /**
     * If a user is logged in or isUnLogin is set, the flag is cleared and nothing else happens.
     * Otherwise re-checking the current page's tab fires the radio listener again. For example,
     * tapping the cart while on home re-checks home, so home refreshes and page 0 stays shown
     * before login opens.
     */
    public void requireLogin() {
        boolean isLogin = UserSession.GETINSTANCE.isLogin();
        boolean isForet = UserSession.GETINSTANCE.isUnLogin();
        if (isLogin || isForet) {
            UserSession.GETINSTANCE.setUnLogin(false);
        } else {
            // Not logged in: restore the tab of the current page and open login
            int page = viewPager.getCurrentItem();
            radioGroup.check(radioButtonIds.get(page));
            startActivity(LoginActivity.createIntent(MainActivity.this));
        }
    }

    /**
     * Wires the cart badge, the tab radio group and the pager; pages themselves are created later
     * in initPagers.
     */
    private void initWidgets() {
        cartButton = (Button) findViewById(R.id.btn_cart);
        // The badge is created for each new activity, so it is bound to this activity's button.
        cartBadge = new QBadgeView(this).bindTarget(cartButton).setBadgeNumber(0)
                .setBadgeBackgroundColor(getResources().getColor(R.color.colorTextRed))
                .setBadgeGravity(Gravity.END | Gravity.TOP)
                .setGravityOffset(15F, 0F, true);

        radioButtonIds = new ArrayList<>();
        radioButtonIds.add(R.id.home_radio_button);
        radioButtonIds.add(R.id.category_radio_button);
        radioButtonIds.add(R.id.cart_radio_button);
        radioButtonIds.add(R.id.mine_radio_button);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Home refreshes on every selection. Cart and personal tabs call
                        // requireLogin before the page switch is decided below.
                        int page = 0;
                        switch (checkedId) {
                            case R.id.home_radio_button:
                                page = 0;
                                ((HomePager) pages.get(0)).refresh();
                                break;
                            case R.id.category_radio_button:
                                page = 1;
                                break;
                            case R.id.cart_radio_button:
                                page = 2;
                                requireLogin();
                                break;
                            case R.id.mine_radio_button:
                                page = 3;
                                requireLogin();
                                break;
                        }
                        // Tabs 0 and 1 always switch; tabs 2 and 3 switch only for a logged-in
                        // user. For example, a logged-out tap on the personal tab (3) leaves the
                        // pager where it was.
                        if (UserSession.GETINSTANCE.isLogin() || page <= 1) {
                            viewPager.setCurrentItem(page, false);
                        }
                    }
                });

        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        // Swiping is turned off so the only way to change page is through the radio tabs and their
        // login checks.
        viewPager.setPagingEnabled(false);
        // With four pages, a limit of 4 keeps every page view attached, so switching tabs does not
        // destroy pages.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Lazy first load: a page is initialised the first time it is selected, and the
                // loaded flag stops repeat init on later visits.
                BasePage page = pages.get(position);
                if (!page.loaded) {
                    page.loaded = true;
                    page.init();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Rebuilds all four pages from scratch on each call.
     */
    private void initPagers() {
        // Detaching the adapter first lets destroyItem unsubscribe and remove the old page views
        // while pages still holds them; clearing the list first would break those lookups.
        viewPager.setAdapter(null);
        pages.clear();
        pages.add(new HomePager(this));
        pages.add(new CategoryPager(this));
        pages.add(new CartPager(this));
        pages.add(new PersonalCenterPager(this));
        viewPager.setAdapter(new MainPagerAdapter());
        // With no requested tab, home is selected and its address is blanked until a location or
        // picked address sets it.
        if (TextUtils.isEmpty(pagerName)) {
            selectHomeTab();
            HomePager homePager = (HomePager) pages.get(0);
            homePager.setAddress("");
        } else {
            // Checking the cart tab runs the radio listener, which handles login. For "mePager",
            // login is checked first and the tab is checked only for a logged-in user.
            if (pagerName.equals("cartPager")) {
                radioGroup.check(R.id.cart_radio_button);
            } else if (pagerName.equals("mePager")) {
                requireLogin();
                if (UserSession.GETINSTANCE.isLogin()) {
                    radioGroup.check(R.id.mine_radio_button);
                }
            }
            // Cleared so the requested tab is applied only once.
            pagerName = "";
        }
    }

    /**
     * Checking the home button fires the listener (refresh and move to page 0) only if home was
     * not already checked. The page is then initialised and marked loaded so onPageSelected does
     * not initialise it again.
     */
    private void selectHomeTab() {
        radioGroup.check(R.id.home_radio_button);
        BasePage page = pages.get(0);
        page.init();
        page.loaded = true;
    }

    /**
     * Shown only when the location permission is missing. The positive button opens this app's
     * system settings page, where the user can grant it.
     */
    public void showLocationPermissionDialog() {
        if (!LocationPermissionUtils.hasLocationPermission(MainActivity.this)) {
            new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setMessage("未取得您的位置信息使用权限，为了更好的使用体验。请前往应用权限设置打开权限")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("去打开",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    Uri uri = Uri.fromParts("package",
                                            getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    dialogInterface.dismiss();
                                }
                            }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 with RESULT_OK carries a region code under "baiducode" and a display
        // name under "address_name". Coordinates are sent as empty strings because only a region
        // was picked.
        if (10 == requestCode && RESULT_OK == resultCode) {
            String baidu = data.getStringExtra("baiducode");
            String address = data.getStringExtra("address_name");
            HomePager pager = (HomePager) pages.get(0);
            pager.setAddress(address);
            updateLocation(baidu, "", "");
        }
    }

    @Override
    public void onBackPressed() {
        // On any other tab, back returns to home. On home, two presses within 2000 ms exit. For
        // example, presses at t and t+1500 exit, while t and t+2500 show the toast again and
        // restart the window.
        if (viewPager.getCurrentItem() != 0) {
            radioGroup.check(R.id.home_radio_button);
        } else if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            ToastUtils.show(this, "再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // Exit path: clears the static top activity, tells the analytics SDK the process is
            // ending, finishes, and then ends the process with System.exit(0).
            MyApplication.topActivity = null;
            com.umeng.analytics.MobclickAgent.onKillProcess(this);
            super.onBackPressed();
            finish();
            System.exit(0);
        }
    }

    /**
     * Each page builds its own view, and that view doubles as the key object, so isViewFromObject
     * is a plain identity check.
     */
    class MainPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position).view;
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Unsubscribes the page's requests before removing its view, so callbacks do not run
            // against detached views.
            BasePage page = pages.get(position);
            page.unsubscribeAll();
            container.removeView((View) object);
        }
    }

    /**
     * Zero hides the badge; any other count is shown only while logged in, and otherwise the badge
     * keeps its previous state.
     */
    public static void updateCartBadge(Activity activity, int cartCount) {
        if (cartCount == 0) {
            cartBadge.hide(true);
        } else if (UserSession.GETINSTANCE.isLogin()) {
            cartBadge.setBadgeNumber(cartCount);
        }
    }
}
