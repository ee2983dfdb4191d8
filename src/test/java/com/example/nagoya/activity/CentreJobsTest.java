/*
 * Robolectric tests that drive the personal-centre screens against the App rule's in-memory
 * server. Each test signs in through the real login screen, taps or launches its way to a screen,
 * and waits for that screen's list, toast or finish. It then checks both what the views show and
 * what the server's store now holds. Store tables are seeded or edited before the first screen
 * starts, because the screens load their data as they open. The list helpers assume XRecyclerView
 * layouts, so adapter positions are shifted by one header and item counts include a header and a
 * footer.
 */
package com.example.nagoya.activity;

import static com.example.nagoya.App.text;
import static com.example.nagoya.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.nagoya.App;
import com.example.nagoya.R;
import com.example.nagoya.utils.UserSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal centre's points, follows, coupons, messages, service chat, enquiry and feedback. */
@RunWith(RobolectricTestRunner.class)
public class CentreJobsTest {

    /**
     * JUnit builds a new test instance for each method, so every test gets its own App rule; its
     * server's store is both what the screens read and write and what the assertions inspect.
     */
    @Rule
    public App app = new App();

    /** Logs in as the known account through the login screen and opens the personal centre tab. */
    private MainActivity centre() {
        LoginActivity login = login();
        MainActivity main = App.next(login, MainActivity.class);
        // The tab fills the points balance asynchronously, so waiting for the known balance of 130
        // makes sure the tab has its data before a test taps one of its entries.
        main.findViewById(R.id.mine_radio_button).performClick();
        TextView points = main.findViewById(R.id.collect_jifen_text_view);
        App.waitFor(() -> "130".equals(points.getText().toString()));
        return main;
    }

    private LoginActivity login() {
        // The stored enquiries and feedback checked below carry accountId 1, the account this
        // phone signs in as.
        LoginActivity login = App.logIn("13800000000", "123456");
        // Waiting for the login screen to finish makes sure the session is in place before any
        // screen that needs it is launched.
        App.waitFor(login::isFinishing);
        return login;
    }

    /** Taps a personal-centre entry and opens the screen it starts. */
    private static <T extends Activity> T open(Activity from, int entry, Class<T> type) {
        // The tap must come first: App.next then takes the screen that this tap started from the
        // caller.
        from.findViewById(entry).performClick();
        return App.next(from, type);
    }

    /** Rows of the screen's own adapter (XRecyclerView adds a refresh header and a load-more footer). */
    private static int rows(RecyclerView list) {
        // -1 means no adapter is set yet, which lets waits tell "not loaded" apart from "loaded
        // but empty". For example, 10 records give 12 adapter items and 10 rows.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount() - 2;
    }

    /** The row's view for the adapter's item at this position (after the header), laid out. */
    private static View row(RecyclerView list, int position) {
        // Slot 0 is the refresh header, so row n is at adapter position n + 1. Scrolling first
        // binds a holder for rows that are off screen, and the short idle lets layout run before
        // the holder is looked up.
        list.scrollToPosition(position + 1);
        App.idleFor(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position + 1);
        assertNotNull("row " + position + " not shown", holder);
        return holder.itemView;
    }

    /** The row whose view with this id shows this text. */
    private static View rowWith(RecyclerView list, int id, String shown) {
        // Scans the rows in order and returns the first match; a fresh row() call lays out the
        // matching view again for the caller. It fails the test when no row shows the text.
        for (int i = 0; i < rows(list); i++) {
            if (shown.equals(text(row(list, i), id))) {
                return row(list, i);
            }
        }
        throw new AssertionError("no row shows " + shown);
    }

