/*
 * Builds the order screen from the cart data in the launching intent. When the base class marks
 * the screen initialised, it loads the address list, picks an address, then asks the server for
 * each shop's freight, gifts and coupons. Shops, freight results and picked coupons live in three
 * collections, the last two keyed by company id. showOrders redraws every shop card and the total
 * from them whenever any of them changes. The address and coupon pickers report back through
 * onActivityResult, and saveOrder posts one order per shop and hands the saved data to the payment
 * screen for the chosen pay mode.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.adapter.GiftsAdapter;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.AddressListResult;
import com.example.nagoya.bean.CartListResult;
import com.example.nagoya.bean.CartNotifyRxBean;
import com.example.nagoya.bean.FreightAndPromResult;
import com.example.nagoya.bean.FreightBean;
import com.example.nagoya.bean.RequestSaveOrderBean;
import com.example.nagoya.bean.SaveOrderResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.RxBus;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 确认订单: the goods passed in "myCarts" (from the cart only the checked ones; with
 * "product_details" true, all of them), grouped by shop, sent to a shipping address with each
 * shop's freight, gifts and coupon; submitting saves the orders with the chosen way to pay and
 * opens that way's payment screen.
 */
public class PlaceOrderActivity extends BaseActivity {
    /**
     * Request code for the address picker; it stays below REQUEST_COUPON, so it never collides
     * with a shop's coupon code.
     */
    private static final int REQUEST_ADDRESS = 1;
    /**
     * The coupon of shop i is picked with request code REQUEST_COUPON + i.
     */
    private static final int REQUEST_COUPON = 100;
    /**
     * Always two decimals with at least one integer digit: 12 prints as 12.00 and 0.456 as 0.46.
     */
    private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("#0.00");

    /**
     * True unless the intent carries product_details true; it is sent with the order and decides
     * whether the cart screens are told to reload.
     */
    private boolean fromCart;
    /**
     * Shops that still have at least one item after filtering, in the intent's order; position i
     * here is the index carried in coupon request codes.
     */
    private List<CartListResult.DataBean.MyCartsBean> shops = new ArrayList<>();
    /**
     * Null until the address list returns an entry or the user picks one; saveOrder refuses to
     * submit while it is null.
     */
    private AddressListResult.DataBean.ListBean address;
    /**
     * Freight results by company id, replaced as a whole on each successful freight response; a
     * shop with no entry shows freight as -- and adds nothing to its price.
     */
    private Map<Integer, FreightAndPromResult.DataBean.ShoppingOrdersBean> shoppingOrders = new LinkedHashMap<>();
    /**
     * Coupon chosen per company id; cleared whenever freight reloads, so a new address always
     * starts with no coupons picked.
     */
    private Map<Integer, FreightAndPromResult.DataBean.ShoppingOrdersBean.CouponsBean> coupons = new LinkedHashMap<>();

    private TextView consigneeTextView;
    private TextView phoneTextView;
    private TextView addressTextView;
    private TextView noAddressTextView;
    private LinearLayout ordersLayout;
    private TextView totalPriceTextView;
    private RadioGroup payModeRadioGroup;

    public static Intent createIntent(Context context) {
        return new Intent(context, PlaceOrderActivity.class);
    }

    /**
     * Reads the intent before any view work. Each shop's item list is replaced with a filtered
     * copy that keeps every item when product_details is true and only checked ones otherwise, and
     * shops left empty are dropped. For example, a cart shop with A checked and B unchecked keeps
     * [A], and a shop with nothing checked disappears. The first draw shows no address and no
     * freight until the loads finish.
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_place_order);
        Intent intent = getIntent();
        boolean productDetails = intent.getBooleanExtra("product_details", false);
        fromCart = !productDetails;
        CartListResult.DataBean data = (CartListResult.DataBean) intent.getSerializableExtra("myCarts");
        // A missing extra or shop list leaves shops empty, which saveOrder later reports as no
        // goods chosen.
        if (data != null && data.getMyCarts() != null) {
            for (CartListResult.DataBean.MyCartsBean shop : data.getMyCarts()) {
                List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = new ArrayList<>();
                for (CartListResult.DataBean.MyCartsBean.ItemsBean item : shop.getItems()) {
                    if (productDetails || item.isChecked()) {
                        items.add(item);
                    }
                }
                if (!items.isEmpty()) {
                    shop.setItems(items);
                    shops.add(shop);
                }
            }
        }

        findViewById(R.id.back_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.address_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker returns its choice as the listbean extra, which onActivityResult
                // reads.
                startActivityForResult(ShippingAddressManagementActivity.createFinishIntent(PlaceOrderActivity.this, true),
                        REQUEST_ADDRESS);
            }
        });
        consigneeTextView = (TextView) findViewById(R.id.consignee_text_view);
        phoneTextView = (TextView) findViewById(R.id.phone_text_view);
        addressTextView = (TextView) findViewById(R.id.address_text_view);
        noAddressTextView = (TextView) findViewById(R.id.no_address_text_view);
        ordersLayout = (LinearLayout) findViewById(R.id.orders_layout);
        totalPriceTextView = (TextView) findViewById(R.id.total_price_text_view);
        payModeRadioGroup = (RadioGroup) findViewById(R.id.pay_mode_radio_group);
        findViewById(R.id.submit_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOrder();
            }
        });
        showAddress();
        showOrders();
    }

    /**
     * Starts the address load when the base class marks the screen initialised; the freight
     * request follows only from a successful address response.
     */
    @Override
    protected void markInitialized() {
        super.markInitialized();
        loadDefaultAddress();
    }

