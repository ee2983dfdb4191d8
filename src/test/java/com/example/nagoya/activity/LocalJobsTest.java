/*
 * Exercises the local-dealer and shop screens, the discover page, QR tracing, the in-app browser
 * and push notifications against the server held by the App rule, under Robolectric with native
 * graphics. Tests steer the app through system properties (the device location and the image
 * CameraManager reads), cleared after every test, and through process-wide singletons that a
 * @Before method resets. Started screens are read from the shadow application's queue by
 * nextScreen and started, and some are then launched from those queued intents. Views are found by
 * walking view trees with collect, texts and rowOf.
 */
package com.example.nagoya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.jpush.android.api.JPushInterface;

import com.example.nagoya.App;
import com.example.nagoya.MyApplication;
import com.example.nagoya.R;
import com.example.nagoya.fragment.DiscoverFragment;
import com.example.nagoya.pager.FindPager2;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.AppCache;
import com.example.nagoya.utils.PreferenceUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.x5webview.TencentBrowserActivity;
import com.example.nagoya.zxing.CaptureActivity;
import com.example.nagoya.zxing.camera.CameraManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Local dealers and their shop, the discover page, QR trace, the browser screen, push
 * notifications. Native graphics, so the camera stand-in's QR image has real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalJobsTest {

    /**
     * Every system property a test here may set. clearSettings removes each one after every test,
     * so one test's location or QR image never reaches the next.
     */
    private static final String[] SETTINGS = {"nagoya.location.city", "nagoya.location.cityCode",
            "nagoya.location.lat", "nagoya.location.lng", CameraManager.IMAGE_PROPERTY};

    /**
     * app.server is used below to change a server reply and as the base URL for direct requests in
     * get.
     */
    @Rule
    public App app = new App();
    /**
     * Gives scan a fresh directory for its PNG files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The process-wide singletons outlive a test; the server (and its sessions) does not. */
    @Before
    public void forgetEarlierTests() {
        UserSession.GETINSTANCE.clearData();
        AppCache.GETINSTANCE.setShop(null);
        AppCache.GETINSTANCE.setProduct(null);
        AppCache.GETINSTANCE.setPromotion(null);
        // topActivity is static, so without this an activity from an earlier test would still be
        // referenced here.
        MyApplication.topActivity = null;
    }

    @After
    public void clearSettings() {
        // Clearing a property that was never set does no harm, so every name is cleared whatever
        // the test set.
        for (String property : SETTINGS) {
            System.clearProperty(property);
        }
    }

    // ---- local dealers

    @Test
    public void dealersNearestTheLocationComeFirstAndOpenTheirShopWithItsGoods() {
        // City, city code and coordinates that the splash reads when it starts the session, as the
        // region-name check below confirms.
        System.setProperty("nagoya.location.city", "石家庄市");
        System.setProperty("nagoya.location.cityCode", "150");
        System.setProperty("nagoya.location.lat", "38.14");
        System.setProperty("nagoya.location.lng", "114.56");
        Robolectric.buildActivity(SplashActivity.class).setup();
        App.waitFor(() -> !TextUtils.isEmpty(UserSession.GETINSTANCE.getSession()));
        assertEquals("石家庄市", UserSession.GETINSTANCE.getRegionName());

        LocalDealersActivity dealers = App.launch(LocalDealersActivity.class, LocalDealersActivity.newIntent(context()));
        RecyclerView list = dealers.findViewById(R.id.recycler_view);
        // Waits for exactly two dealer names, then checks their order, which the test ties to
        // nearness to the coordinates set above.
        App.waitFor(() -> texts(list, R.id.text_view).size() == 2);
        assertEquals(Arrays.asList("正定农资连锁店", "海淀农资服务站"), texts(list, R.id.text_view));

        // rowOf climbs from the matching name to the list's direct child, so the click lands on
        // the whole row.
        rowOf(list, R.id.text_view, "正定农资连锁店").performClick();
        LocalShopDetailInfoActivity shop = App.next(dealers, LocalShopDetailInfoActivity.class);
        TextView name = shop.findViewById(R.id.shop_name_text_view);
        App.waitFor(() -> name.getText().length() > 0);
        assertEquals("正定农资连锁店", name.getText().toString());
        assertEquals("满50元送货上门", ((TextView) shop.findViewById(R.id.freight_text_view)).getText().toString());
        TabLayout tabs = shop.findViewById(R.id.tab_layout);
        // Four tabs, with the packages at index 2; packageRow selects the same index.
        assertEquals(4, tabs.getTabCount());
        assertEquals("优惠套餐", tabs.getTabAt(2).getText().toString());

        RecyclerView goods = shop.findViewById(R.id.local_all_recycler_view);
        App.waitFor(() -> goods.getAdapter() != null);
        // items leaves out the list's header and footer, so 5 is the number of goods rows.
        assertEquals(5, items(goods));
        assertEquals("植保宁50%多菌灵可湿性粉剂", texts(goods, R.id.name_text_view).get(0));
        rowOf(goods, R.id.name_text_view, "植保宁50%多菌灵可湿性粉剂").performClick();
        // Clicking a goods row queues ProductInfoActivtiy with that item's id as its item_id
        // extra.
        assertEquals("110", started(ProductInfoActivtiy.class).getStringExtra("item_id"));

        app.server.on("company/coupon", null); // the shop's coupons fail to load
        ((ViewPager) shop.findViewById(R.id.view_pager)).setCurrentItem(3, false);
        // Index 3 is the coupons tab; showing it sends the coupon request, whose failed reply is
        // expected to show the network-error toast.
        App.waitFor(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void packageBoughtAtAQuantityGoesToCheckout() {
        // logIn also empties the queue of started screens, so later nextScreen calls see only what
        // this test triggers.
        logIn();
        LocalShopDetailInfoActivity shop = App.launch(LocalShopDetailInfoActivity.class,
                LocalShopDetailInfoActivity.newIntent(context(), "4"));
        View row = packageRow(shop, "春播玉米套餐");
        // Package price and saving as the row formats them, each to two decimals.
        assertEquals("￥370.00", ((TextView) row.findViewById(R.id.num_price_text_view)).getText().toString());
        assertEquals("立即节省:  ￥35.00", ((TextView) row.findViewById(R.id.save_text_view)).getText().toString());
        assertEquals(Arrays.asList("x2", "x1"), texts(row, R.id.num_text_view));
        RecyclerView goods = row.findViewById(R.id.product_recycler_view);
        // The second goods row must end within the nested list's height, so the last row of the
        // package is not clipped.
        assertTrue("last goods row cut", goods.getChildAt(1).getBottom() <= goods.getHeight());

        row.findViewById(R.id.pay_text_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText number = dialog.findViewById(R.id.product_num_edit_text);
        // The quantity dialog starts at 1, and subtracting from 1 is refused with a toast instead
        // of dropping to 0.
        assertEquals("1", number.getText().toString());
        dialog.findViewById(R.id.subtract_image_view).performClick();
        assertEquals("数量不能小于1", ShadowToast.getTextOfLatestToast());
        number.setText("");
        dialog.findViewById(R.id.confirm_text_view).performClick();
        assertEquals("商品数量不能为空", ShadowToast.getTextOfLatestToast());
        // Resetting clears the last toast, so the next check proves that the add button raised the
        // empty-quantity toast itself rather than reading the one left by confirm.
        ShadowToast.reset();
        dialog.findViewById(R.id.add_image_view).performClick();
        assertEquals("商品数量不能为空", ShadowToast.getTextOfLatestToast());
        number.setText("2");
        dialog.findViewById(R.id.add_image_view).performClick();
        // From the 2 typed in, one press of add gives 3.
        assertEquals("3", number.getText().toString());

        // The monitor is installed before confirm, so the checkout intent is recorded as it is
        // handed over.
        List<Intent> sent = watchStarts();
        dialog.findViewById(R.id.confirm_text_view).performClick();
        // Confirm starts exactly one screen, and it carries the product_details flag.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).getBooleanExtra("product_details", false));
        PlaceOrderActivity order = App.launch(PlaceOrderActivity.class, sent.get(0));
        // Package item counts are multiplied by the quantity: x2 and x1 bought 3 times show as x6
        // and x3.
        assertEquals(Arrays.asList("x6", "x3"), texts(order.findViewById(R.id.orders_layout), R.id.qty_text_view));
        // Freight shows as a placeholder until its reply arrives; the wait ends once no order
        // block shows it.
        App.waitFor(() -> !texts(order.findViewById(R.id.orders_layout), R.id.freight_text_view).contains("运费：--"));
        // Three packages at ￥370.00 each give the ￥1110.00 total.
        assertEquals("合计：￥1110.00", ((TextView) order.findViewById(R.id.total_price_text_view)).getText().toString());
    }

    @Test
    public void shopPageRulesWithoutLogin() {
        // Without logIn, the cart entry opens LoginActivity instead of the cart.
        LocalShopDetailInfoActivity shop = App.launch(LocalShopDetailInfoActivity.class,
                LocalShopDetailInfoActivity.newIntent(context(), "5"));
        App.waitFor(() -> ((TextView) shop.findViewById(R.id.shop_name_text_view)).getText().length() > 0);
        shop.findViewById(R.id.go_cart_layout).performClick();
        started(LoginActivity.class);

        shop.findViewById(R.id.go_kefu_layout).performClick();
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the call dialog queues a dial intent with the shop's phone number as a tel:
        // URI.
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = nextScreen();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13911110005", dial.getDataString());

        View row = packageRow(shop, "除草植保套餐");
        row.findViewById(R.id.pay_text_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText number = dialog.findViewById(R.id.product_num_edit_text);
        // The quantity bounds: 0 is refused, 10000 is over the maximum, and adding to 9999 is
        // refused, so 9999 is the most allowed.
        number.setText("0");
        dialog.findViewById(R.id.confirm_text_view).performClick();
        assertEquals("商品数量不能小于1", ShadowToast.getTextOfLatestToast());
        number.setText("10000");
        dialog.findViewById(R.id.confirm_text_view).performClick();
        assertEquals("超出最大购买量", ShadowToast.getTextOfLatestToast());
        number.setText("9999");
        dialog.findViewById(R.id.add_image_view).performClick();
        assertEquals("最大购买量为9999", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts started a screen.
        assertNull(nextScreen());
    }

    // ---- discover

    @Test
    public void discoverPageShowsArticleTabsAndLeadsToCouponsScannerAndDemonstrationField() {
        // host supplies the FragmentActivity that FindPager2 needs, and the pager's view becomes
        // its content.
        FragmentActivity host = host().get();
        FindPager2 find = new FindPager2(host);
        host.setContentView(find.view);
        TabLayout tabs = find.view.findViewById(R.id.tab_layout);
        assertEquals("资讯", tabs.getTabAt(0).getText().toString());
        assertEquals("发现", tabs.getTabAt(1).getText().toString());
        // articles waits for the first tab's list and checks that it holds 3 rows.
        RecyclerView articles = articles(find);
        assertEquals("春耕备耕农资供应充足", texts(articles, R.id.title).get(0));
        // Clicking the policy entry loads another category; the wait ends once one of its titles
        // appears, and the list then holds 2 rows.
        find.view.findViewById(R.id.policy).performClick();
        App.waitFor(() -> texts(articles, R.id.title).contains("农机购置补贴政策解读"));
        assertEquals(2, items(articles));
        rowOf(articles, R.id.title, "农机购置补贴政策解读").performClick();
        assertEquals("http://service.shop.example/news/detail?articleId=4&iswebview=1",
                started(TencentBrowserActivity.class).getStringExtra("url"));

        ((ViewPager) find.view.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // Lets the looper run the work posted by the page switch before the second page's entries
        // are clicked.
        App.idleFor(50);
        host.findViewById(R.id.coupon_layout).performClick();
        // Launches the coupon screen from the intent the click queued, since a queued start does
        // not create the activity by itself.
        LocalCouponsActivity coupons = App.launch(LocalCouponsActivity.class, started(LocalCouponsActivity.class));
        RecyclerView couponList = coupons.findViewById(R.id.coupon_recycler_view);
        App.waitFor(() -> couponList.getAdapter() != null);
        assertEquals(3, items(couponList));
        assertTrue(texts(couponList, R.id.shop_name_text_view).contains("正定农资连锁店"));

        // With CAMERA granted first, the scan entry opens CaptureActivity directly instead of
        // asking for the permission.
        shadowOf(context()).grantPermissions(Manifest.permission.CAMERA);
        host.findViewById(R.id.scan_layout).performClick();
        started(CaptureActivity.class);
        host.findViewById(R.id.demonstrate_field_layout).performClick();
        assertEquals("https://farmland.seedstore.example/index.html?iswebview=1",
                started(TencentBrowserActivity.class).getStringExtra("url"));
    }

    @Test
    public void discoverFragmentOpensTheScannerOnlyWithTheCameraPermission() {
        // The controller is kept so the host can be paused and resumed below.
        ActivityController<FragmentActivity> controller = host();
        FragmentActivity host = controller.get();
        DiscoverFragment discover = new DiscoverFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, discover).commitNow();
        View scan = discover.getView().findViewById(R.id.scan_layout);
        scan.performClick();
        // Without the permission, the click asks for CAMERA, and Robolectric records the request;
        // nothing grants it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        // The pause and resume stand for coming back from the permission prompt; only after them
        // is the toast expected.
        controller.pause().resume();
        assertEquals("请在权限设置中打开相机权限", ShadowToast.getTextOfLatestToast());
        // nextScreen skips the permission-request intent, so null here means the scanner was not
        // started.
        assertNull(nextScreen());

        shadowOf(context()).grantPermissions(Manifest.permission.CAMERA);
        scan.performClick();
        started(CaptureActivity.class);
        discover.getView().findViewById(R.id.demonstrate_field_layout).performClick();
        // This fragment's field entry opens a different address from the one FindPager2's entry
        // opened in the previous test.
        assertEquals("https://fields.agrishop.example/index.html?iswebview=1",
                started(TencentBrowserActivity.class).getStringExtra("url"));
        discover.getView().findViewById(R.id.coupon_layout).performClick();
        started(LocalCouponsActivity.class);
    }

    // ---- QR trace

    @Test
    public void knownCodeOpensTheTracePageAndAnUnknownOneTheFailurePageWithTheCertifiedCompanies() throws Exception {
        logIn();
        String known = "https://trace.qinghe.example/t/QH2024000001";
        // scan encodes the URL as a QR image and asserts that the scanner finished after reading
        // it.
        CaptureActivity capture = scan(known);
        TraceScanSuccessActivity success = App.next(capture, TraceScanSuccessActivity.class);
        assertTrue(capture.isFinishing());
        assertEquals("青禾农业二维码追溯平台", ((TextView) success.findViewById(R.id.all_tv)).getText().toString());
        // The trace page loads the scanned URL unchanged in its WebView.
        assertEquals(known, shadowOf((WebView) success.findViewById(R.id.web_view)).getLastLoadedUrl());

        CaptureActivity unknown = scan("https://trace.qinghe.example/t/XX0000000000");
        TraceScanFailActivity fail = App.next(unknown, TraceScanFailActivity.class);
        TextView message = fail.findViewById(R.id.textView);
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[0].onClick(message);
        // Invoking the first ClickableSpan in the failure message opens the certified-company
        // list.
        TraceScanCompanyListActivity companies = App.next(fail, TraceScanCompanyListActivity.class);
        String page = shadowOf((WebView) companies.findViewById(R.id.web_view)).getLastLoadedUrl();
        // Keeps the page URL from its /api/ part onward, so the same request can be sent straight
        // to app.server through get.
        String path = page.substring(page.indexOf("/api/"));
        JsonObject list = get(path);
        assertEquals("丰收种业有限公司", list.getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(2, list.getAsJsonArray("data").size());
        // Replacing the sign parameter's value makes the server answer with result code 403, so
        // the list depends on a valid sign.
        assertEquals("403", get(path.replaceAll("sign=\\w+", "sign=0")).getAsJsonObject("result").get("code").getAsString());
    }

    @Test
    public void plainTextCodeIsShownAndNoCodeIsSaid() throws Exception {
        // Text that is not a URL goes to the plain-text result screen, which shows it unchanged.
        CaptureActivity text = scan("丰穗958玉米种子 批次QH20240301");
        TraceScanSucceedTextActivity shown = App.next(text, TraceScanSucceedTextActivity.class);
        assertEquals("丰穗958玉米种子 批次QH20240301",
                ((TextView) shown.findViewById(R.id.success_text_view)).getText().toString());

        // With the image property cleared, the scanner has nothing to read; it reports no code in
        // its status and starts nothing.
        System.clearProperty(CameraManager.IMAGE_PROPERTY);
        CaptureActivity none = App.launch(CaptureActivity.class, CaptureActivity.newIntent(context()));
        TextView status = none.findViewById(R.id.status_text_view);
        App.waitFor(() -> status.getText().toString().equals("未识别到二维码"));
        assertNull(nextScreen());
    }

    // ---- browser

    @Test
    public void popupAdvertAndBannerOpenTheirPagesWithThePagesTitles() {
        MainActivity main = App.launch(MainActivity.class, MainActivity.newIntent(context()));
        // The main screen's popup advert is a dialog that may appear only after some work, so the
        // test waits for it.
        App.waitFor(() -> advert() != null);
        advert().findViewById(R.id.imgView).performClick();
        TencentBrowserActivity expert = App.launch(TencentBrowserActivity.class, started(TencentBrowserActivity.class));
        WebView web = expert.findViewById(R.id.web_view);
        assertEquals(ApiUrls.expertServiceUrl, shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView reports no page titles, so the test calls the activity's
        // WebChromeClient itself to check that the title view follows.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "专家服务");
        assertEquals("专家服务", ((TextView) expert.findViewById(R.id.title_text_view)).getText().toString());

        ViewGroup banner = main.findViewById(R.id.top_view_pager);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        App.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0);
        // Moves to the third of the three banners from any position; from item 301, 301 - 301 % 3
        // + 2 = 302, the third of the group starting at 300.
        pages.setCurrentItem(pages.getCurrentItem() - pages.getCurrentItem() % 3 + 2, false); // the third of three
        // A down and an up at the same point 10 ms apart make a tap on the banner container, which
        // opens the third banner's article.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        TencentBrowserActivity news = App.launch(TencentBrowserActivity.class, started(TencentBrowserActivity.class));
        assertEquals(ApiUrls.newsDetailUrlPrefix + "1",
                shadowOf((WebView) news.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void browserHandsTheSessionToItsHostAndGoesBackThroughItsPages() {
        // logIn gives the session that the browser is expected to pass on.
        logIn();
        FragmentActivity host = host().get();
        FindPager2 find = new FindPager2(host);
        host.setContentView(find.view);
        RecyclerView articles = articles(find);
        rowOf(articles, R.id.title, "春耕备耕农资供应充足").performClick();
        TencentBrowserActivity page = App.next(host, TencentBrowserActivity.class);
        // Before loading, the browser copies the session into the cookie store as JSESSIONID for
        // the page's host.
        assertTrue(CookieManager.getInstance().getCookie("service.shop.example")
                .contains("JSESSIONID=" + UserSession.GETINSTANCE.getSession()));

        WebView web = page.findViewById(R.id.web_view);
        String link = "http://service.shop.example/news/detail?articleId=2&iswebview=1";
        // Returning true means the client takes the link itself and loads it into the same
        // WebView, as the last loaded URL confirms.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // the web engine's history of the two pages (Robolectric's WebView keeps none itself)
        shadowOf(web).pushEntryToHistory("http://service.shop.example/news/detail?articleId=1&iswebview=1");
        shadowOf(web).pushEntryToHistory(link);
        // With two history entries, the first back press goes back inside the WebView and the
        // activity stays open.
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(!page.isFinishing());
        // With only one entry left there is no page to go back to, so this press finishes the
        // activity.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    // ---- push

    @Test
    public void tappedNotificationSavesItsTargetAndOpensIt() {
        // MainActivity runs so the notification is opened while the app is up.
        App.launch(MainActivity.class, MainActivity.newIntent(context()));
        // An opened notification whose extra names a shop opens that shop and also stores its id
        // in AppCache.
        context().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"shop\":\"2\"}"));
        Intent shop = started(ShopDetailInfoActivity.class);
        assertEquals("2", shop.getStringExtra(ShopDetailInfoActivity.EXTRA_COMPANY_ID));
        assertEquals("2", AppCache.GETINSTANCE.getShop());

        context().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"product\":\"101\"}"));
        assertEquals("101", started(ProductInfoActivtiy.class).getStringExtra("item_id"));
        // After the product notification, the stored shop is null again.
        assertNull(AppCache.GETINSTANCE.getShop());

        String promotion = "http://service.agrimall.example/news/detail?articleId=1";
        context().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"promotion\":\"" + promotion + "\"}"));
        // A promotion extra holds a URL, which the browser screen opens as its url extra.
        assertEquals(promotion, started(TencentBrowserActivity.class).getStringExtra("url"));
    }

    @Test
    public void notificationTappedWhileTheAppIsClosedStartsItThenOpensTheProduct() {
        // firstEnter false makes the splash go to MainActivity, where the saved target is picked
        // up.
        PreferenceUtils.putBoolean(context(), "firstEnter", false);
        // With no activity running, the opened notification starts SplashActivity first.
        context().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"product\":\"102\"}"));
        Intent start = started(SplashActivity.class);
        App.launch(SplashActivity.class, start);
        App.waitFor(() -> !TextUtils.isEmpty(UserSession.GETINSTANCE.getSession()));
        App.idleFor(3000);
        // Main is launched from the intent the splash queued, and it then opens the product saved
        // from the notification.
        App.launch(MainActivity.class, started(MainActivity.class));
        assertEquals("102", started(ProductInfoActivtiy.class).getStringExtra("item_id"));
    }

    @Test
    public void otherBroadcastsOnlyLogAndTheManifestListensToThePushActions() {
        App.launch(MainActivity.class, MainActivity.newIntent(context()));
        // Takes whatever the main screen queued at start, so the null check below covers only the
        // broadcasts.
        nextScreen();
        context().sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"shop\":\"2\"}"));
        context().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"shop\":\"2\"}"));
        context().sendBroadcast(push(JPushInterface.ACTION_REGISTRATION_ID, null));
        context().sendBroadcast(push(JPushInterface.ACTION_CONNECTION_CHANGE, null));
        // An opened notification whose extra is not valid JSON.
        context().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "not json"));
        App.idleFor(50);
        // None of these broadcasts stored a target or opened a screen.
        assertNull(AppCache.GETINSTANCE.getShop());
        assertNull(nextScreen());
        for (String action : new String[]{JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.ACTION_MESSAGE_RECEIVED,
                JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.ACTION_NOTIFICATION_OPENED,
                JPushInterface.ACTION_CONNECTION_CHANGE}) {
            // For each push action, the package manager must resolve the intent, built the same
            // way as push builds it, to the named receiver; this shows the manifest declares every
            // action.
            assertEquals(action, "com.example.nagoya.jpush.MyReceiver", context().getPackageManager()
                    .queryBroadcastReceivers(push(action, null), 0).get(0).activityInfo.name);
        }
    }

    // ---- support

    private static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void logIn() {
        App.logIn("13800000000", "123456");
        // The loop body is empty: each getNextStartedActivity call removes one queued intent, so
        // the loop stops when the queue is empty.
        while (shadowOf(context()).getNextStartedActivity() != null) {
            // the main screen that the login opens, not looked at here
        }
    }

    /** A plain activity holding the pages that the first commit hosts nowhere (FindPager2, DiscoverFragment). */
    private static ActivityController<FragmentActivity> host() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The theme is set after setup but before any content is set, so the views added later
        // take the app's theme.
        controller.get().setTheme(R.style.AppTheme);
        return controller;
    }

    /** The next screen that the app started (the system's permission prompts skipped), or null. */
    private static Intent nextScreen() {
        // Idles 16 ms so that starts posted to the looper are queued before the queue is read.
        App.idleFor(16);
        Intent intent;
        // Robolectric queues permission requests as started activities, so those intents are
        // skipped until a real screen or null turns up.
        do {
            intent = shadowOf(context()).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** The next screen that the app started, which must be the given one. */
    private static Intent started(Class<? extends Activity> type) {
        Intent intent = nextScreen();
        assertNotNull("nothing started", intent);
        // Only the component's class name is compared, not its package.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The article list of the discover page's first tab, once its first page is shown. */
    private static RecyclerView articles(FindPager2 find) {
        // Two waits: the list view exists only once the first page is shown, and its rows come
        // later from the server.
        App.waitFor(() -> find.view.findViewById(R.id.xrecycler_view) != null);
        RecyclerView articles = find.view.findViewById(R.id.xrecycler_view);
        App.waitFor(() -> articles.getAdapter() != null && !texts(articles, R.id.title).isEmpty());
        assertEquals(3, items(articles));
        return articles;
    }

    /** The package row of the shop's packages tab. */
    private static View packageRow(LocalShopDetailInfoActivity shop, String name) {
        ((ViewPager) shop.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        // The packages tab's list is created only once its page is shown, so the wait checks that
        // the list exists before reading names from it.
        App.waitFor(() -> shop.findViewById(R.id.local_coupon_recycler_view) != null
                && texts(shop.findViewById(R.id.local_coupon_recycler_view), R.id.shop_title_text_view).contains(name));
        return rowOf(shop.findViewById(R.id.local_coupon_recycler_view), R.id.shop_title_text_view, name);
    }

    /**
     * The intents started from now on, copied through a Parcel at the moment they start, as Android hands them
     * over (Robolectric keeps the sender's own objects).
     */
    private static List<Intent> watchStarts() {
        final List<Intent> sent = new ArrayList<>();
        // The monitor sees each activity start, and returning null lets the start go ahead as
        // usual.
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                // The write and read through a Parcel give an independent copy, so later changes
                // to the sender's intent do not reach what the test checks.
                Parcel parcel = Parcel.obtain();
                intent.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                Intent copy = Intent.CREATOR.createFromParcel(parcel);
                // Extras are read with the test's class loader, so any of the app's own Parcelable
                // types among them can be rebuilt.
                copy.setExtrasClassLoader(LocalJobsTest.class.getClassLoader());
                parcel.recycle();
                sent.add(copy);
                return null;
            }
        });
        return sent;
    }

    /** Rows of an XRecyclerView list, without its refresh header and load-more footer. */
    private static int items(RecyclerView list) {
        // XRecyclerView counts its header and footer as adapter items, so 5 rows show as a count
        // of 7.
        return list.getAdapter().getItemCount() - 2;
    }

    private static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        collect(root, id, found, null);
        return found;
    }

    /**
     * Finds the TextView with this id and exact text, then returns the direct child of list that
     * holds it.
     */
    private static View rowOf(View list, int id, String text) {
        List<View> views = new ArrayList<>();
        collect(list, id, new ArrayList<>(), views);
        for (View view : views) {
            if (((TextView) view).getText().toString().equals(text)) {
                while (view.getParent() != list) {
                    view = (View) view.getParent();
                }
                return view;
            }
        }
        // No TextView with the id has this text.
        throw new AssertionError("no row " + text);
    }

    private static void collect(View view, int id, List<String> texts, List<View> views) {
        // Walks depth-first in child order, so texts come back in layout order, which the order
        // assertions above rely on.
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
            if (views != null) {
                views.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts, views);
            }
        }
    }

    /** Puts a QR code of the text before the camera stand-in and opens the scanner until it moves on. */
    private CaptureActivity scan(String text) throws Exception {
        // A 300 by 300 QR code with a UTF-8 character-set hint, so non-ASCII text decodes back
        // unchanged.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                // Set modules become black pixels and the rest white.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        File file = folder.newFile();
        ImageIO.write(image, "png", file);
        // CameraManager is pointed at the PNG through the system property, which clearSettings
        // removes afterwards.
        System.setProperty(CameraManager.IMAGE_PROPERTY, file.getPath());
        CaptureActivity capture = App.launch(CaptureActivity.class, CaptureActivity.newIntent(context()));
        TextView status = capture.findViewById(R.id.status_text_view);
        // Waits for either outcome, then requires the finishing one, using the status text as the
        // failure message.
        App.waitFor(() -> capture.isFinishing() || status.getText().toString().equals("未识别到二维码"));
        assertTrue(status.getText().toString(), capture.isFinishing());
        return capture;
    }

    private JsonObject get(String path) throws Exception {
        // Requests app.server directly over HttpURLConnection, outside the app, and parses the
        // reply as a JSON object.
        HttpURLConnection connection = (HttpURLConnection) new URL(app.server.url() + path).openConnection();
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    private static Dialog advert() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Among the dialogs shown so far, the advert is the one still showing that contains
            // imgView.
            if (dialog.isShowing() && dialog.findViewById(R.id.imgView) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** A JPush broadcast as the push service sends it to the app. */
    private static Intent push(String action, String extra) {
        // Both the category and the package are set to the app's package name, the shape the
        // manifest query in the last test also resolves.
        Intent intent = new Intent(action).addCategory(context().getPackageName()).setPackage(context().getPackageName());
        if (extra != null) {
            intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        }
        return intent;
    }
}