    /** Scrolls to the list's end and lets it settle, as a user does, which asks for the next page. */
    private static void scrollToEnd(RecyclerView list) {
        // The last adapter item is the load-more footer. Calling onScrollStateChanged with IDLE
        // directly fires the end-of-list check that a finished scroll would.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        App.idleFor(50);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * Takes alternating field names and string values, so an odd count throws on the last name.
     * Tests add numeric fields to the returned object afterwards.
     */
    private JsonObject record(String table, String... fields) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            o.addProperty(fields[i], fields[i + 1]);
        }
        return app.server.store.add(table, o);
    }

    @Test
    public void pointsHistoryShowsTheBalanceAndPagesOn() {
        for (int i = 1; i <= 9; i++) {
            // The single-digit day keeps the timestamp's "yyyy-MM-dd HH:mm:ss" shape only because
            // i stays below 10.
            JsonObject p = record("points", "accountId", "1", "times", "2023-01-0" + i + " 08:00:00");
            p.addProperty("points", i);
            p.addProperty("newPoints", i);
            p.addProperty("types", 1);
        }
        MainActivity main = centre();
        MeIntegralActivity points = open(main, R.id.collect_jifen_layout, MeIntegralActivity.class);
        RecyclerView list = points.findViewById(R.id.recycler_view);
        // The test expects twelve point records in all, nine of them added here: the first page
        // shows 10, and the balance text is checked once that page has arrived.
        App.waitFor(() -> rows(list) == 10);
        assertEquals("130分", text(points.getWindow().getDecorView(), R.id.num_text_view));
        // Row 0 is the newest entry, so the history runs newest first. A gain shows with a plus
        // sign and the "gained" label; a spend shows with its minus sign and the "used" label.
        View newest = row(list, 0);
        assertEquals("+50", text(newest, R.id.integral_text_view));
        assertEquals("获得积分", text(newest, R.id.name_text_view));
        assertEquals("2024-04-02 09:12:00", text(newest, R.id.date_text_view));
        assertEquals("-20", text(row(list, 1), R.id.integral_text_view));
        assertEquals("使用积分", text(row(list, 1), R.id.name_text_view));

        // The next page must be appended, not swapped in: the list reaches 12 rows and the oldest
        // added record comes last.
        scrollToEnd(list);
        App.waitFor(() -> rows(list) == 12);
        assertEquals("2023-01-01 08:00:00", text(row(list, 11), R.id.date_text_view));
    }

    @Test
    public void followedProductsPageAndOpenAProduct() {
        // Makes account 1 a follower of every product except 101, which is the product row 0 opens
        // below. The centre then counts 12 followed products, listed as a page of 10 and then 2.
        for (JsonObject p : app.server.store.where("products", p -> !"101".equals(p.get("id").getAsString()))) {
            p.getAsJsonArray("followers").add("1");
        }
        MainActivity main = centre();
        // The count on the centre tab is read from the store when the tab loads, so the follows
        // must be seeded before centre() runs.
        assertEquals("12", text(main.getWindow().getDecorView(), R.id.collect_product_text_view));
        CollectProductActivity products = open(main, R.id.collect_product_layout, CollectProductActivity.class);
        RecyclerView list = products.findViewById(R.id.recycler_view);
        App.waitFor(() -> rows(list) == 10);
        View first = row(list, 0);
        assertEquals("丰穗958玉米种子", text(first, R.id.title_text_view));
        // The empty layout stays hidden as long as the first page has rows.
        assertEquals(View.GONE, products.findViewById(R.id.empty_layout).getVisibility());
        scrollToEnd(list);
        App.waitFor(() -> rows(list) == 12);

        // Row 0 opens the product detail screen and passes the item id as a string under
        // "item_id".
        row(list, 0).performClick();
        Intent product = shadowOf(products).getNextStartedActivity();
        assertEquals(ProductInfoActivtiy.class.getName(), product.getComponent().getClassName());
        assertEquals("101", product.getStringExtra("item_id"));
    }

    @Test
    public void followedShopsOpenTheShopAndBrowseRecordOpens() {
        MainActivity main = centre();
        CollectShopActivity shops = open(main, R.id.collect_shop_layout, CollectShopActivity.class);
        RecyclerView list = shops.findViewById(R.id.recycler_view);
        // Exactly one followed shop is seeded for account 1.
        App.waitFor(() -> rows(list) == 1);
        View shop = row(list, 0);
        assertEquals("丰收种业旗舰店", text(shop, R.id.title_text_view));
        shop.performClick();
        Intent detail = shadowOf(shops).getNextStartedActivity();
        assertEquals(ShopDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The shop screen gets the company id under its own extra key, here "1".
        assertEquals("1", detail.getStringExtra(ShopDetailInfoActivity.EXTRA_COMPANY_ID));

        // The browse record screen is started on its own rather than from the centre; the test
        // only checks that it does not finish itself on start.
        BrowseRecordActivity record = App.launch(BrowseRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowseRecordActivity.class));
        assertFalse(record.isFinishing());
    }

    @Test
    public void nothingFollowedShowsTheEmptyView() {
        // Empties every follower list in both tables so that account 1 follows nothing at all.
        for (String table : new String[]{"products", "shops"}) {
            for (JsonObject o : app.server.store.where(table, o -> true)) {
                o.add("followers", new JsonArray());
            }
        }
        MainActivity main = centre();
        CollectShopActivity shops = open(main, R.id.collect_shop_layout, CollectShopActivity.class);
        // Waiting for 0 rather than -1 means the adapter is set and the first load came back
        // empty, which swaps the list for the empty layout.
        App.waitFor(() -> rows(shops.findViewById(R.id.recycler_view)) == 0);
        assertEquals(View.VISIBLE, shops.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, shops.findViewById(R.id.recycler_view).getVisibility());
        // The product list is launched directly with the main screen as context, skipping the
        // centre's entry.
        CollectProductActivity products = App.launch(CollectProductActivity.class,
                new Intent(main, CollectProductActivity.class));
        App.waitFor(() -> rows(products.findViewById(R.id.recycler_view)) == 0);
        assertEquals(View.VISIBLE, products.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void myCouponsByUseStatusThenAReceivedCouponShowsAmongThem() {
        MainActivity main = centre();
        // The my-coupons entry sits under the service_center_layout id.
        MyCouponsActivity mine = open(main, R.id.service_center_layout, MyCouponsActivity.class);
        RecyclerView list = mine.findViewById(R.id.coupon_recycler_view);
        // Rows come in this order: the unused coupon with no status label, then the used one, then
        // the expired one.
        App.waitFor(() -> rows(list) == 3);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.status_text_view).getVisibility());
        assertEquals("店铺券 | 植保农药专营店", text(row(list, 0), R.id.shop_name_text_view));
        assertEquals("【不限使用】", text(row(list, 0), R.id.pre_price_text_view));
        assertEquals("已使用", text(row(list, 1), R.id.status_text_view));
        assertEquals("已过期", text(row(list, 2), R.id.status_text_view));

        // Getting coupons starts the local offers screen for a result. The request intent is kept
        // so that the reply can later be matched to it.
        mine.findViewById(R.id.obtain_coupon_text_view).performClick();
        Intent asked = shadowOf(mine).peekNextStartedActivityForResult().intent;
        LocalCouponsActivity local = App.next(mine, LocalCouponsActivity.class);
        RecyclerView offers = local.findViewById(R.id.coupon_recycler_view);
        App.waitFor(() -> rows(offers) == 3);
        // Offers are found by the text they show rather than by position, so the test does not
        // depend on their order.
        View offer = rowWith(offers, R.id.date_text_view, "领取后15天内有效");
        assertEquals("海淀农资服务站", text(offer, R.id.shop_name_text_view));
        // One tap claims the offer: a toast confirms it and a myCoupons record with coupon id 5 is
        // stored.
        offer.performClick();
        App.waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(app.server.store.first("myCoupons", m -> "5".equals(m.get("couponId").getAsString())));

        // Finishing does not send a result back in Robolectric, so the reply is delivered by hand.
        // Even RESULT_CANCELED makes the coupon list reload, and the newly claimed coupon then
        // heads the list.
        local.finish();
        shadowOf(mine).receiveResult(asked, Activity.RESULT_CANCELED, null);
        App.waitFor(() -> rows(list) == 4);
        assertEquals("店铺券 | 海淀农资服务站", text(row(list, 0), R.id.shop_name_text_view));
    }

    @Test
    public void aCouponIsReceivedOnlyOnce() {
        // The offers screen is launched right after signing in, without going through the centre.
        login();
        LocalCouponsActivity local = App.launch(LocalCouponsActivity.class,
                LocalCouponsActivity.newIntent(RuntimeEnvironment.getApplication()));
        RecyclerView offers = local.findViewById(R.id.coupon_recycler_view);
        App.waitFor(() -> rows(offers) == 3);
        // Account 1 already holds coupon 7 from this shop, so the claim is refused.
        rowWith(offers, R.id.shop_name_text_view, "正定农资连锁店").performClick();
        App.waitFor(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one record for coupon 7 shows that the refusal stored nothing new.
        assertEquals(1, app.server.store.where("myCoupons", m -> "7".equals(m.get("couponId").getAsString())).size());
    }

    @Test
    public void anEndedSessionIsToldToLogInAgain() {
        login();
        // Overwriting the session token after login makes the server reject the next request, and
        // the screen answers that with a log-in toast.
        UserSession.GETINSTANCE.setSession("ended");
        MeIntegralActivity points = App.launch(MeIntegralActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeIntegralActivity.class));
        App.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // The list still has no adapter (-1) and the balance text stays empty, so a rejected load
        // leaves the screen unfilled.
        assertEquals(-1, rows(points.findViewById(R.id.recycler_view)));
        assertEquals("", text(points.getWindow().getDecorView(), R.id.num_text_view));
    }

    @Test
    public void systemMessagesPageAndOpenTheirDetail() {
        // Nine type-0 system messages with status 1 are added for account 1, so the list needs a
        // second page: 10 rows, then 11.
        for (int i = 1; i <= 9; i++) {
            JsonObject m = record("messages", "accountId", "1", "title", "通知" + i, "times", "2023-05-0" + i + " 08:00:00",
                    "companySenderName", "系统消息");
            m.addProperty("type", 0);
            m.addProperty("status", 1);
        }
        MainActivity main = centre();
        MessageCenterActivity centre = open(main, R.id.message_center_layout, MessageCenterActivity.class);
        MessageActivity system = open(centre, R.id.system_layout, MessageActivity.class);
        // The system entry passes message type 0 to the shared message screen.
        assertEquals(0, system.getIntent().getIntExtra(MessageActivity.EXTRA_ID, -1));
        RecyclerView list = system.findViewById(R.id.recycler_view);
        App.waitFor(() -> rows(list) == 10);
        View newest = row(list, 0);
        // Row 0 is a seeded message, so it sorts above the nine added ones. A row shows the
        // message title in its content view and the sender name in its title view.
        assertEquals("积分到账通知", text(newest, R.id.message_content_text_view));
        assertEquals("系统消息", text(newest, R.id.message_title_text_view));
        scrollToEnd(list);
        App.waitFor(() -> rows(list) == 11);

        // Opening a message passes its id (2). Once the detail has loaded, the store holds status
        // 2 for that message.
        row(list, 0).performClick();
        MessageCenterSystemDetailActivity detail = App.next(system, MessageCenterSystemDetailActivity.class);
        assertEquals(2, detail.getIntent().getIntExtra(MessageCenterSystemDetailActivity.EXTRA_ID, 0));
        TextView content = detail.findViewById(R.id.content_text_view);
        App.waitFor(() -> content.getText().length() > 0);
        assertEquals("积分到账通知", text(detail.getWindow().getDecorView(), R.id.title_text_view));
        assertEquals("农资商城 积分中心", text(detail.getWindow().getDecorView(), R.id.name_text_view));
        assertEquals(2, app.server.store.byId("messages", "2").get("status").getAsInt());
    }

    @Test
    public void serviceMessagesOpenTheQuestionAndALongPressDeletes() {
        login();
        // Type 1 lists service messages, each of which points at a question; one is seeded.
        MessageActivity service = App.launch(MessageActivity.class,
                MessageActivity.newIntent(RuntimeEnvironment.getApplication(), 1));
        RecyclerView list = service.findViewById(R.id.recycler_view);
        App.waitFor(() -> rows(list) == 1);
        // A service message opens the question detail and passes the question id as an int.
        row(list, 0).performClick();
        Intent question = shadowOf(service).getNextStartedActivity();
        assertEquals(MyIssuedetailActivity.class.getName(), question.getComponent().getClassName());
        assertEquals(1, question.getIntExtra(MyIssuedetailActivity.EXTRA_ID, 0));

        // A long press asks for confirmation. The positive button deletes message 3 from the
        // store, and the empty layout shows in place of the list.
        row(list, 0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> rows(list) == 0);
        assertNull(app.server.store.byId("messages", "3"));
        assertEquals(View.VISIBLE, service.findViewById(R.id.line_layout_empty).getVisibility());
    }

    @Test
    public void customerServiceOpensItsChatPage() {
        MainActivity main = centre();
        CustomerServicesActivity chat = open(main, R.id.kefu_layout, CustomerServicesActivity.class);
        // When opened from the centre, the chat screen gets an empty SKU id rather than none.
        assertEquals("", chat.getIntent().getStringExtra(CustomerServicesActivity.EXTRA_SKU_ID));
        WebView web = chat.findViewById(R.id.web_view);
        // Only the start of the loaded page address is checked; the query string after it is left
        // unchecked.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://chat16.live800.com/live800/chatClient/chatbox.jsp?"));
    }

    @Test
    public void enquiryIsCheckedThenStored() {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnquiryActivity.class);
        // The screen reads the company id and product name from its intent, and the name is stored
        // as itemName.
        intent.putExtra("companyId", "1");
        intent.putExtra("name", "丰穗958玉米种子");
        EnquiryActivity enquiry = App.launch(EnquiryActivity.class, intent);
        type(enquiry, R.id.input_phone_edit_text, "13800000000");
        // With only a phone entered, validation stops at the missing name and nothing reaches the
        // enquiries table.
        enquiry.findViewById(R.id.confirm_text_view).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.server.store.table("enquiries").size());

        type(enquiry, R.id.input_name_edit_text, "张三");
        type(enquiry, R.id.input_count_edit_text, "200");
        type(enquiry, R.id.input_price_edit_text, "45");
        type(enquiry, R.id.input_area_edit_text, "30");
        enquiry.findViewById(R.id.confirm_text_view).performClick();
        // A valid enquiry finishes the screen; the quantity is stored as the typed string.
        App.waitFor(enquiry::isFinishing);
        assertEquals("询价已提交", ShadowToast.getTextOfLatestToast());
        JsonObject stored = app.server.store.table("enquiries").get(0).getAsJsonObject();
        assertEquals("丰穗958玉米种子", stored.get("itemName").getAsString());
        assertEquals("张三", stored.get("name").getAsString());
        assertEquals("200", stored.get("qty").getAsString());
        // The accountId comes from the signed-in session, not from any field on the form.
        assertEquals("1", stored.get("accountId").getAsString());
    }

    @Test
    public void feedbackIsCheckedThenStored() {
        login();
        TeaseActivity tease = App.launch(TeaseActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeaseActivity.class));
        type(tease, R.id.claim_content_edit_text, "希望增加更多种子品种");
        // A seven-digit number fails the phone check before anything is stored.
        type(tease, R.id.number_edit_text, "1380000");
        tease.findViewById(R.id.sumbit_text_view).performClick();
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());

        type(tease, R.id.number_edit_text, "13800000000");
        tease.findViewById(R.id.sumbit_text_view).performClick();
        // Once the number is valid, the screen submits and finishes.
        App.waitFor(tease::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        JsonObject stored = app.server.store.table("feedback").get(0).getAsJsonObject();
        assertEquals("希望增加更多种子品种", stored.get("idea").getAsString());
        assertEquals("13800000000", stored.get("mob").getAsString());
        // The type is set by the screen rather than typed by the user, and it is stored as "4".
        assertEquals("4", stored.get("type").getAsString());
        assertEquals("1", stored.get("accountId").getAsString());
    }
}
