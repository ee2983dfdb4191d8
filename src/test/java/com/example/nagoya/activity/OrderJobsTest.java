/*
 * Drives the shopping screens end to end under Robolectric against the stub server that the App
 * rule holds. Every test logs in through the login screen, acts on views as a user would, and
 * waits with App.waitFor for replies. It then checks both what the screens show and what
 * app.server.store now holds. The store is also edited directly to set up cases such as an empty
 * cart or an off-sale product. Helpers at the end find bound rows of RecyclerViews, reach the
 * showing page of the order tabs' ViewPager, and hand a finished activity's result back to its
 * caller.
 */
package com.example.nagoya.activity;

import static com.example.nagoya.App.text;
import static com.example.nagoya.stubserver.Store.num;
import static com.example.nagoya.stubserver.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.nagoya.App;
import com.example.nagoya.R;
import com.example.nagoya.bean.CommentListResult;
import com.example.nagoya.bean.SaveOrderResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.UserSession;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Cart, placing an order, paying, orders by status, rating goods, shipping addresses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class OrderJobsTest {

    /**
     * The rule owns the stub server; tests both seed its store and assert against it, because the
     * app's requests read and write that store.
     */
    @Rule
    public App app = new App();

    /**
     * The application context is used only to build intents for the screens launched here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test so the next one starts logged out and without a loading dialog left
     * showing.
     */
    @After
    public void logOut() {
        UserSession.GETINSTANCE.clearData();
        LoadingDialog.dismiss();
    }

    @Test
    public void cartTabFollowsQuantitySelectionAndDelete() {
        // The intent login() returns launches the main screen already logged in; checking the cart
        // radio button switches it to the cart tab.
        MainActivity main = App.launch(MainActivity.class, login());
        ((RadioGroup) main.findViewById(R.id.radio_group)).check(R.id.cart_radio_button);
        RecyclerView shops = main.findViewById(R.id.cart_recycler_view);
        TextView sum = main.findViewById(R.id.sum_price_text_view);
        TextView submit = main.findViewById(R.id.submit_text_view);
        // The cart loads asynchronously, so three shop rows mean the first reply is bound. The
        // counts below show every line starts selected: 6 pieces totalling 514.
        App.waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getItemCount() == 3);
        assertEquals("丰收种业旗舰店", text(row(shops, 0), R.id.shop_title_text_view));
        assertEquals("￥514.00", sum.getText().toString());
        assertEquals("结算(6)", submit.getText().toString());

        // Each quantity change reloads the cart with a new adapter, so the old one is kept to tell
        // the reload apart from the first load.
        RecyclerView.Adapter loaded = shops.getAdapter();
        goods(shops, 0, 0).findViewById(R.id.add_image_view).performClick();
        // One more of the first goods turns 6 pieces into 7 and 514 into 634, so that line costs
        // 120 a piece; its stored quantity becomes 3.
        App.waitFor(() -> shops.getAdapter() != loaded && "结算(7)".equals(submit.getText().toString()));
        assertEquals(3, (int) num(cartLine("1011"), "qty"));
        assertEquals("￥634.00", sum.getText().toString());
        // Opens the quantity dialog; with its field emptied, pressing plus must be refused with a
        // toast instead of changing the line.
        goods(shops, 0, 0).findViewById(R.id.product_count_layout).performClick();
        Dialog quantity = ShadowDialog.getLatestDialog();
        ((EditText) quantity.findViewById(R.id.product_num_edit_text)).setText("");
        quantity.findViewById(R.id.add_image_view).performClick();
        assertEquals("商品数量不能为空", ShadowToast.getTextOfLatestToast());
        quantity.dismiss();

        // Unselecting the second goods of shop 0 turns 634 into 546 and 7 into 6, so that line is
        // one piece at 88.
        goods(shops, 0, 1).findViewById(R.id.product_check_image_view).performClick();
        assertEquals("￥546.00", sum.getText().toString());
        assertEquals("结算(6)", submit.getText().toString());
        // The first press of select-all selects everything again (back to 634); the second clears
        // every selection, so submitting only toasts.
        main.findViewById(R.id.check_all_layout).performClick();
        assertEquals("￥634.00", sum.getText().toString());
        main.findViewById(R.id.check_all_layout).performClick();
        assertEquals("结算(0)", submit.getText().toString());
        submit.performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

        App.idleFor(50);
        // Selecting shop 1 as a whole picks its 2 pieces; these are what the delete below removes,
        // sku 1071 among them.
        row(shops, 1).findViewById(R.id.all_check_image_view).performClick();
        assertEquals("结算(2)", submit.getText().toString());
        // The delete bar shows only in the management mode that the title toggles.
        assertEquals(View.GONE, main.findViewById(R.id.line_layout_delete).getVisibility());
        main.findViewById(R.id.title_administration).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.line_layout_delete).getVisibility());
        main.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text_view).performClick();
        // Deleting reloads the cart from the server, so the wait needs both the store row gone and
        // one shop row fewer.
        App.waitFor(() -> cartLine("1071") == null && shops.getAdapter().getItemCount() == 2);
        // the goods left keep the selection they had, after the delete and after a quantity change
        assertEquals("结算(0)", submit.getText().toString());
        // Selecting goods(0,1) gives 1 piece. Raising the unselected first line from 3 to 4 must
        // leave the count at 1, so the reload keeps both the selection and the lack of it.
        goods(shops, 0, 1).findViewById(R.id.product_check_image_view).performClick();
        RecyclerView.Adapter reloaded = shops.getAdapter();
        goods(shops, 0, 0).findViewById(R.id.add_image_view).performClick();
        App.waitFor(() -> shops.getAdapter() != reloaded && num(cartLine("1011"), "qty") == 4);
        assertEquals("结算(1)", submit.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDeleteDialogsWordsActAsTheirPictures() {
        // Here the dialog's labels are tapped through App.touch on App.word rather than
        // performClick, with native graphics so the dialog is really laid out and drawn.
        MainActivity main = App.launch(MainActivity.class, login());
        ((RadioGroup) main.findViewById(R.id.radio_group)).check(R.id.cart_radio_button);
        RecyclerView shops = main.findViewById(R.id.cart_recycler_view);
        App.waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getItemCount() == 3);
        // All lines start selected, so one press of select-all clears them all; then shop 1 alone
        // is chosen.
        main.findViewById(R.id.check_all_layout).performClick();
        assertEquals("结算(0)", text(main, R.id.submit_text_view));
        row(shops, 1).findViewById(R.id.all_check_image_view).performClick();
        main.findViewById(R.id.title_administration).performClick();

        main.findViewById(R.id.tv_delete).performClick();
        App.idleFor(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog and leave sku 1071 in the cart; confirming below must
        // delete it.
        App.touch(App.word(dialog.findViewById(R.id.cancel_text_view)));
        assertFalse(dialog.isShowing());
        assertNotNull(cartLine("1071"));

        main.findViewById(R.id.tv_delete).performClick();
        App.idleFor(50);
        App.touch(App.word(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text_view)));
        App.waitFor(() -> cartLine("1071") == null && shops.getAdapter().getItemCount() == 2);
    }

    @Test
    public void anEmptyCartsSelectAllAndDeleteDoNothing() {
        login();
        // Removing every row of the carts table makes the cart load empty, which shows the null
        // layout.
        app.server.store.remove("carts", c -> true);
        CartListActivity cart = App.launch(CartListActivity.class, new Intent(context, CartListActivity.class));
        App.waitFor(() -> cart.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE);
        // On the empty list, select-all, management and delete must do nothing: a throw fails the
        // test, and the activity must not finish.
        cart.findViewById(R.id.check_all_layout).performClick();
        cart.findViewById(R.id.title_administration).performClick();
        cart.findViewById(R.id.tv_delete).performClick();
        assertFalse(cart.isFinishing());

        // The main screen's cart tab asks for confirmation before deleting; confirming with
        // nothing to delete must still leave the screen open.
        MainActivity main = App.launch(MainActivity.class, new Intent(context, MainActivity.class));
        ((RadioGroup) main.findViewById(R.id.radio_group)).check(R.id.cart_radio_button);
        App.waitFor(() -> main.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.title_administration).performClick();
        main.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text_view).performClick();
        assertFalse(main.isFinishing());
    }

    @Test
    public void cartCheckoutSavesOrdersWithFreightGiftsAndCoupon() {
        login();
        CartListActivity cart = App.launch(CartListActivity.class, new Intent(context, CartListActivity.class));
        RecyclerView shops = cart.findViewById(R.id.cart_recycler_view);
        App.waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getItemCount() == 3);
        // Every line starts selected, so unselecting shop 1 and its 2 pieces leaves 4.
        row(shops, 1).findViewById(R.id.all_check_image_view).performClick();
        assertEquals("结算(4)", text(cart, R.id.submit_text_view));
        RecyclerView.Adapter shown = shops.getAdapter();
        goods(shops, 0, 0).findViewById(R.id.add_image_view).performClick(); // the unselected shop stays so
        App.waitFor(() -> shops.getAdapter() != shown && "结算(5)".equals(text(cart, R.id.submit_text_view)));
        RecyclerView.Adapter added = shops.getAdapter();
        // Minus on the same line undoes the plus, back to 4 pieces, and shop 1 stays unselected
        // through both reloads.
        goods(shops, 0, 0).findViewById(R.id.jian_image_view).performClick();
        App.waitFor(() -> shops.getAdapter() != added && "结算(4)".equals(text(cart, R.id.submit_text_view)));
        cart.findViewById(R.id.submit_text_view).performClick();

        // The preview makes one order per selected shop. The wait also needs the second order's
        // freight, so both orders have their server data.
        PlaceOrderActivity place = App.next(cart, PlaceOrderActivity.class);
        ViewGroup orders = place.findViewById(R.id.orders_layout);
        App.waitFor(() -> orders.getChildCount() == 2 && text(orders.getChildAt(1), R.id.freight_text_view).contains("18"));
        assertEquals("收货人：张三", text(place, R.id.consignee_text_view));
        View seeds = orders.getChildAt(0);
        View pesticide = orders.getChildAt(1);
        // The first order charges no freight and lists one gift line of quantity 2.
        assertEquals("运费：￥0.00", text(seeds, R.id.freight_text_view));
        RecyclerView gifts = seeds.findViewById(R.id.gifts_recycler_view);
        assertEquals(1, gifts.getAdapter().getItemCount());
        assertEquals("[赠品]\u3000播种手套", text(row(gifts, 0), R.id.content_text_view));
        assertEquals("x2", text(row(gifts, 0), R.id.num_text_view));
        assertEquals("小计：￥66.00", text(pesticide, R.id.subtotal_text_view));
        assertEquals("优惠券：1张可用", text(pesticide, R.id.coupon_text_view));

        // The one usable coupon is picked on its own screen, and answer() returns it. The second
        // subtotal drops from 66 to 61, a discount of 5, and the grand total becomes 389.
        pesticide.findViewById(R.id.coupon_text_view).performClick();
        OrderCouponActivity coupons = App.next(place, OrderCouponActivity.class);
        RecyclerView couponList = coupons.findViewById(R.id.coupon_recycler_view);
        row(couponList, 0).performClick();
        answer(place, coupons);
        assertEquals("小计：￥61.00", text(orders.getChildAt(1), R.id.subtotal_text_view));
        assertEquals("合计：￥389.00", text(place, R.id.total_price_text_view));

        place.findViewById(R.id.submit_text_view).performClick();
        // Saving the orders is asynchronous; the pay page starts only after the reply.
        App.waitFor(() -> shadowOf(place).peekNextStartedActivity() != null);
        OnlinePaymentActivity pay = App.next(place, OnlinePaymentActivity.class);
        assertEquals("389.00元", text(pay, R.id.price_text_view));
        // Only the unselected sku 1071 stays in the cart and coupon 1 is marked used. The order
        // for company 3 is saved at status 10 with the discounted 61.
        assertEquals(1, app.server.store.table("carts").size());
        assertNotNull(cartLine("1071"));
        assertEquals(1, (int) num(app.server.store.byId("myCoupons", "1"), "useStatus"));
        JsonObject saved = app.server.store.first("orders", o -> "3".equals(str(o, "companyId")) && num(o, "status") == 10);
        assertEquals(61, num(saved, "amount"), 0.001);
    }

    @Test
    public void unpaidOrderFetchesWeChatAndUnionPayDataAndStaysUnpaid() {
        login();
        // Status code 201 opens the tab holding order 501, which the store keeps at status 10 and
        // which is paid or cancelled from here.
        OrderStatusActivity orders = App.launch(OrderStatusActivity.class, OrderStatusActivity.createIntent(context, 201));
        assertEquals("我的订单", text(orders, R.id.title_text_view));
        App.touch(view(tab(orders), R.id.promptly_pay_text_view));
        App.waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        OnlinePaymentActivity online = App.next(orders, OnlinePaymentActivity.class);
        assertEquals("62.00元", text(online, R.id.price_text_view));
        // The pay page gets the saved order's data in its intent. Its pay number finds the
        // server's payment record, whose fields show which payment channels were asked for.
        String payNumber = ((SaveOrderResult.DataBean) online.getIntent().getSerializableExtra("data")).getPayNumberid();
        JsonObject payment = app.server.store.first("payments", p -> payNumber.equals(str(p, "payNumber")));

        // Even with WeChat missing, the WeChat request reaches the server: the record gains a
        // prepayId, and the app toasts that WeChat is not installed.
        online.findViewById(R.id.chat_relative_layout).performClick();
        App.waitFor(() -> "您当前没有安装微信！".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(str(payment, "prepayId"));
        // UnionPay fills the record's tn and moves on to the result page, which here reports that
        // the user cancelled.
        online.findViewById(R.id.unionpay_relative_layout).performClick();
        App.waitFor(() -> shadowOf(online).peekNextStartedActivity() != null);
        assertNotNull(str(payment, "tn"));

        PayResultActivity result = App.next(online, PayResultActivity.class);
        assertEquals("用户取消了支付", text(result, R.id.pay_result_text_view));
        // The result page's see-order link returns to the 201 list, and order 501 keeps status 10.
        result.findViewById(R.id.pay_result_see_order).performClick();
        OrderStatusActivity unpaid = App.next(result, OrderStatusActivity.class);
        assertEquals(201, unpaid.getIntent().getIntExtra("orderStatus", 0));
        assertEquals(10, (int) num(app.server.store.byId("orders", "501"), "status"));
    }

    @Test
    public void bankTransferCheckoutOpensTransferPageAndUnpaidOrderPaysTheSameWay() {
        login();
        CartListActivity cart = App.launch(CartListActivity.class, new Intent(context, CartListActivity.class));
        RecyclerView shops = cart.findViewById(R.id.cart_recycler_view);
        App.waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getItemCount() == 3);
        // Select-all clears the initial selection, so only shop 2 is chosen for this checkout.
        cart.findViewById(R.id.check_all_layout).performClick();
        row(shops, 2).findViewById(R.id.all_check_image_view).performClick();
        cart.findViewById(R.id.submit_text_view).performClick();

        PlaceOrderActivity place = App.next(cart, PlaceOrderActivity.class);
        // A freight line starting with the currency sign means the order preview has loaded.
        App.waitFor(() -> text(place, R.id.freight_text_view).startsWith("运费：￥"));
        // With bank transfer chosen, submitting saves the order with payMode 2 and opens the bank
        // and post-office page instead of online payment.
        place.findViewById(R.id.bank_transfer_radio_button).performClick();
        place.findViewById(R.id.submit_text_view).performClick();
        App.waitFor(() -> shadowOf(place).peekNextStartedActivity() != null);
        BankAndPostOfficePayActivtiy bank = App.next(place, BankAndPostOfficePayActivtiy.class);
        JsonObject saved = app.server.store.first("orders", o -> "2".equals(str(o, "payMode")));
        assertEquals("银行转账", text(bank, R.id.page_title_text_view));
        assertEquals(2, bank.getIntent().getIntExtra("payMode", 0));
        // The transfer page receives the saved order's pay number and id, taken from the store row
        // found by its payMode.
        assertEquals(str(saved, "payNumber"), bank.getIntent().getStringExtra("payNumber"));
        assertEquals(Integer.parseInt(str(saved, "id")), bank.getIntent().getIntExtra("order_id", 0));

        // That order now waits under 201. Paying it from the list opens the same transfer page
        // with the same mode, id and amount.
        OrderStatusActivity orders = App.launch(OrderStatusActivity.class, OrderStatusActivity.createIntent(context, 201));
        App.touch(view(tab(orders), R.id.promptly_pay_text_view));
        App.waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        BankAndPostOfficePayActivtiy again = App.next(orders, BankAndPostOfficePayActivtiy.class);
        assertEquals(2, again.getIntent().getIntExtra("payMode", 0));
        assertEquals(Integer.parseInt(str(saved, "id")), again.getIntent().getIntExtra("order_id", 0));
        assertEquals(num(saved, "amount"), again.getIntent().getDoubleExtra("num_price", 0), 0.001);
    }

    @Test
    public void orderTabsCancelRefundConfirmAndShowDetail() {
        login();
        OrderStatusActivity unpaid = App.launch(OrderStatusActivity.class, OrderStatusActivity.createIntent(context, 201));
        // Cancelling order 501 and confirming the alert sets its status to -1.
        view(tab(unpaid), R.id.cancel_order_text_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, (int) num(app.server.store.byId("orders", "501"), "status"));

        // Under code 30, order 502's button reads as a refund request. Confirming it sets status
        // -4 and adds a refunds row for that order.
        OrderStatusActivity paid = App.launch(OrderStatusActivity.class, OrderStatusActivity.createIntent(context, 30));
        assertEquals("申请退款", ((TextView) view(tab(paid), R.id.confirm_text_view)).getText().toString());
        App.touch(view(tab(paid), R.id.confirm_text_view));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> num(app.server.store.byId("orders", "502"), "status") == -4);
        assertNotNull(app.server.store.first("refunds", f -> "502".equals(str(f, "orderId"))));

        OrderStatusActivity shipped = App.launch(OrderStatusActivity.class, OrderStatusActivity.createIntent(context, 40));
        View confirm = view(tab(shipped), R.id.confirm_text_view);
        // Under code 40, the order row is found as the item view holding the confirm button;
        // tapping the row opens order 503's details.
        RecyclerView list = tab(shipped).findViewById(R.id.recycler_view);
        list.findContainingItemView(confirm).performClick();
        OrderDetailsActivity detail = App.next(shipped, OrderDetailsActivity.class);
        App.waitFor(() -> "503".equals(text(detail, R.id.order_number_text_view)));
        assertEquals("实付：￥ 96.00", text(detail, R.id.pay_price_text_view));
        assertEquals("植保农药专营店", text(detail, R.id.service_provider_name_text_view));

        // Confirming receipt sets order 503 to status 100. OrderTailAfterActivity is then launched
        // only to show that it starts.
        confirm.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> num(app.server.store.byId("orders", "503"), "status") == 100);
        App.launch(OrderTailAfterActivity.class, new Intent(context, OrderTailAfterActivity.class));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo is decoded and drawn as on a device
    public void ratingAnOrdersGoodsWithPhotoThenAddingCommentsShowsOnProduct() throws Exception {
        login();
        // Under code 100 the comment button opens rating for order 504, whose two goods become the
        // two rows awaited below.
        OrderStatusActivity done = App.launch(OrderStatusActivity.class, OrderStatusActivity.createIntent(context, 100));
        view(tab(done), R.id.comment_text_view).performClick();
        ProductCommentActivity rate = App.next(done, ProductCommentActivity.class);
        RecyclerView goods = rate.findViewById(R.id.recycler_view);
        App.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() == 2);
        ((RatingBar) rate.findViewById(R.id.one_rating_bar)).setRating(4);
        // Idling one frame lets layout run, so the width check below reads a measured view.
        App.idleFor(16);
        TextView speed = rate.findViewById(R.id.one_text_view);
        assertEquals("4分", speed.getText().toString());
        assertTrue(speed.getWidth() >= speed.getPaint().measureText("4分")); // shown whole beside its stars
        // With no comment text written, submit is refused with a toast.
        rate.findViewById(R.id.submit_text_view).performClick();
        assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) row(goods, 0).findViewById(R.id.evaluation_edit_text)).setText("出苗整齐");
        ((RatingBar) row(goods, 0).findViewById(R.id.product_rating_bar)).setRating(4);
        ((EditText) row(goods, 1).findViewById(R.id.evaluation_edit_text)).setText("番茄好");
        ArrayList<String> photos = new ArrayList<>();
        photos.add(App.photo());
        // Returns one photo path under SELECTED_PHOTOS as the activity result, as the photo picker
        // would; the activity then shows a dialog while it works.
        shadowOf(rate).callOnActivityResult(233, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photos));
        Dialog compressing = ShadowDialog.getLatestDialog();
        App.waitFor(() -> !compressing.isShowing()); // the photo is compressed in the background, then the grid redraws
        RecyclerView photoList = row(goods, 0).findViewById(R.id.evaluation_recycler_view);
        // The photo goes to the first goods' grid, which now shows it before the tile for adding
        // more.
        assertEquals(2, photoList.getAdapter().getItemCount()); // the photo, then the add tile
        App.waitFor(() -> App.showsPhoto(photoList, 0));
        Thread.sleep(700); // the submit button takes one tap in 600 ms (RxJava's clock is the wall clock)
        rate.findViewById(R.id.submit_text_view).performClick();
        App.waitFor(rate::isFinishing);
        assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());
        // The first goods, item 103, is saved with score 4 and one image, and order 504's
        // commentStatus becomes 1.
        JsonObject comment = app.server.store.first("comments", c -> "504".equals(str(c, "orderId")) && "103".equals(str(c, "itemId")));
        assertEquals(4, (int) num(comment, "itemScore"));
        assertEquals(1, comment.getAsJsonArray("commentImgs").size());
        assertEquals(1, (int) num(app.server.store.byId("orders", "504"), "commentStatus"));

        // Adding follow-up comments to both goods of order 504 raises its commentStatus to 2.
        AddCommentActivity add = App.launch(AddCommentActivity.class, AddCommentActivity.createIntent(context, "504", 0));
        RecyclerView added = add.findViewById(R.id.recycler_view);
        App.waitFor(() -> added.getAdapter() != null && added.getAdapter().getItemCount() == 2);
        ((EditText) row(added, 0).findViewById(R.id.evaluation_edit_text)).setText("收成不错");
        ((EditText) row(added, 1).findViewById(R.id.evaluation_edit_text)).setText("果大");
        add.findViewById(R.id.submit_text_view).performClick();
        App.waitFor(add::isFinishing);
        assertEquals(2, (int) num(app.server.store.byId("orders", "504"), "commentStatus"));

        // Reads item 103's comments through the app's own API client with the live session. The
        // first comment carries the follow-up as its secComment.
        CommentListResult shown = ApiClient.create(ApiUrls.CommentListApi.class, UserSession.GETINSTANCE.getSession())
                .listComments(103, 1, 10, 0).toBlocking().first();
        CommentListResult.DataBean.CommentsBean first = shown.getData().getComments().get(0);
        assertEquals("出苗整齐", first.getContent());
        assertEquals("收成不错", first.getSecComment().getContent());

        // A plot comment is refused when empty and, once written, is saved to plotComments. The
        // showcase screen is then launched only to show that it starts.
        WriteCommentActivity write = App.launch(WriteCommentActivity.class, WriteCommentActivity.newIntent(context, 501, "种植技术"));
        write.findViewById(R.id.publish_text_view).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.write_comment_edit_text)).setText("长势很好");
        write.findViewById(R.id.publish_text_view).performClick();
        App.waitFor(write::isFinishing);
        assertNotNull(app.server.store.first("plotComments", c -> "长势很好".equals(str(c, "content"))));
        App.launch(EvaluationShowOrderActivity.class, new Intent(context, EvaluationShowOrderActivity.class));
    }

    @Test
    public void anOffSaleRowRecycledForAnotherItemTakesTextAgain() {
        login();
        // Seeds the state after a first rating, order 504 at commentStatus 1 with one comment, so
        // AddCommentActivity has something to add to.
        app.server.store.byId("orders", "504").addProperty("commentStatus", 1);
        JsonObject comment = new JsonObject();
        comment.addProperty("orderId", "504");
        comment.addProperty("itemId", "103");
        comment.addProperty("accountId", "1");
        comment.addProperty("itemScore", 4);
        comment.addProperty("content", "出苗整齐");
        comment.addProperty("addTime", "2024-05-01 08:00:00");
        app.server.store.add("comments", comment);
        // With product 104 gone, the second row of the list is off sale.
        app.server.store.remove("products", p -> "104".equals(str(p, "id"))); // now off sale
        AddCommentActivity add = App.launch(AddCommentActivity.class, AddCommentActivity.createIntent(context, "504", 0));
        RecyclerView goods = add.findViewById(R.id.recycler_view);
        App.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder offSale = goods.getChildViewHolder(row(goods, 1));
        EditText input = offSale.itemView.findViewById(R.id.evaluation_edit_text);
        // The off-sale row's input starts unfocusable. Rebinding the same holder to position 0, an
        // on-sale item, must make it focusable again, so binding sets focusability both ways.
        assertFalse(input.isFocusable());
        goods.getAdapter().bindViewHolder(offSale, 0); // as the list does when it recycles the row
        assertTrue(input.isFocusable());
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void aRefusedNextPageOfOrdersIsAskedForAgain() {
        login();
        for (int i = 0; i < 9; i++) { // 16 orders: a page of 10, then 6
            // Each copy of order 504 is added with its id removed.
            JsonObject copy = app.server.store.byId("orders", "504").deepCopy();
            copy.remove("id");
            app.server.store.add("orders", copy);
        }
        OrderStatusActivity orders = App.launch(OrderStatusActivity.class, OrderStatusActivity.createIntent(context, 0));
        RecyclerView list = (RecyclerView) view(tab(orders), R.id.recycler_view);
        App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 10);
        int firstPage = list.getAdapter().getItemCount();
        String session = UserSession.GETINSTANCE.getSession();
        // With a session the server rejects, the next-page request fails with a login toast. After
        // restoring the session, a second scroll must ask for that same page again, not skip past
        // it.
        UserSession.GETINSTANCE.setSession("expired");
        loadMore(list);
        App.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        UserSession.GETINSTANCE.setSession(session);
        loadMore(list);
        App.waitFor(() -> list.getAdapter().getItemCount() == firstPage + 6); // the 16 orders' second page
    }

    @Test
    public void addressesAddWithRegionEditSetDefaultDeleteAndPick() {
        login();
        // False opens the list for managing addresses; the true intent further down opens it for
        // picking one.
        ShippingAddressManagementActivity list = App.launch(ShippingAddressManagementActivity.class,
                ShippingAddressManagementActivity.createFinishIntent(context, false));
        RecyclerView rows = list.findViewById(R.id.address_list_recycler_view);
        App.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        assertEquals("默认地址", text(row(rows, 0), R.id.select_text_view));

        list.findViewById(R.id.new_address_text_view).performClick();
        ShippingAddressNewActivity form = App.next(list, ShippingAddressNewActivity.class);
        ((EditText) form.findViewById(R.id.input_shipping_adderss_edit_text)).setText("李四");
        ((EditText) form.findViewById(R.id.input_phone_edit_text)).setText("13900001111");
        ((EditText) form.findViewById(R.id.input_detail_address_edit_text)).setText("正定镇东街5号");
        // Confirming without a region is refused with a toast before anything is sent.
        form.findViewById(R.id.confirm_text_view).performClick();
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.select_shipping_address_text_view).performClick();
        // The region chooser is a dialog whose ListView is found by walking its decor view. Each
        // pick loads the next level, so pick() waits for each name in turn.
        ListView regions = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (String name : new String[]{"河北省", "石家庄市", "正定县"}) {
            pick(regions, name);
        }
        App.waitFor(() -> "河北省石家庄市正定县".equals(text(form, R.id.select_shipping_address_text_view)));
        ((CheckBox) form.findViewById(R.id.select_check_box)).setChecked(true);
        form.findViewById(R.id.confirm_text_view).performClick();
        App.waitFor(form::isFinishing);
        // The saved row carries region "211". Checking the default box clears address 1's default
        // flag on the server.
        JsonObject added = app.server.store.first("addresses", a -> "李四".equals(str(a, "consignee")));
        assertEquals("211", str(added, "region"));
        assertEquals(0, (int) num(app.server.store.byId("addresses", "1"), "isDefault"));
        // Hands the form's result back so the list reloads; the new address shows third, marked
        // default.
        answer(list, form);
        App.waitFor(() -> rows.getAdapter().getItemCount() == 3 && "默认地址".equals(shownText(rows, 2, R.id.select_text_view)));

        row(rows, 2).findViewById(R.id.edit_text_view).performClick();
        ShippingAddressNewActivity edit = App.next(list, ShippingAddressNewActivity.class);
        // The edit form loads its fields asynchronously, so the wait makes sure the change is
        // typed over loaded data.
        App.waitFor(() -> "李四".equals(text(edit, R.id.input_shipping_adderss_edit_text)));
        ((EditText) edit.findViewById(R.id.input_detail_address_edit_text)).setText("正定镇南街9号");
        edit.findViewById(R.id.confirm_text_view).performClick();
        App.waitFor(edit::isFinishing);
        // The object found earlier now reads the new street, so the edit updated that row in place
        // rather than adding another.
        assertEquals("正定镇南街9号", str(added, "address"));
        answer(list, edit);
        App.waitFor(() -> shownText(rows, 2, R.id.address_text_view).endsWith("正定镇南街9号"));

        // Tapping row 1's default label makes address 2 the default, and row 2 loses its mark.
        row(rows, 1).findViewById(R.id.select_text_view).performClick();
        App.waitFor(() -> "默认地址".equals(shownText(rows, 1, R.id.select_text_view))); // the list redraws on the reply
        assertEquals(1, (int) num(app.server.store.byId("addresses", "2"), "isDefault"));
        assertEquals("设为默认地址", text(row(rows, 2), R.id.select_text_view));

        // Deleting row 0 asks for confirmation; confirming removes address 1 and reloads the list
        // to 2 rows.
        row(rows, 0).findViewById(R.id.delete_text_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> app.server.store.byId("addresses", "1") == null && rows.getAdapter().getItemCount() == 2);

        // In picking mode, choosing a row finishes the screen with RESULT_OK for its caller.
        ShippingAddressManagementActivity picker = App.launch(ShippingAddressManagementActivity.class,
                ShippingAddressManagementActivity.createFinishIntent(context, true));
        RecyclerView choices = picker.findViewById(R.id.address_list_recycler_view);
        App.waitFor(() -> choices.getAdapter() != null && choices.getAdapter().getItemCount() == 2);
        row(choices, 1).findViewById(R.id.select_linear_layout).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertNull(app.server.store.byId("addresses", "1"));
    }

    /** Logs in through the login screen; returns the intent of the main screen it opens. */
    private Intent login() {
        // App.logIn returns the login activity, whose next started activity is the main screen.
        // Tests that launch other screens ignore this intent and rely on the session it stored.
        return shadowOf(App.logIn("13800000000", "123456")).getNextStartedActivity();
    }

    private JsonObject cartLine(String skuId) {
        // Returns null once the line is deleted; several waits rely on that null.
        return app.server.store.first("carts", c -> skuId.equals(str(c, "skuId")));
    }

    /** The view of the row at this position as the list shows it now, or null (a reload drops the holders). */
    private static View shown(RecyclerView list, int position) {
        // Looks up by adapter position, so the result is null after a reload until the row is
        // bound again.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The text in this view of the row at this position as shown now, "" while the row is not shown. */
    private static String shownText(RecyclerView list, int position, int id) {
        View row = shown(list, position);
        return row == null ? "" : text(row, id);
    }

    /** Waits for the list to show the row at this position; returns its view. */
    private static View row(RecyclerView list, int position) {
        // Waits first, so callers never get null for a row that will be shown.
        App.waitFor(() -> shown(list, position) != null);
        return shown(list, position);
    }

    private static View goods(RecyclerView shops, int shop, int item) {
        // Each shop row holds its goods in a nested RecyclerView, so both lists are waited on in
        // turn.
        return row((RecyclerView) row(shops, shop).findViewById(R.id.product_recycler_view), item);
    }

    /** Scrolls to the end of the list and lets it come to rest, as a user does: the list asks for its next page. */
    private static void loadMore(RecyclerView list) {
        // Scrolling to the last item and idling lets the last rows be laid out before the idle
        // state is reported.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        App.idleFor(50);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /** The view of the order tab that is showing. */
    private static View tab(OrderStatusActivity orders) {
        ViewPager pager = orders.findViewById(R.id.view_pager);
        // instantiateItem returns the fragment the pager already holds for the current position;
        // its view may not exist yet, hence the wait.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        App.waitFor(() -> page.getView() != null);
        return page.getView();
    }

    private static View view(View root, int id) {
        // Tab and list content arrive asynchronously, so this waits until the view exists.
        App.waitFor(() -> root.findViewById(id) != null);
        return root.findViewById(id);
    }

    /** Hands the finished activity's result to the one that started it. */
    private static void answer(Activity caller, Activity callee) {
        // Robolectric matches the callee's intent to the caller's pending startActivityForResult
        // and delivers onActivityResult; idling lets the caller's reload start.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        App.idleFor(50);
    }

    private static void pick(ListView list, String name) {
        // Each region level loads after the previous pick, so the name must appear before its
        // position is clicked.
        App.waitFor(() -> position(list, name) >= 0);
        int position = position(list, name);
        // No row view is passed; position and id both stand for the item.
        list.performItemClick(null, position, position);
    }

    private static int position(ListView list, String name) {
        // Compares the name with each adapter item by equals, so the items must be the region
        // names themselves.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Searches depth first in child order and returns the first view of the type, or null if there
     * is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