    /**
     * Takes the default shipping address, or the first one when none is the default.
     */
    private void loadDefaultAddress() {
        LoadingDialog.show(this);
        Subscription subscription = ApiClient.create(ApiUrls.AddressListApi.class, UserSession.GETINSTANCE.getSession())
                .postAddressData(1, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddressListResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(AddressListResult result) {
                        LoadingDialog.dismiss();
                        // A non-200 code or an empty list leaves address null and freight
                        // unloaded; an error only closes the dialog, with no message.
                        if ("200".equals(result.getResult().getCode()) && result.getData() != null
                                && result.getData().getList() != null && !result.getData().getList().isEmpty()) {
                            List<AddressListResult.DataBean.ListBean> list = result.getData().getList();
                            // Starts from the first entry, so a list with no isDefault equal to 1
                            // still yields an address; the loop replaces it with the first default
                            // found, e.g. [A(0), B(1), C(1)] picks B.
                            address = list.get(0);
                            for (AddressListResult.DataBean.ListBean bean : list) {
                                if (bean.getIsDefault() == 1) {
                                    address = bean;
                                    break;
                                }
                            }
                            showAddress();
                            // Freight depends on the address region, so it is requested only once
                            // the address is set.
                            loadFreight();
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void showAddress() {
        boolean hasAddress = address != null;
        noAddressTextView.setVisibility(hasAddress ? View.GONE : View.VISIBLE);
        consigneeTextView.setVisibility(hasAddress ? View.VISIBLE : View.GONE);
        phoneTextView.setVisibility(hasAddress ? View.VISIBLE : View.GONE);
        addressTextView.setVisibility(hasAddress ? View.VISIBLE : View.GONE);
        if (hasAddress) {
            consigneeTextView.setText("收货人：" + address.getConsignee());
            phoneTextView.setText(address.getMob());
            addressTextView.setText("收货地址：" + address.getRegionName() + "　" + address.getAddress());
        }
    }

    /**
     * Converts a shop's items into request lines of SKU id, quantity and unit price; the same
     * lines go to the freight request and to the saved order.
     */
    private List<FreightBean.ItemBean> orderItems(CartListResult.DataBean.MyCartsBean shop) {
        List<FreightBean.ItemBean> items = new ArrayList<>();
        for (CartListResult.DataBean.MyCartsBean.ItemsBean item : shop.getItems()) {
            items.add(new FreightBean.ItemBean(item.getSkuId(), item.getQty(), item.getPrice()));
        }
        return items;
    }

    /**
     * Asks each shop's freight, gifts and usable coupons for the current address; the coupons
     * picked before are dropped.
     */
    private void loadFreight() {
        // One request entry per shop, keyed by the company id as a string and carrying the address
        // region, so address must already be set; the LinkedHashMap keeps the shops' display
        // order.
        Map<String, FreightBean> body = new LinkedHashMap<>();
        for (CartListResult.DataBean.MyCartsBean shop : shops) {
            body.put("" + shop.getCompanyId(), new FreightBean(address.getRegion(), orderItems(shop)));
        }
        LoadingDialog.show(this);
        Subscription subscription = ApiClient.create(ApiUrls.FreightApi.class, UserSession.GETINSTANCE.getSession())
                .getFreightData(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FreightAndPromResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtils.show(PlaceOrderActivity.this, "运费计算失败，请稍后重试");
                    }

                    @Override
                    public void onNext(FreightAndPromResult result) {
                        LoadingDialog.dismiss();
                        // Only a 200 result replaces the old data; on failure the previous freight
                        // and coupons stay on screen.
                        if ("200".equals(result.getResult().getCode())) {
                            shoppingOrders.clear();
                            // Coupons chosen against the previous freight response are dropped
                            // along with it.
                            coupons.clear();
                            if (result.getData() != null && result.getData().getShoppingOrders() != null) {
                                for (FreightAndPromResult.DataBean.ShoppingOrdersBean order : result.getData().getShoppingOrders()) {
                                    // Responses are matched to shops by company id; a later order
                                    // with the same id replaces an earlier one.
                                    shoppingOrders.put(order.getCompanyId(), order);
                                }
                            }
                            showOrders();
                        } else {
                            ToastUtils.show(PlaceOrderActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Sum of price times quantity over the shop's items, before freight and coupon; e.g. 12.50 x 2
     * plus 5.00 x 1 gives 30.00.
     */
    private double goodsPrice(CartListResult.DataBean.MyCartsBean shop) {
        double sum = 0;
        for (CartListResult.DataBean.MyCartsBean.ItemsBean item : shop.getItems()) {
            sum += item.getPrice() * item.getQty();
        }
        return sum;
    }

    /**
     * Goods, freight less the picked coupon's discount, for shop i.
     */
    private double shopPrice(int i) {
        CartListResult.DataBean.MyCartsBean shop = shops.get(i);
        double price = goodsPrice(shop);
        FreightAndPromResult.DataBean.ShoppingOrdersBean order = shoppingOrders.get(shop.getCompanyId());
        if (order != null) {
            price += order.getFreight();
        }
        if (coupons.get(shop.getCompanyId()) != null) {
            price -= coupons.get(shop.getCompanyId()).getDiscount();
        }
        return Math.max(price, 0);
    }

    /**
     * Discards and re-inflates every shop card on each call, so any change to address, freight or
     * coupons reaches the screen through this one call; the total is the sum of the same shopPrice
     * values shown as subtotals.
     */
    private void showOrders() {
        ordersLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        double total = 0;
        for (int i = 0; i < shops.size(); i++) {
            // Copied to final locals so the click listener below captures this shop's position and
            // data.
            final int index = i;
            final CartListResult.DataBean.MyCartsBean shop = shops.get(i);
            final FreightAndPromResult.DataBean.ShoppingOrdersBean order = shoppingOrders.get(shop.getCompanyId());
            View shopView = inflater.inflate(R.layout.item_place_order_shop, ordersLayout, false);
            ((TextView) shopView.findViewById(R.id.shop_name_text_view)).setText(shop.getCompanyName());

            LinearLayout goodsLayout = (LinearLayout) shopView.findViewById(R.id.goods_layout);
            for (CartListResult.DataBean.MyCartsBean.ItemsBean item : shop.getItems()) {
                View goodsView = inflater.inflate(R.layout.item_place_order_goods, goodsLayout, false);
                ((TextView) goodsView.findViewById(R.id.goods_name_text_view)).setText(item.getItemName());
                ((TextView) goodsView.findViewById(R.id.sku_text_view)).setText(item.getSkuName());
                ((TextView) goodsView.findViewById(R.id.price_text_view)).setText("￥" + PRICE_FORMAT.format(item.getPrice()));
                ((TextView) goodsView.findViewById(R.id.qty_text_view)).setText("x" + item.getQty());
                // Items without an image name keep the layout's default image and skip Glide.
                if (!TextUtils.isEmpty(item.getDefaultImg())) {
                    Glide.with(this)
                            .load("https://img.store.example/" + item.getDefaultImg())
                            .dontAnimate()
                            .into((ImageView) goodsView.findViewById(R.id.goods_image_view));
                }
                goodsLayout.addView(goodsView);
            }

            RecyclerView giftsRecyclerView = (RecyclerView) shopView.findViewById(R.id.gifts_recycler_view);
            TextView freightTextView = (TextView) shopView.findViewById(R.id.freight_text_view);
            TextView couponTextView = (TextView) shopView.findViewById(R.id.coupon_text_view);
            // The gift list appears only when the freight response lists gifts for this shop;
            // otherwise it is hidden.
            if (order != null && order.getOrderGifts() != null && !order.getOrderGifts().isEmpty()) {
                giftsRecyclerView.setLayoutManager(new HPLinearLayoutManager(this));
                giftsRecyclerView.setAdapter(new GiftsAdapter(this, order.getOrderGifts()));
            } else {
                giftsRecyclerView.setVisibility(View.GONE);
            }
            freightTextView.setText(order == null ? "运费：--" : "运费：￥" + PRICE_FORMAT.format(order.getFreight()));
            // A chosen coupon takes precedence in the label; otherwise it shows the count of
            // usable coupons, or none when freight has not loaded.
            FreightAndPromResult.DataBean.ShoppingOrdersBean.CouponsBean coupon = coupons.get(shop.getCompanyId());
            if (coupon != null) {
                couponTextView.setText("优惠券：-￥" + PRICE_FORMAT.format(coupon.getDiscount()));
            } else if (order != null && order.getCoupons() != null && !order.getCoupons().isEmpty()) {
                couponTextView.setText("优惠券：" + order.getCoupons().size() + "张可用");
            } else {
                couponTextView.setText("优惠券：无可用");
            }
            couponTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping does nothing until freight has loaded with at least one coupon for
                    // the shop; the request code carries the shop's index so the result can find
                    // it.
                    if (order != null && order.getCoupons() != null && !order.getCoupons().isEmpty()) {
                        startActivityForResult(OrderCouponActivity.createIntent(PlaceOrderActivity.this, goodsPrice(shop), order),
                                REQUEST_COUPON + index);
                    }
                }
            });
            double shopPrice = shopPrice(i);
            total += shopPrice;
            ((TextView) shopView.findViewById(R.id.subtotal_text_view)).setText("小计：￥" + PRICE_FORMAT.format(shopPrice));
            ordersLayout.addView(shopView);
        }
        totalPriceTextView.setText("合计：￥" + PRICE_FORMAT.format(total));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null) {
            address = (AddressListResult.DataBean.ListBean) data.getSerializableExtra("listbean");
            showAddress();
            loadFreight();
        } else if (requestCode >= REQUEST_COUPON && requestCode < REQUEST_COUPON + shops.size()) {
            CartListResult.DataBean.MyCartsBean shop = shops.get(requestCode - REQUEST_COUPON);
            if (resultCode == RESULT_OK && data != null) {
                FreightAndPromResult.DataBean.ShoppingOrdersBean.CouponsBean coupon =
                        (FreightAndPromResult.DataBean.ShoppingOrdersBean.CouponsBean) data.getSerializableExtra("code");
                // The threshold is checked against goods only, not freight: with goods of 80.00, a
                // coupon needing 100.00 is refused and any earlier choice stays.
                if (goodsPrice(shop) < coupon.getFullPrice()) {
                    ToastUtils.show(this, "未满足该优惠券的使用条件");
                } else {
                    coupons.put(shop.getCompanyId(), coupon);
                }
            } else if (resultCode == 10) {
                // 不使用优惠券
                coupons.remove(shop.getCompanyId());
            }
            // Redraws after every coupon result, including a cancel, so the screen always matches
            // the coupons map.
            showOrders();
        }
    }

    private void saveOrder() {
        // Address and goods are checked first; nothing is sent unless both are present.
        if (address == null) {
            ToastUtils.show(this, "请选择收货地址");
            return;
        }
        if (shops.isEmpty()) {
            ToastUtils.show(this, "请选择商品");
            return;
        }
        // One order per shop in display order, with the chosen coupon's id or null and the same
        // item lines that were sent for freight.
        List<RequestSaveOrderBean.OrderBean> orders = new ArrayList<>();
        for (CartListResult.DataBean.MyCartsBean shop : shops) {
            FreightAndPromResult.DataBean.ShoppingOrdersBean.CouponsBean coupon = coupons.get(shop.getCompanyId());
            orders.add(new RequestSaveOrderBean.OrderBean(shop.getCompanyId(),
                    coupon == null ? null : coupon.getId(), orderItems(shop)));
        }
        // "1" online payment, "2" bank transfer, "3" post office remittance: the checked button's tag.
        final String payMode = (String) findViewById(payModeRadioGroup.getCheckedRadioButtonId()).getTag();
        LoadingDialog.show(this);
        // The request carries the address id, the fromCart flag, the pay mode and the per-shop
        // orders.
        Subscription subscription = ApiClient.create(ApiUrls.OrderSaveApi.class, UserSession.GETINSTANCE.getSession())
                .postSaveOrderData(new RequestSaveOrderBean(address.getId(), fromCart, payMode, orders))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SaveOrderResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtils.show(PlaceOrderActivity.this, "提交订单失败，请稍后重试");
                    }

                    @Override
                    public void onNext(SaveOrderResult result) {
                        LoadingDialog.dismiss();
                        if ("200".equals(result.getResult().getCode())) {
                            if (fromCart) {
                                // The ordered goods have left the cart: the cart screens reload.
                                CartNotifyRxBean cartNotify = new CartNotifyRxBean();
                                cartNotify.setInitData(true);
                                RxBus.getInstance().post(cartNotify);
                            }
                            // Pay mode 1 opens online payment; any other mode is passed as an int
                            // to the bank and post office screen.
                            if ("1".equals(payMode)) {
                                startActivity(OnlinePaymentActivity.createIntent(PlaceOrderActivity.this, result.getData()));
                            } else {
                                startActivity(BankAndPostOfficePayActivtiy.createIntent(PlaceOrderActivity.this,
                                        result.getData(), Integer.parseInt(payMode)));
                            }
                            // The screen closes only on success; after a failure message the user
                            // can change the order and submit again.
                            finish();
                        } else {
                            ToastUtils.show(PlaceOrderActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }
}
