/*
 * Robolectric tests that drive the shop screens (home tab, category tab, brands, search lists,
 * product page, shop page) against the server held by the App rule. Each test launches an activity
 * and waits until server replies fill its lists. It then taps items or raw-touches views and
 * checks started intents, toasts, session values or records in app.server.store. UserSession is a
 * shared singleton, so it is cleared around every test; tests that need an account call logIn
 * first. The helpers below walk view trees by id or by exact text. The tall 360x2400dp screen lets
 * RecyclerViews lay out more rows as real child views, which these helpers need because they only
 * see views that are shown.
 */
package com.example.nagoya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.nagoya.App;
import com.example.nagoya.R;
import com.example.nagoya.bean.CartListResult;
import com.example.nagoya.bean.LoginResult;
import com.example.nagoya.stubserver.Store;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.view.IndexSideBar;
import com.example.nagoya.view.MarqueeView;
import com.jude.rollviewpager.RollPagerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home tab, category tab and brands, search, product page, shop page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ShopJobsTest {

    /**
     * The rule's server store is what tests read after UI actions, through byId, where and first,
     * to confirm that a tap really changed server data.
     */
    @Rule
    public App app = new App();

    /**
     * Runs both before and after each test, so every test starts as a guest and leaves no session
     * behind for the next one.
     */
    @Before
    @After
    public void guest() {
        UserSession.GETINSTANCE.clearData();
    }

    /** Logs in through the app's LoginApi and keeps the session as SplashActivity does. */
    private static void logIn() {
        // toBlocking().first() waits on the test thread for the login reply. This is the same
        // account and password that ApiClientTest shows the server accepts.
        LoginResult.DataBean data = ApiClient.create(ApiUrls.LoginApi.class)
                .login("13800000000", "123456", "", "").toBlocking().first().getData();
        // The JSESSIONID becomes the session that later ApiClient.create(..., session) calls
        // carry, as the cart query in productPageFollowsAddsToCartAndBuysNow does.
        UserSession.GETINSTANCE.setSession(data.getJSESSIONID());
        UserSession.GETINSTANCE.setRegionId(data.getRegionId());
        UserSession.GETINSTANCE.setRegionName(data.getRegionName());
        UserSession.GETINSTANCE.setLogin(true);
    }

    private static MainActivity main() {
        // Built from MainActivity's own newIntent with the application context, so every test
        // starts the home screen the same way.
        return App.launch(MainActivity.class, MainActivity.newIntent(RuntimeEnvironment.getApplication()));
    }

    /** The TextViews with this id under root, in layout order. */
    private static List<String> texts(View root, int id) {
        // The result keeps depth-first pre-order, which is child-index order. A TextView whose
        // text is empty still adds an empty string.
        List<String> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        // isShown is false for a view, or any ancestor of it, that is not visible or not attached.
        // Rows in hidden tabs or pages are therefore left out of the result.
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static View withText(View view, String text) {
        // Needs an exact match of the whole text, so a label such as "有图 1" must be given with its
        // count. Returns the first match depth-first, or null when none is shown.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list item (the child of a RecyclerView) that shows this text. */
    private static void tapItem(View root, String text) {
        // The text must sit inside a RecyclerView item. Otherwise the climb passes the root and
        // the cast to View fails.
        View view = withText(root, text);
        assertNotNull("no " + text, view);
        // Clicks go to the item's root (the RecyclerView's direct child), because that is where
        // item click listeners are set, not on the inner TextView.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Lets the click's posted work and any reply it triggers run before the caller checks the
        // result.
        App.idleFor(50);
    }

    /** A single tap (after the double-tap timeout of any earlier one). */
    private static void tap(View view) {
        // 400 ms is longer than Android's 300 ms double-tap timeout, so two calls in a row are
        // never read as one double tap.
        App.idleFor(400);
        long now = SystemClock.uptimeMillis();
        // A DOWN at (10, 10) and an UP 10 ms later with the same downTime make a short tap inside
        // the view. These raw events go through the view's own touch handling, which performClick
        // would skip.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        App.idleFor(50);
    }

    private static String itemId(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        // When nothing was started it gives null, and the next line throws NullPointerException
        // instead of failing the assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ProductInfoActivtiy.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("item_id");
    }

    private static int count(RecyclerView list) {
        // Gives -1 before an adapter is set, so waits on "> 0" or "== n" stay false until a reply
        // has arrived, and "not loaded yet" is kept apart from "loaded but empty".
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void homeTabShowsServerContentAndOpensEachEntry() {
        MainActivity main = main();
        RecyclerView today = main.findViewById(R.id.today_recommend_recycler_view);
        RecyclerView seeds = main.findViewById(R.id.crop_seed_recycler_view);
        RecyclerView shops = main.findViewById(R.id.recommend_brand_recycler_view);
        RecyclerView classify = main.findViewById(R.id.classify_recycler_view);
        MarqueeView news = main.findViewById(R.id.marquee_view);
        // Waits for all four lists and the news marquee, because each one is filled by its own
        // server reply and they can arrive in any order.
        App.waitFor(() -> count(today) > 0 && count(seeds) > 0 && count(shops) > 0 && count(classify) > 0
                && news.getChildCount() > 0);
        // today: the four best sellers marked for the home page; seeds: the rest, by sales
        assertEquals(4, count(today));
        assertEquals("植保宁10%吡虫啉可湿性粉剂", texts(today, R.id.text_view).get(0));
        // Seven seeds plus the four in today make eleven products split between the two lists.
        assertEquals(7, count(seeds));
        assertEquals(3, count(shops));
        assertEquals(8, count(classify));
        assertEquals(5, news.getChildCount());
        RollPagerView banner = main.findViewById(R.id.top_view_pager);
        // The RollPagerView's first child is its ViewPager. Tapping before the adapter is set
        // would find no page to open.
        App.waitFor(() -> ((ViewPager) banner.getChildAt(0)).getAdapter() != null);

        tapItem(today, "植保宁10%吡虫啉可湿性粉剂");
        // itemId also checks that the started activity is the product page.
        assertEquals("109", itemId(main));
        // getChildAt only sees rows already laid out, so the test waits for all three shop cards
        // before taking index 1.
        App.waitFor(() -> shops.getChildCount() == 3);
        shops.getChildAt(1).performClick();
        Intent shop = shadowOf(main).getNextStartedActivity();
        // The second card (index 1) carries company id "2".
        assertEquals("2", shop.getStringExtra(ShopDetailInfoActivity.EXTRA_COMPANY_ID));
        tapItem(classify, "肥料");
        // The category tap starts the product list for that category; three products are expected
        // there.
        SearchProductListActivity list = App.next(main, SearchProductListActivity.class);
        RecyclerView goods = list.findViewById(R.id.recycler_view);
        App.waitFor(() -> texts(goods, R.id.title_text_view).size() == 3);
        // the first top banner ad ("2,102") opens its product and the click is counted
        tap(banner);
        assertEquals("102", itemId(main));
        // The click count lives in the server store, so the test waits until the click request has
        // reached it instead of asserting at once.
        App.waitFor(() -> Store.num(app.server.store.byId("ads", "1"), "clicks") == 1);
    }

    @Test
    public void chosenRegionComesBackToTheHomeTab() {
        MainActivity main = main();
        // Started for a result with request code 10, so the picker's reply can later be handed
        // back to main.
        main.startActivityForResult(SelectedAddressActivity.createIntent(main), 10);
        SelectedAddressActivity picker = App.next(main, SelectedAddressActivity.class);
        RecyclerView regions = picker.findViewById(R.id.region_recycler_view);
        App.waitFor(() -> texts(regions, R.id.name_text_view).contains("河北省"));
        // Tapping a province swaps the list for its cities and puts the province name in the
        // title, which the next two lines check.
        tapItem(regions, "河北省");
        App.waitFor(() -> texts(regions, R.id.name_text_view).contains("保定市"));
        assertEquals("河北省", ((TextView) picker.findViewById(R.id.title_text_view)).getText().toString());
        // Picking a city finishes the picker at once with a result intent.
        tapItem(regions, "保定市");
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("307", result.getStringExtra("baiducode"));
        // Robolectric does not deliver results by itself. receiveResult pairs the picker's result
        // with the intent main started for it and calls main's onActivityResult.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, result);
        App.waitFor(() -> "保定市".equals(UserSession.GETINSTANCE.getRegionName()));
        // The stored region id is "22" while the picker returned "307", so main derives the id
        // rather than copying the extra.
        assertEquals("22", UserSession.GETINSTANCE.getRegionId());
        assertEquals("保定市", ((TextView) main.findViewById(R.id.address_text_view)).getText().toString());
    }

    @Test
    public void categoryTabDrivesSecondLevelListsAndBrands() {
        MainActivity main = main();
        // Switching to the category tab starts the first-level load; the assertions below need it.
        main.findViewById(R.id.category_radio_button).performClick();
        View pager = main.findViewById(R.id.category_view_pager);
        // The first-level RecyclerView sits in the pager's parent, beside the pager, so it is
        // found from there.
        View page = (View) pager.getParent();
        RecyclerView first = page.findViewById(R.id.recycler_view);
        // Eight first-level categories load, and the pager shows the subcategories of the first
        // one (the seeds), such as 玉米种子.
        App.waitFor(() -> count(first) == 8 && texts(pager, R.id.text_view).contains("玉米种子"));
        assertTrue(texts(pager, R.id.text_view).containsAll(Arrays.asList("小麦种子", "蔬菜种子")));
        // Tapping a first-level category moves the pager to that category's page; 肥料 is page 1.
        tapItem(first, "肥料");
        App.waitFor(() -> texts(pager, R.id.text_view).contains("复合肥"));
        assertEquals(1, ((ViewPager) pager).getCurrentItem());
        assertTrue(texts(pager, R.id.text_view).containsAll(Arrays.asList("有机肥", "水溶肥")));
        // The subcategory text is inside a RecyclerView on the current page, so tapItem can climb
        // to its row from the pager.
        tapItem(pager, "水溶肥");
        SearchProductListActivity list = App.next(main, SearchProductListActivity.class);
        App.waitFor(() -> texts(list.findViewById(R.id.recycler_view), R.id.title_text_view)
                .equals(Arrays.asList("绿源大量元素水溶肥")));

        main.findViewById(R.id.brand_more_layout).performClick();
        BrandsActivity brands = App.next(main, BrandsActivity.class);
        ListView groups = brands.findViewById(R.id.brands_list_view);
        // The adapter counts one entry per letter group, so three groups mean brands under F, L
        // and Z.
        App.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("F", "L", "Z"), texts(groups, R.id.group_letter_text_view).subList(0, 3));
        IndexSideBar side = brands.findViewById(R.id.index_side_bar);
        long now = SystemClock.uptimeMillis();
        // Only a DOWN is sent. At y = height × 25.5 / 27, the touch is the middle of the 26th of
        // 27 equal bands, away from band edges, and the bar is expected to show "Z" for it.
        side.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, side.getHeight() * 25.5f / 27, 0));
        assertEquals("Z", ((TextView) brands.findViewById(R.id.select_letter_text_view)).getText().toString());
    }

    @Test
    public void seedBrandListPicksAnItemForTheCaller() {
        SeedBrandListActivity brands = App.launch(SeedBrandListActivity.class, SeedBrandListActivity.newIntent(
                RuntimeEnvironment.getApplication(), "玉米", "丰收", "1001"));
        RecyclerView list = brands.findViewById(R.id.recycler_view);
        App.waitFor(() -> texts(list, R.id.product_name_text_view).size() == 2);
        tapItem(list, "丰穗335玉米种子");
        assertTrue(brands.isFinishing());
        // brand_id is an int extra, unlike the string item ids elsewhere. A missing extra reads as
        // 0 and fails.
        assertEquals(103, shadowOf(brands).getResultIntent().getIntExtra("brand_id", 0));
    }

    @Test
    public void searchFindsGoodsAndTheListSortsByPrice() {
        SearchGoodsActivity search = App.launch(SearchGoodsActivity.class, new Intent());
        // With the box still empty the search only shows a toast.
        search.findViewById(R.id.search_text_view).performClick();
        assertEquals("请输入商品名称！", ShadowToast.getTextOfLatestToast());
        ((TextView) search.findViewById(R.id.search_edit_text)).setText(" 玉米 ");
        search.findViewById(R.id.search_text_view).performClick();
        RecyclerView found = search.findViewById(R.id.recycler_view);
        App.waitFor(() -> texts(found, R.id.name_text_view).size() == 2);
        // The order is checked too: 958 comes before 335.
        assertEquals(Arrays.asList("丰穗958玉米种子", "丰穗335玉米种子"), texts(found, R.id.name_text_view));
        tapItem(found, "丰穗335玉米种子");
        assertEquals("103", itemId(search));

        SearchProductListActivity list = App.launch(SearchProductListActivity.class,
                SearchProductListActivity.newIntent(RuntimeEnvironment.getApplication(), "11"));
        RecyclerView goods = list.findViewById(R.id.recycler_view);
        App.waitFor(() -> texts(goods, R.id.title_text_view).size() == 4);
        assertEquals("金麦22小麦种子", texts(goods, R.id.title_text_view).get(0));
        // The title's parent is the row that also holds the price and the 起 label.
        View first = (View) withText(goods, "金麦22小麦种子").getParent();
        View price = first.findViewById(R.id.price_text_view);
        View from = first.findViewById(R.id.small_text_view);
        assertEquals(price.getBottom(), from.getBottom()); // 起 follows its price on its line
        // The label starts exactly where the price ends, with no gap.
        assertEquals(price.getRight(), from.getLeft());
        // Each tap on the price header flips the sort. The two taps put different products first,
        // so the second tap reverses the first.
        list.findViewById(R.id.price_layout).performClick();
        App.waitFor(() -> texts(goods, R.id.title_text_view).indexOf("丰穗958玉米种子") == 0);
        list.findViewById(R.id.price_layout).performClick();
        App.waitFor(() -> texts(goods, R.id.title_text_view).indexOf("丰穗335玉米种子") == 0);
    }

    @Test
    public void searchListWillNotCartGoodsNotSoldInTheRegion() {
        // the sprayer is sold in 河北省 and 山东省; the user is in 海淀区, 北京市
        logIn();
        SearchProductListActivity list = App.launch(SearchProductListActivity.class,
                SearchProductListActivity.newIntent(RuntimeEnvironment.getApplication(), "16"));
        RecyclerView goods = list.findViewById(R.id.recycler_view);
        App.waitFor(() -> texts(goods, R.id.title_text_view).equals(Arrays.asList("田园16L背负式电动喷雾器")));
        // findViewById returns the first match, which is the cart button of the only row.
        goods.findViewById(R.id.gou_wu_che).performClick();
        App.waitFor(() -> "该商品不在本地区销售".equals(ShadowToast.getTextOfLatestToast()));
        // The message is also drawn as a shown TextView in the window, not only as a toast.
        assertNotNull(withText(list.getWindow().getDecorView(), "该商品不在本地区销售"));
        // Checked in the store directly: no cart record's JSON contains "1121".
        assertEquals(0, app.server.store.where("carts", c -> c.toString().contains("1121")).size());
    }

    @Test
    public void productPageFollowsAddsToCartAndBuysNow() {
        logIn();
        ProductInfoActivtiy product = App.launch(ProductInfoActivtiy.class,
                ProductInfoActivtiy.createIntent(RuntimeEnvironment.getApplication(), "105"));
        TextView name = product.findViewById(R.id.product_name_text_view);
        App.waitFor(() -> "绿源45%硫酸钾复合肥".equals(name.getText().toString()));
        // The product's lowest price, followed by the 起 suffix.
        assertEquals("￥165.00起", ((TextView) product.findViewById(R.id.product_price_text_view)).getText().toString());
        View follow = product.findViewById(R.id.collect_text_view);
        assertFalse(follow.isSelected());
        App.touch(follow);
        App.waitFor(follow::isSelected);
        // The logged-in account appears in the followers array as "1", the same id the coupon
        // record below uses.
        assertTrue(app.server.store.byId("products", "105").getAsJsonArray("followers").toString().contains("\"1\""));

        product.findViewById(R.id.add_cart_text_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView price = dialog.findViewById(R.id.price_text_view);
        // The dialog opens on the price of the first choice and changes as another choice is
        // picked.
        App.waitFor(() -> "165.00".equals(price.getText().toString()));
        // The dialog's radio buttons carry their own ids; the one with id 1 is priced 198.00.
        dialog.findViewById(R.id.radio_group).findViewById(1).performClick();
        App.waitFor(() -> "198.00".equals(price.getText().toString()));
        App.touch(dialog.findViewById(R.id.add_car_text_view));
        App.waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast())); // the reply (the dialog closes at once)
        assertFalse(dialog.isShowing());
        // The cart is read back through the API with the same session, so this checks the server
        // side, not the dialog.
        CartListResult cart = ApiClient.create(ApiUrls.CartShowApi.class, UserSession.GETINSTANCE.getSession())
                .showCarts().toBlocking().first();
        assertTrue(new com.google.gson.Gson().toJson(cart).contains("1052"));

        product.findViewById(R.id.buy_now_text_view).performClick();
        // Buy now opens another dialog; its pay button starts the order page instead of calling
        // the cart.
        App.touch(ShadowDialog.getLatestDialog().findViewById(R.id.promptly_pay_text_view));
        Intent order = shadowOf(product).getNextStartedActivity();
        assertEquals(PlaceOrderActivity.class.getName(), order.getComponent().getClassName());
        // The product_details extra tells PlaceOrderActivity that the order came from a product
        // page.
        assertTrue(order.getBooleanExtra("product_details", false));
    }

    @Test
    public void productPicturesOpenTheViewerAndCommentTabsFilter() {
        ProductInfoActivtiy product = App.launch(ProductInfoActivtiy.class,
                ProductInfoActivtiy.createIntent(RuntimeEnvironment.getApplication(), "101"));
        ViewPager pictures = product.findViewById(R.id.slidedetails).findViewById(R.id.view_pager);
        App.waitFor(() -> pictures.getAdapter() != null);
        // The pager has four pages while the viewer counts three pictures, so one page is not a
        // picture.
        assertEquals(4, pictures.getAdapter().getCount());
        pictures.getChildAt(0).performClick();
        ProductInfoImagesActivity viewer = App.next(product, ProductInfoImagesActivity.class);
        assertEquals("1/3", ((TextView) viewer.findViewById(R.id.index_text_view)).getText().toString());

        product.switchToCommentsTab();
        RecyclerView comments = product.findViewById(R.id.comment_recycler_view_view);
        // The tab labels carry their counts, and withText needs the whole label, so the wait is on
        // "有图 1".
        App.waitFor(() -> withText(comments, "有图 1") != null);
        assertEquals("共4条评价", ((TextView) comments.findViewById(R.id.total_num_text_view)).getText().toString());
        assertEquals(4, texts(comments, R.id.user_comment_text_view).size());
        // The picture filter leaves one comment; the bad-review filter then removes the praising
        // one.
        withText(comments, "有图 1").performClick();
        App.waitFor(() -> texts(comments, R.id.user_comment_text_view).size() == 1);
        withText(comments, "差评 1").performClick();
        App.waitFor(() -> !texts(comments, R.id.comment_content_text_view).contains("出苗整齐，长势很好，明年还买。"));
    }

    @Test
    public void shopPageTabsFollowAndCouponClaim() {
        logIn();
        ShopDetailInfoActivity shop = App.launch(ShopDetailInfoActivity.class,
                ShopDetailInfoActivity.createIntent(RuntimeEnvironment.getApplication(), "1"));
        TextView name = shop.findViewById(R.id.shop_name_text_view);
        App.waitFor(() -> "丰收种业旗舰店".equals(name.getText().toString()));
        assertEquals("粉丝数：1人", ((TextView) shop.findViewById(R.id.fan_num_text_view)).getText().toString());
        View follow = shop.findViewById(R.id.follow_text_view);
        // The logged-in account already follows shop 1 in the store, so the button starts selected
        // and the touch unfollows.
        assertTrue(follow.isSelected());
        App.touch(follow);
        App.waitFor(() -> !follow.isSelected());
        // Unfollowing removes the account from the shop's followers, leaving an empty array.
        assertEquals("[]", app.server.store.byId("shops", "1").getAsJsonArray("followers").toString());

        RecyclerView coupons = shop.findViewById(R.id.coupon_recycler_view);
        App.waitFor(() -> count(coupons) == 2);
        tapItem(coupons, "10.00");
        App.waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // The claim is stored with accountId "1" and couponId "1".
        assertNotNull(app.server.store.first("myCoupons", m -> "1".equals(Store.str(m, "accountId"))
                && "1".equals(Store.str(m, "couponId"))));
        // A second tap on the same coupon is refused by the server, and no second claim is
        // expected.
        tapItem(coupons, "10.00");
        App.waitFor(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));

        ViewPager tabs = shop.findViewById(R.id.view_pager);
        RecyclerView all = shop.findViewById(R.id.shop_all_recycler_view);
        App.waitFor(() -> texts(all, R.id.name_text_view).size() == 4);
        // false skips the scroll animation. Tab pages are created lazily, so recycler_view is null
        // until page 2 exists, hence the null check.
        tabs.setCurrentItem(2, false);
        App.waitFor(() -> shop.findViewById(R.id.recycler_view) != null
                && texts(shop.findViewById(R.id.recycler_view), R.id.name_text_view).equals(Arrays.asList("金麦22小麦种子")));
        tabs.setCurrentItem(4, false);
        // Page 4 holds a web view and an image view; the wait ends once both exist.
        App.waitFor(() -> shop.findViewById(R.id.web_view) != null && shop.findViewById(R.id.img_view) != null);
    }

    @Test
    public void guestsAreSentToLoginAndTheSkuDialogRefusesWrongCounts() {
        ProductInfoActivtiy product = App.launch(ProductInfoActivtiy.class,
                ProductInfoActivtiy.createIntent(RuntimeEnvironment.getApplication(), "108"));
        App.waitFor(() -> ((TextView) product.findViewById(R.id.product_name_text_view)).getText().length() > 0);
        // As a guest, add-to-cart, follow-product and follow-shop each start LoginActivity instead
        // of acting.
        product.findViewById(R.id.add_cart_text_view).performClick();
        App.next(product, LoginActivity.class);
        product.findViewById(R.id.collect_text_view).performClick();
        App.next(product, LoginActivity.class);
        ShopDetailInfoActivity shop = App.launch(ShopDetailInfoActivity.class,
                ShopDetailInfoActivity.createIntent(RuntimeEnvironment.getApplication(), "2"));
        App.waitFor(() -> "绿源肥业旗舰店".equals(((TextView) shop.findViewById(R.id.shop_name_text_view)).getText().toString()));
        shop.findViewById(R.id.follow_text_view).performClick();
        App.next(shop, LoginActivity.class);

        // Logging in while the same product activity is still open works because its buttons read
        // UserSession each time they are tapped.
        logIn();
        product.findViewById(R.id.add_cart_text_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView count = dialog.findViewById(R.id.count_text_view);
        // The count starts at 2, the product's minimum order, once the dialog has loaded its data.
        App.waitFor(() -> "2".equals(count.getText().toString()));
        count.setText("1");
        App.touch(dialog.findViewById(R.id.add_car_text_view));
        // Checked without waiting, so the minimum-order rule is applied inside the dialog before
        // any request.
        assertEquals("请按最小起订量购买", ShadowToast.getTextOfLatestToast());
        count.setText("");
        // An empty count is refused for buy-now too, and the dialog stays open.
        App.touch(dialog.findViewById(R.id.promptly_pay_text_view));
        assertEquals("请设置商品数量", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Neither refusal reached the cart: no record's JSON contains "1081".
        assertEquals(0, app.server.store.where("carts", c -> c.toString().contains("1081")).size());
    }

    @Test
    public void unknownProductShowsTheServerMessageAndAdvertLinksOpenTheirTargets() {
        ProductInfoActivtiy product = App.launch(ProductInfoActivtiy.class,
                ProductInfoActivtiy.createIntent(RuntimeEnvironment.getApplication(), "999"));
        // For id "999" the server's own message is shown in the window.
        App.waitFor(() -> withText(product.getWindow().getDecorView(), "记录不存在") != null);

        // the home advert links: "1,3" opens shop 3, "2,112" product 112
        MainActivity main = main();
        RollPagerView adverts = main.findViewById(R.id.advertisement_view_pager);
        ViewPager pages = (ViewPager) adverts.getChildAt(0);
        App.waitFor(() -> pages.getAdapter() != null);
        // Drops earlier starts, so the next lookup sees only the intent this tap started.
        shadowOf(main).clearNextStartedActivities();
        tap(adverts);
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals("3", shop.getStringExtra(ShopDetailInfoActivity.EXTRA_COMPANY_ID));
        // false moves to the next advert page at once, so the second tap hits its link.
        pages.setCurrentItem(pages.getCurrentItem() + 1, false);
        shadowOf(main).clearNextStartedActivities();
        tap(adverts);
        assertEquals("112", itemId(main));
    }
}
