/*
 * Shows the signed-in user's shopping cart as a list of shop groups, each holding a nested list of
 * products, and lets the user check items, change quantities, swap a product's SKU, delete items
 * and go to checkout. loadCart fetches the cart and keeps the SKUs the user had unchecked. It then
 * puts the groups in myCarts and installs a CartAdapter2 whose rows each create a
 * CartItemAdapter2. Every check or quantity change edits the item objects in myCarts in place and
 * then calls updateSummary, which recomputes allChecked, totalQty and the bottom bar from them.
 * Server changes go through ApiClient requests that run on the io scheduler and deliver results on
 * the main thread; most successful changes end with a full loadCart. The SKU dialog is built once
 * and refilled per product through loadItemSkus, with currentShowItem and selectedSkuId as its
 * shared state.
 */
package com.example.nagoya.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.CartListResult;
import com.example.nagoya.bean.CartNotifyRxBean;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.NoDateResult;
import com.example.nagoya.bean.ShowItemsResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.PriceCalculator;
import com.example.nagoya.utils.PriceFormatter;
import com.example.nagoya.utils.RxBus;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.view.FlowLayoutManager;
import com.example.nagoya.utils.SpaceItemDecoration;
import com.google.gson.Gson;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 购物车
 */
public class CartListActivity extends BaseActivity {

    private ImageView cancelImageView;
    private ImageView promotionImageView;
    private TextView priceTextView;
    private TextView symbolTextView;
    private TextView minCountTextView;
    private TextView standardTextView;
    private RecyclerView recommendRecyclerView;
    private RecyclerView skuRecyclerView;
    private TextView addCartTextView;
    private TextView submitTextView;
    private TextView sumPriceTextView;
    private TextView titleTextView;
    private TextView backTextView;
    private TextView administrationTextView;
    private LinearLayout submitLayout;
    private LinearLayout deleteLayout;
    private RecyclerView cartRecyclerView;
    private RelativeLayout cartControllerLayout;
    private RelativeLayout nullLayout;
    /**
     * Adapter currently set on cartRecyclerView. It is null until the first load that returns
     * data, and every such load replaces it with a new CartAdapter2.
     */
    private RecyclerView.Adapter cartAdapter;
    /**
     * Shop groups of the displayed cart, taken from the first DataBean of the last successful
     * load. Both adapter families and updateSummary read and mutate this list. It stays null until
     * a load returns data, so updateSummary may only run after that.
     */
    private List<CartListResult.DataBean.MyCartsBean> myCarts;
    private LinearLayout checkAllLayout;
    private ImageView checkAllImageView;
    private ImageView productImageView;
    private ImageView messageImageView;
    /**
     * State of the bottom check-all control. updateSummary recomputes it from the items and the
     * check-all tap flips it, so the next tap always inverts what is currently shown.
     */
    private boolean allChecked;
    /**
     * Sum of the quantities of checked items as of the last updateSummary. A value of zero makes
     * the submit handler refuse checkout.
     */
    private int totalQty;

    // 每次选中sku对应的item
    private String lastItemId = "";
    /**
     * 选中的skuId
     */
    private int selectedSkuId = 0;
    /**
     * Product details last loaded for the SKU dialog. The dialog's SKU adapter and its confirm
     * button read and change the select flags of its SKU list, so it must be set before the dialog
     * is shown.
     */
    private ShowItemsResult.DataBean currentShowItem;
    /**
     * First DataBean of the last successful load. deleteSelected reads its groups, and the submit
     * handler passes it whole to PlaceOrderActivity.
     */
    private CartListResult.DataBean cartData;
    /**
     * Built once in initSkuDialog and reused for every product; loadItemSkus refills it before
     * each show.
     */
    private Dialog skuDialog;
    /**
     * Working quantity for the quantity-edit dialog. Every dialog instance shares this one field,
     * and each opening seeds it from the tapped item.
     */
    private int tempQty;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activivty_cart_list);
        // Views are looked up before the SKU dialog is built, and both happen before any cart data
        // can arrive, because the load handlers write to these views.
        initViews();
        initSkuDialog();
    }

    /**
     * Runs the base class step and then fetches the cart. The RxBus handler in initViews also
     * calls this method when a CartNotifyRxBean asks for data, so every such event causes a full
     * reload.
     */
    @Override
    protected void markInitialized() {
        super.markInitialized();

        loadCart();
    }

    /**
     * Builds the bottom-anchored SKU dialog and stores its views in fields. bindSkuDialog and
     * MyGoodsSpecAdapter later write product data into those fields, so this must run before any
     * SKU row is tapped.
     */
    private void initSkuDialog() {
        //初始化（设置样式、大小等）
        skuDialog = new Dialog(this, R.style.my_dialog);
        //载入布局
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_cart_details_standard, null);
        // The dialog's content is the inflated view, whose child views are looked up further down.
        skuDialog.setContentView(view);
        skuDialog.setCanceledOnTouchOutside(true);
        Window window = skuDialog.getWindow();
        // Bottom gravity together with the animation style makes the dialog appear from the lower
        // edge of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        WindowManager.LayoutParams wl = window.getAttributes();
        //x,y表示相对于原始位置的偏移.
        wl.x = 0;
        // Offsets the dialog by 20 pixels vertically from its bottom-gravity position; x stays 0.
        wl.y = -20;
        //得到屏幕的宽度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The dialog spans the full screen width. Its height is the content's natural height,
        // measured with unspecified specs so that no parent limit applies.
        wl.width = dm.widthPixels;
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        wl.height = view.getMeasuredHeight();
        wl.alpha = 9.0f;
        window.setAttributes(wl);

        // The close icon only dismisses the dialog; no SKU change is sent.
        cancelImageView = (ImageView) view.findViewById(R.id.cancen_image_view);
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skuDialog != null)
                    skuDialog.dismiss();
            }
        });
        promotionImageView = (ImageView) view.findViewById(R.id.promotion_image_view);
        priceTextView = (TextView) view.findViewById(R.id.price_text_view);
        minCountTextView = (TextView) view.findViewById(R.id.min_count_text_view);
        standardTextView = (TextView) view.findViewById(R.id.standard_text_view);
        symbolTextView = (TextView) view.findViewById(R.id.symbol_text_view);
        productImageView = (ImageView) view.findViewById(R.id.product_image_view);
        skuRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        FlowLayoutManager manager = new FlowLayoutManager();
        skuRecyclerView.addItemDecoration(new SpaceItemDecoration(10));
        skuRecyclerView.setLayoutManager(manager);
        addCartTextView = (TextView) view.findViewById(R.id.add_car_text_view);
        // The confirm button applies the dialog's selection to the cart row it was opened from.
        addCartTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选中的sku与原sku不同时修改购物车
                List<ShowItemsResult.DataBean.ItemSkusBean> itemSkus = currentShowItem.getItemSkus();
                // Compares each selected SKU with selectedSkuId, the SKU the row was opened for.
                // Before any tap, only SKUs equal to it are selected, and a tap leaves exactly one
                // selected, so at most one changeSku call goes out. If the user keeps the original
                // SKU nothing is sent and the dialog just closes.
                for (int i = 0; i < itemSkus.size(); i++) {
                    if (itemSkus.get(i).isSelect() && selectedSkuId != itemSkus.get(i).getId()) {
                        changeSku(currentShowItem.getCompanyId(), selectedSkuId, itemSkus.get(i).getId());
                    }
                }
                // The dialog closes at once, before changeSku answers; on success the reload shows
                // the new SKU in the row.
                skuDialog.dismiss();
            }
        });

        // This listener runs on every layout pass of the activity window, not just once, so these
        // window settings are applied again each time the layout changes.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Clearing both flags lets the activity window take focus and interact
                        // with the input method.
                        getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        // setSoftInputMode replaces the whole mode, so after this call only
                        // adjustResize is in effect, not the state-hidden flag set just above.
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                });
    }

    /**
     * 获取购物车列表
     */
    private void loadCart() {
        LoadingDialog.show(this);
        // Uses the stored session for the request. Its result arrives on the main thread, which
        // the handler needs because it changes views. The subscription is kept in the inherited
        // subscriptions collection.
        Subscription subscription = ApiClient.create(ApiUrls.CartShowApi.class, UserSession.GETINSTANCE.getSession())
                .showCarts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The cast relies on showCarts emitting CartListResult objects.
                        handleCartList((CartListResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only closes the loading dialog; the list, the totals
                        // and the badge keep their previous state.
                        LoadingDialog.dismiss();
                    }

                    // Chooses one of three outcomes by result code: "200" rebuilds the list, "-1"
                    // shows the empty layout, and any other code shows the server message. The
                    // badge is updated at the end in every case, with 0 unless the code was "200".
                    public void handleCartList(CartListResult result) {
                        int total = 0;
                        LoadingDialog.dismiss();
                        if ("200".equals(result.getResult().getCode())) {
                            List<CartListResult.DataBean> data = result.getData();
                            // A successful response with no DataBean shows the empty layout, while
                            // myCarts and cartData keep what they held before.
                            if (data.size() <= 0) {
                                cartRecyclerView.setVisibility(View.GONE);
                                nullLayout.setVisibility(View.VISIBLE);
                                cartControllerLayout.setVisibility(View.GONE);
                            } else {
                                cartControllerLayout.setVisibility(View.VISIBLE);
                                cartRecyclerView.setVisibility(View.VISIBLE);
                                nullLayout.setVisibility(View.GONE);
                                // Only the first DataBean is displayed and sent to checkout. The
                                // badge total further down still sums every DataBean.
                                cartData = data.get(0);

                                // 重新加载前取消选中的商品
                                List<Integer> uncheckedSkuIds = new ArrayList<>();
                                // Collects the SKU ids that were unchecked in the previous list so
                                // that the reload does not check them again. On the first load
                                // myCarts is null, the list stays empty and every item starts
                                // checked.
                                for (int i = 0; myCarts != null && i < myCarts.size(); i++) {
                                    for (CartListResult.DataBean.MyCartsBean.ItemsBean item : myCarts.get(i).getItems()) {
                                        if (!item.isChecked()) {
                                            uncheckedSkuIds.add(item.getSkuId());
                                        }
                                    }
                                }
                                // 从服务端获取数据
                                myCarts = data.get(0).getMyCarts();
                                // 默认全部选中，取消选中的商品保持不选
                                for (int i = 0; i < myCarts.size(); i++) {
                                    // Each group starts checked and is unchecked as soon as one of
                                    // its items is. Example: SKU 7 was unchecked before the reload
                                    // and the server returns SKUs 5, 7 and 9. SKUs 5 and 9 come
                                    // back checked, 7 stays unchecked and 7's group is unchecked.
                                    // SKUs new to the cart are never in the list, so they start
                                    // checked, and a group with no items stays checked.
                                    myCarts.get(i).setChecked(true);
                                    List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = myCarts.get(i).getItems();
                                    for (int j = 0; j < items.size(); j++) {
                                        items.get(j).setChecked(!uncheckedSkuIds.contains(items.get(j).getSkuId()));
                                        if (!items.get(j).isChecked()) {
                                            myCarts.get(i).setChecked(false);
                                        }
                                    }
                                }

                                // 购物车recycler view
                                cartAdapter = new CartAdapter2(myCarts);
                                // A fresh adapter on every load, so all rows bind again from the
                                // new myCarts and capture their new group positions.
                                cartRecyclerView.setAdapter(cartAdapter);
                                // 更新总价和总数
                                updateSummary();
                            }

                            // 合计购物车中全部商品数量
                            for (int x = 0; x < data.size(); x++) {
                                List<CartListResult.DataBean.MyCartsBean> myCarts = data.get(x).getMyCarts();
                                for (int j = 0; j < myCarts.size(); j++) {
                                    List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = myCarts.get(j).getItems();
                                    for (int k = 0; k < items.size(); k++) {
                                        total += items.get(k).getQty();
                                    }

                                }
                            }

                        } else if ("-1".equals(result.getResult().getCode())) {

                            // Code "-1" shows the same empty state as an empty data list, without
                            // touching myCarts or cartData.
                            cartRecyclerView.setVisibility(View.GONE);
                            nullLayout.setVisibility(View.VISIBLE);
                            cartControllerLayout.setVisibility(View.GONE);

                        } else
                            ToastUtils.show(CartListActivity.this, result.getResult().getMessage());

                        // 刷新其他页面
                        MainActivity.updateCartBadge(CartListActivity.this, total);
                    }
                });
        subscriptions.add(subscription);
    }

    private void initViews() {
        // Looks up the activity's views and attaches their handlers. It also subscribes to cart
        // notification events on the RxBus, kept in the inherited subscriptions collection.
        messageImageView = (ImageView) findViewById(R.id.message_image_view);
        administrationTextView = (TextView) findViewById(R.id.title_administration);
        submitLayout = (LinearLayout) findViewById(R.id.line_layout_submit);
        deleteLayout = (LinearLayout) findViewById(R.id.line_layout_delete);

        administrationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's own text holds the mode. "管理" switches to the delete bar and "完成"
                // switches back to the submit bar; any other text makes the tap do nothing.
                if (administrationTextView.getText().toString().trim().equals("管理")) {
                    administrationTextView.setText("完成");
                    submitLayout.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.VISIBLE);
                } else if (administrationTextView.getText().toString().trim().equals("完成")) {
                    administrationTextView.setText("管理");
                    submitLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                }

            }
        });
        ((TextView) findViewById(R.id.tv_collection)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCollect();
            }
        });
        // Deletes every checked item of cartData in one request.
        findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        backTextView = (TextView) findViewById(R.id.back);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        cartControllerLayout = (RelativeLayout) findViewById(R.id.cart_controller_relative_layout);
        cartRecyclerView = (RecyclerView) findViewById(R.id.cart_recycler_view);
        ((SimpleItemAnimator) cartRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        cartRecyclerView.setLayoutManager(new HPLinearLayoutManager(this));
        nullLayout = (RelativeLayout) findViewById(R.id.null_layout);
        recommendRecyclerView = (RecyclerView) findViewById(R.id.recommend_product_recycler_view);
        checkAllLayout = (LinearLayout) findViewById(R.id.check_all_layout);
        checkAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 全选按钮
                if (myCarts == null)
                    return;
                // Flips the value updateSummary last computed, so after a partial selection the
                // first tap checks everything.
                allChecked = !allChecked;
                if (allChecked) {
                    checkAllImageView.setImageResource(R.drawable.cart_selector_slector);
                } else {
                    checkAllImageView.setImageResource(R.drawable.cart_selector_normal);
                }
                // Writes the same flag into every group and item. The full notify then binds every
                // group again, and each binding creates a new item adapter that shows the new
                // marks.
                for (int i = 0; i < myCarts.size(); i++) {
                    CartListResult.DataBean.MyCartsBean cartGroup = myCarts.get(i);
                    cartGroup.setChecked(allChecked);
                    List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = cartGroup.getItems();
                    for (int j = 0; j < items.size(); j++) {
                        items.get(j).setChecked(allChecked);
                    }
                }
                if (cartAdapter != null) {
                    cartAdapter.notifyDataSetChanged();
                }
                // Recomputes the totals; with everything checked updateSummary sets allChecked to
                // true again, which matches the flip above.
                updateSummary();
            }
        });
        checkAllImageView = (ImageView) findViewById(R.id.check_all_image_view);
        submitTextView = (TextView) findViewById(R.id.submit_text_view);
        submitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // totalQty comes from the last updateSummary, so with nothing checked, or only
                // zero-quantity items checked, checkout is refused.
                if (totalQty == 0) {
                    ToastUtils.show(CartListActivity.this, "请选择商品");
                    return;
                }
                Intent intent = PlaceOrderActivity.createIntent(CartListActivity.this);
                // cartData is the same DataBean object that myCarts was read from in loadCart. It
                // is passed under the extra key "myCarts".
                intent.putExtra("myCarts", cartData);
                startActivity(intent);
            }
        });
        sumPriceTextView = (TextView) findViewById(R.id.sum_price_text_view);

        // Each CartNotifyRxBean whose init-data flag is set triggers markInitialized and so a full
        // cart reload; other events are ignored.
        Subscription subscription = RxBus.getInstance().toObservable(CartNotifyRxBean.class).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                handleNotify((CartNotifyRxBean) o);
            }

            public void handleNotify(CartNotifyRxBean bean) {
                if (bean.isInitData())
                    markInitialized();
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * 批量删除
     */
    private void deleteSelected() {

        // Nothing has been loaded yet, so there is nothing to delete.
        if (cartData == null)
            return;
        LoadingDialog.show(this);
        // Builds one key per checked item in the form companyId_skuId; for example company 12 and
        // SKU 345 give "12_345". The list is sent as a JSON array, and if nothing is checked the
        // array is empty and the request still goes out.
        List<String> list = new ArrayList<>();
        list.clear();
        // Reads the groups through cartData; the local name shadows the myCarts field.
        List<CartListResult.DataBean.MyCartsBean> myCarts = cartData.getMyCarts();
        for (int i = 0; i < myCarts.size(); i++) {
            List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = myCarts.get(i).getItems();
            for (int j = 0; j < items.size(); j++) {

                CartListResult.DataBean.MyCartsBean.ItemsBean sonBean = items.get(j);
                if (sonBean.isChecked())
                    list.add(myCarts.get(i).getCompanyId() + "_" + sonBean.getSkuId());
            }
        }

        Subscription subscription = ApiClient.create(ApiUrls.CartBatchDeleteApi.class, UserSession.GETINSTANCE.getSession())
                .deleteCarts(new Gson().toJson(list))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The cast relies on deleteCarts emitting CommonResult objects.
                        handleResult((CommonResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    public void handleResult(CommonResult result) {
                        LoadingDialog.dismiss();
                        // On success a logged-in user gets a full reload; otherwise the badge is
                        // set to 0 without reloading. The server message is shown whatever the
                        // code.
                        if (result.getResult().getCode().equals("200")) {
                            // 重新走一遍获取购物车信息
                            if (UserSession.GETINSTANCE.isLogin()) {
                                loadCart();
                            } else {
                                MainActivity.updateCartBadge(CartListActivity.this,0);
                            }
                        }
                        ToastUtils.show(CartListActivity.this, result.getResult().getMessage());
                    }
                });
        subscriptions.add(subscription);
    }

    private void onCollect() {

    }

    /**
     * Outer cart adapter that shows one row per shop group, each with a nested RecyclerView of
     * that group's products. Binding a row again replaces its nested adapter, which is how item
     * check marks are redrawn after group-level changes.
     */
    class CartAdapter2 extends RecyclerView.Adapter<CartAdapter2.CartHolder> {

        private final List<CartListResult.DataBean.MyCartsBean> cartGroups;

        public CartAdapter2(List<CartListResult.DataBean.MyCartsBean> cartGroups) {
            this.cartGroups = cartGroups;
        }

        @Override
        public CartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CartListActivity.this).inflate(R.layout.fragment_cart_recycler_view_item2, parent, false);
            return new CartHolder(view);
        }

        @Override
        public void onBindViewHolder(CartHolder holder, final int position) {

            // Reads the activity's myCarts rather than cartGroups. These are the same list because
            // the adapter is built from myCarts in loadCart.
            final CartListResult.DataBean.MyCartsBean cartGroup = myCarts.get(position);
            final List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = cartGroup.getItems();

            // 公司名
            holder.shopTitleTextView.setText(cartGroup.getCompanyName());
            // 去商店详情
            holder.shopTitleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The company type picks the detail screen: 1 opens ShopDetailInfoActivity and
                    // 2 opens LocalShopDetailInfoActivity, while any other type ignores the tap.
                    // The id is passed as a string.
                    int type = cartGroup.getCompanyType();
                    if (type == 1) {
                        Intent intent = ShopDetailInfoActivity.createIntent(CartListActivity.this, cartGroup.getCompanyId() + "");
                        startActivity(intent);
                    } else if (type == 2) {
                        Intent intent = LocalShopDetailInfoActivity.newIntent(CartListActivity.this, cartGroup.getCompanyId() + "");
                        startActivity(intent);
                    }
                }
            });

            // all check icon
            if (cartGroup.isChecked()) {
                holder.allCheckImageView.setImageResource(R.drawable.cart_selector_slector);
            } else {
                holder.allCheckImageView.setImageResource(R.drawable.cart_selector_normal);
            }
            // Tapping the shop mark gives every item of the group the group's new state and binds
            // the row again. The payload passed to notifyItemChanged is not read by this
            // onBindViewHolder, so the whole row binds, including a new item adapter with the new
            // marks.
            holder.allCheckImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 切换checked状态
                    cartGroup.setChecked(!cartGroup.isChecked());

                    // 所有item也修改成一样的状态
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setChecked(cartGroup.isChecked());
                    }
                    // 值更新了 其他都没变 只需要更新item
                    notifyItemChanged(position, position);
                    // 更新合计部分
                    updateSummary();
                }
            });

            // The group position is fixed at bind time; the item handlers use it to find the group
            // in myCarts, so rows must bind again whenever positions shift.
            holder.productRecyclerView.setAdapter(new CartItemAdapter2(this, items, position));
        }

        @Override
        public int getItemCount() {
            return cartGroups.size();
        }

        public class CartHolder extends RecyclerView.ViewHolder {

            private TextView shopTitleTextView;

            private RecyclerView productRecyclerView;

            private TextView favorableInfoTextView;
            private TextView againTextView;
            private ImageView allCheckImageView;

            public CartHolder(View itemView) {
                super(itemView);
                shopTitleTextView = (TextView) itemView.findViewById(R.id.shop_title_text_view);
                productRecyclerView = (RecyclerView) itemView.findViewById(R.id.product_recycler_view);
                // Each row's nested list gets its own layout manager, with change animations off
                // as in the outer list.
                productRecyclerView.setLayoutManager(new HPLinearLayoutManager(CartListActivity.this));
                ((SimpleItemAnimator) productRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                favorableInfoTextView = (TextView) itemView.findViewById(R.id.favorable_info_text_view);
                againTextView = (TextView) itemView.findViewById(R.id.again_text_view);
                allCheckImageView = (ImageView) itemView.findViewById(R.id.all_check_image_view);
            }
        }
    }

    /**
     * Product rows of one shop group. They edit the item objects in place (check flag and
     * quantity), send quantity changes to the server, and report group-level check changes back to
     * the owning CartAdapter2 by group position.
     */
    class CartItemAdapter2 extends RecyclerView.Adapter<CartItemAdapter2.CartItemHodler> {

        private final List<CartListResult.DataBean.MyCartsBean.ItemsBean> items;

        private final CartAdapter2 cartAdapter;
        /**
         * Index of this group in myCarts when the outer row was bound. It is used to build the
         * companyId_skuId key and to set the group's checked flag.
         */
        private final int groupPosition;

        public CartItemAdapter2(CartAdapter2 cartAdapter, List<CartListResult.DataBean.MyCartsBean.ItemsBean> items, int groupPosition) {
            this.items = items;
            this.cartAdapter = cartAdapter;
            this.groupPosition = groupPosition;
        }

        @Override
        public CartItemHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CartListActivity.this).inflate(R.layout.fragment_cart_recycler_view_product_item2, parent, false);
            return new CartItemHodler(view);
        }

        @Override
        public void onBindViewHolder(final CartItemHodler holder, final int position) {

            final CartListResult.DataBean.MyCartsBean.ItemsBean item = items.get(position);
            String defaultImg = item.getDefaultImg();
            String url = "";
            if (!TextUtils.isEmpty(defaultImg)) {
                // Adds a size variant to the image path by repeating the extension after
                // ".220x220.". Example: "x/abc.png" becomes "x/abc.png.220x220.png". A name with
                // no dot, or one ending in a dot, gets no suffix, because split drops trailing
                // empty parts.
                String[] split = defaultImg.split("\\.");
                url = "https://img.cartshop.example/" + defaultImg + (split.length > 1 ? ".220x220." + split[split.length - 1] : "");
            } else {
                // A null or empty name still produces a URL; if it fails to load, Glide shows the
                // error drawable.
                url = "https://img.cartshop.example/" + defaultImg;
            }

            Glide.with(CartListActivity.this).load(url).dontAnimate().error(R.drawable.error).into(holder.productImageView);

            holder.nameTextView.setText(item.getSkuName());
            // The next +/- click parses this text rather than reading item.getQty(), so the text
            // must always show the server-accepted quantity.
            holder.countTextView.setText(item.getQty() + "");
            holder.standardTextView.setText("规格: " + item.getNorm());
            holder.standardTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the SKU dialog for this product with the row's current SKU
                    // preselected; see loadItemSkus.
                    int skuId = item.getSkuId();
                    // 获取这件商品的sku
                    loadItemSkus(item.getItemId(), skuId);
                }
            });
            holder.priceTextView.setText(PriceFormatter.format(CartListActivity.this, item.getPrice(), 11));

            // 去详情
            holder.productImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item id is passed to the product detail screen as a string.
                    Intent intent = ProductInfoActivtiy.createIntent(CartListActivity.this, item.getItemId()+"");
                    startActivity(intent);
                }
            });

            // Minus is usable only when the quantity is above both the minimum order quantity and
            // 1. Example: with moq 3, quantity 3 disables it and 4 enables it; with moq 0,
            // quantity 1 disables it and 2 enables it.
            if (item.getMoq() < item.getQty() && item.getQty() > 1) {
                holder.minusImageView.setEnabled(true);
            } else {
                holder.minusImageView.setImageResource(R.drawable.cart_jian);
                holder.minusImageView.setEnabled(false);
            }

            holder.minusImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // 减
                    final int newCount = Integer.parseInt(holder.countTextView.getText().toString().trim()) - 1;

                    LoadingDialog.show(CartListActivity.this);
                    Subscription subscription = ApiClient.create(ApiUrls.CartAddApi.class, UserSession.GETINSTANCE.getSession())
                            .addOrUpdateCart(myCarts.get(groupPosition).getCompanyId() + "_" + item.getSkuId(), newCount)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onNext(Object o) {
                                    handleResult((CommonResult) o);
                                }

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    LoadingDialog.dismiss();
                                }

                                public void handleResult(CommonResult result) {

                                    LoadingDialog.dismiss();
                                    // The display and the model change only after the server
                                    // accepts the value; a rejected value leaves both as they were
                                    // and shows the server message.
                                    if ("200".equals(result.getResult().getCode())) {
                                        holder.countTextView.setText(newCount + "");
                                        item.setQty(newCount);

                                        // At or below the minimum, or at 1, the minus icon is
                                        // reset and the control stops taking clicks.
                                        if (newCount <= item.getMoq() || newCount <= 1) {
                                            holder.minusImageView.setImageResource(R.drawable.cart_jian);
                                            holder.minusImageView.setClickable(false);

                                            Log.e("---->>","quxiao");
                                        }

                                        updateSummary();
                                        // Logged-in users get a full reload after the local
                                        // update, which also rebuilds the list; otherwise only the
                                        // badge is reset to 0.
                                        if (UserSession.GETINSTANCE.isLogin()) {
                                            loadCart();
                                        } else {
                                            MainActivity.updateCartBadge(CartListActivity.this, 0);
                                        }
                                    } else
                                        ToastUtils.show(CartListActivity.this, result.getResult().getMessage());
                                }
                            });
                    subscriptions.add(subscription);
                }
            });

            holder.addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 加

                    final int newCount = Integer.parseInt(holder.countTextView.getText().toString().trim()) + 1;
                    // 999 is the upper limit; a click that would go past it does nothing and shows
                    // no message.
                    if (newCount <= 999) {
                        LoadingDialog.show(CartListActivity.this);
                        Subscription subscription = ApiClient.create(ApiUrls.CartAddApi.class, UserSession.GETINSTANCE.getSession())
                                .addOrUpdateCart(myCarts.get(groupPosition).getCompanyId() + "_" + item.getSkuId(), newCount)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber() {
                                    @Override
                                    public void onNext(Object o) {
                                        handleResult((CommonResult) o);
                                    }

                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        LoadingDialog.dismiss();
                                    }

                                    public void handleResult(CommonResult result) {

                                        LoadingDialog.dismiss();
                                        if ("200".equals(result.getResult().getCode())) {
                                            holder.countTextView.setText(newCount + "");
                                            item.setQty(newCount);

                                            // After an increase the minus control is restored,
                                            // whatever the minimum order quantity.
                                            holder.minusImageView.setImageResource(R.drawable.selector_cart_minus);
                                            holder.minusImageView.setClickable(true);

                                            updateSummary();
                                            if (UserSession.GETINSTANCE.isLogin()) {
                                                loadCart();
                                            } else {
                                                MainActivity.updateCartBadge(CartListActivity.this, 0);
                                            }
                                        } else
                                            ToastUtils.show(CartListActivity.this, result.getResult().getMessage());
                                    }
                                });
                        subscriptions.add(subscription);
                    }
                }
            });

            holder.countLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Seeds the shared tempQty with the item's current quantity; the dialog's +/-
                    // buttons change tempQty and the text field together.
                    tempQty = item.getQty();

                    // 弹出修改商品数量弹出框
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(CartListActivity.this);
                    View notifyDialogView = LayoutInflater.from(CartListActivity.this).inflate(R.layout.dialog_fragment_shopping_modify_num, null);
                    final AlertDialog dialog = alertDialog.setView(notifyDialogView).show();

                    final EditText et_productnum = (EditText) notifyDialogView.findViewById(R.id.product_num_edit_text);
                    // 默认显示数量
                    et_productnum.setText(tempQty + "");
                    // 全选输入框
                    et_productnum.selectAll();
                    // 弹出输入键盘
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) et_productnum.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(et_productnum, 0);
                        }

                    }, 200);

                    // 减
                    ((ImageView) notifyDialogView.findViewById(R.id.subtract_image_view)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Empty text stops here with a message, so parseInt below always gets
                            // some text.
                            if (TextUtils.isEmpty(et_productnum.getText())) {
                                ToastUtils.show(CartListActivity.this, "商品数量不能为空");
                                return;
                            }
                            tempQty = (Integer.parseInt(String.valueOf(et_productnum.getText())));
                            // This button never goes below 1; the minimum order quantity is
                            // checked only on confirm.
                            if (tempQty <= 1) {
                                ToastUtils.show(CartListActivity.this, "数量不能小于1");
                            } else {
                                --tempQty;
                                et_productnum.setText(tempQty + "");
                                // Moves the cursor to the end of the new number, e.g. after 10 is
                                // shown the cursor sits at index 2.
                                et_productnum.setSelection((tempQty + "").length());
                            }

                        }
                    });
                    // 加
                    ((ImageView) notifyDialogView.findViewById(R.id.add_image_view)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (TextUtils.isEmpty(et_productnum.getText())) {
                                ToastUtils.show(CartListActivity.this, "商品数量不能为空");
                                return;
                            }
                            tempQty = (Integer.parseInt(String.valueOf(et_productnum.getText())));
                            // The dialog's plus stops at 999, matching the check on confirm.
                            if (tempQty >= 999) {
                                ToastUtils.show(CartListActivity.this, "最大购买量为999");
                            } else {
                                ++tempQty;
                                et_productnum.setText(tempQty + "");
                                // 光标定位
                                et_productnum.setSelection((tempQty + "").length());
                            }

                        }
                    });
                    // 取消
                    ((TextView) notifyDialogView.findViewById(R.id.cancel_text_view)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // 确定
                    ((TextView) notifyDialogView.findViewById(R.id.confirm_text_view)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (TextUtils.isEmpty(et_productnum.getText())) {
                                ToastUtils.show(CartListActivity.this, "商品数量不能为空");
                            } else {
                                // 获取EditText的内容
                                final int newCount = Integer.parseInt(String.valueOf(et_productnum.getText()));
                                // The accepted range runs from max(1, moq) to 999. Example with
                                // moq 5: 4 is refused as below the minimum, 5 and 999 are sent,
                                // and 1000 is refused as too large.
                                if (newCount < 1 || newCount < item.getMoq()) {
                                    ToastUtils.show(CartListActivity.this, "商品数量不能小于最小起订量");
                                } else if (newCount > 999) {
                                    ToastUtils.show(CartListActivity.this, "超出最大购买量");
                                } else {
                                    // 更新购物车
                                    LoadingDialog.show(CartListActivity.this);
                                    Subscription subscription = ApiClient.create(ApiUrls.CartAddApi.class, UserSession.GETINSTANCE.getSession())
                                            .addOrUpdateCart(myCarts.get(groupPosition).getCompanyId() + "_" + item.getSkuId(), newCount)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Subscriber() {
                                                @Override
                                                public void onNext(Object o) {
                                                    handleResult((CommonResult) o);
                                                }

                                                @Override
                                                public void onCompleted() {

                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    LoadingDialog.dismiss();
                                                }

                                                public void handleResult(CommonResult result) {

                                                    LoadingDialog.dismiss();
                                                    // A confirmed edit does not reload the cart; only
                                                    // this row's text, the item's quantity and the
                                                    // totals change.
                                                    if ("200".equals(result.getResult().getCode())) {
                                                        holder.countTextView.setText(newCount + "");
                                                        item.setQty(newCount);

                                                        if (newCount <= item.getMoq() || newCount <= 1) {
                                                            holder.minusImageView.setImageResource(R.drawable.cart_jian);
                                                            holder.minusImageView.setClickable(false);
                                                        }

                                                        updateSummary();
                                                    } else
                                                        ToastUtils.show(CartListActivity.this, result.getResult().getMessage());
                                                }
                                            });
                                    subscriptions.add(subscription);

                                    // The dialog closes as soon as the request is sent, before the
                                    // server answers; a rejection then shows up as a message.
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                }
            });

            // bg
            if (item.isChecked()) {
                holder.checkImageView.setImageResource(R.drawable.cart_selector_slector);
            } else {
                holder.checkImageView.setImageResource(R.drawable.cart_selector_normal);
            }
            // Toggles only this item; refreshGroupChecked then updates the group flag, the totals
            // and the group row.
            holder.checkImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 切换checked状态
                    item.setChecked(!item.isChecked());

                    refreshGroupChecked();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The group is checked exactly when all of its items are. Example: with 3 items of which 2
         * are checked the group is unchecked; checking the third makes 3 equal 3 and the group
         * checked. Then the totals are recomputed and the outer row binds again, which creates a
         * new item adapter and redraws this item's mark.
         */
        private void refreshGroupChecked() {

            int check = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isChecked()) {
                    check++;
                }
            }
            if (check == items.size()) {
                myCarts.get(groupPosition).setChecked(true);
            } else {
                myCarts.get(groupPosition).setChecked(false);
            }
            Log.e("111--", "000");
            updateSummary();

            // 刷新组
            cartAdapter.notifyItemChanged(groupPosition);
        }

        /**
         * Holds the views of one product row in the CartAdapter2 layout.
         */
        public class CartItemHodler extends RecyclerView.ViewHolder {

            private final ImageView checkImageView;
            private final ImageView productImageView;
            private final TextView nameTextView;
            private final TextView standardTextView;
            private final TextView priceTextView;
            private final ImageView minusImageView;
            private final RelativeLayout countLayout;
            private final TextView countTextView;
            private final ImageView addImageView;

            public CartItemHodler(View itemView) {
                super(itemView);

                checkImageView = (ImageView) itemView.findViewById(R.id.product_check_image_view);
                productImageView = (ImageView) itemView.findViewById(R.id.imageView);
                nameTextView = (TextView) itemView.findViewById(R.id.product_name_text_view);
                standardTextView = (TextView) itemView.findViewById(R.id.standard_text_view);
                priceTextView = (TextView) itemView.findViewById(R.id.current_price_text_view);
                minusImageView = (ImageView) itemView.findViewById(R.id.jian_image_view);
                countLayout = (RelativeLayout) itemView.findViewById(R.id.product_count_layout);
                countTextView = (TextView) itemView.findViewById(R.id.product_count_text_view);
                addImageView = (ImageView) itemView.findViewById(R.id.add_image_view);

            }
        }
    }


    /**
     * Outer adapter with the same group rows plus a per-group edit toggle; its rows host
     * CartItemAdapter lists. Check and summary handling are the same as in CartAdapter2, but rows
     * are read from cartGroups.
     */
    class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {

        private List<CartListResult.DataBean.MyCartsBean> cartGroups;

        public CartAdapter(List<CartListResult.DataBean.MyCartsBean> cartGroups) {
            this.cartGroups = cartGroups;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CartListActivity.this).inflate(R.layout.fragment_cart_recycler_view_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // Rows are read from the list given to the constructor.
            final CartListResult.DataBean.MyCartsBean cartGroup = cartGroups.get(position);
            final List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = cartGroup.getItems();
            holder.shopTitleTextView.setText(cartGroup.getCompanyName());
            // 去商家详情页面
            holder.shopTitleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int type = cartGroup.getCompanyType();
                    if (type == 1) {
                        Intent intent = ShopDetailInfoActivity.createIntent(CartListActivity.this, cartGroup.getCompanyId() + "");
                        startActivity(intent);
                    } else if (type == 2) {
                        Intent intent = LocalShopDetailInfoActivity.newIntent(CartListActivity.this, cartGroup.getCompanyId() + "");
                        startActivity(intent);
                    }
                }
            });

            // all check
            if (cartGroup.isChecked()) {
                holder.allCheckImageView.setImageResource(R.drawable.cart_selector_slector);
            } else {
                holder.allCheckImageView.setImageResource(R.drawable.cart_selector_normal);
            }
            holder.allCheckImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // 切换checked状态
                    cartGroup.setChecked(!cartGroup.isChecked());

                    // 所有item也修改成一样的状态
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setChecked(cartGroup.isChecked());
                    }

                    // 值更新了 其他都没变 只需要更新item
                    notifyItemChanged(position, position);

                    // 更新合计部分
                    updateSummary();
                }
            });

            // The group's edit flag picks the label: "完成" while editing and "编辑" otherwise.
            if (cartGroup.isEditMode()) {
                holder.compileTextView.setText("完成");
            } else {
                holder.compileTextView.setText("编辑");
            }
            holder.compileTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!cartGroup.isEditMode()) {

                    }
                    // Flips the group's edit mode and copies it to every item, then binds the row
                    // again so each item shows its edit or normal layout.
                    cartGroup.setEditMode(!cartGroup.isEditMode());

                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setEditMode(cartGroup.isEditMode());
                    }

                    notifyItemChanged(position, position);
                }
            });

            // As in CartAdapter2, the nested adapter is replaced on each bind and keeps the group
            // position of this binding.
            holder.productRecyclerView.setAdapter(new CartItemAdapter(this, items, position));
        }

        @Override
        public int getItemCount() {
            return cartGroups.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView shopTitleTextView;
            private TextView compileTextView;

            private RecyclerView productRecyclerView;

            private TextView favorableInfoTextView;
            private TextView againTextView;
            private ImageView allCheckImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                shopTitleTextView = (TextView) itemView.findViewById(R.id.shop_title_text_view);
                compileTextView = (TextView) itemView.findViewById(R.id.compile_text_view);
                productRecyclerView = (RecyclerView) itemView.findViewById(R.id.product_recycler_view);
                productRecyclerView.setLayoutManager(new HPLinearLayoutManager(CartListActivity.this));
                ((SimpleItemAnimator) productRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

                favorableInfoTextView = (TextView) itemView.findViewById(R.id.favorable_info_text_view);
                againTextView = (TextView) itemView.findViewById(R.id.again_text_view);
                allCheckImageView = (ImageView) itemView.findViewById(R.id.all_check_image_view);
            }
        }
    }

    /**
     * Product rows for CartAdapter. Normal mode shows the name, price and quantity; edit mode
     * shows the quantity controls, the SKU text and a delete action. Quantity and check handling
     * work as in CartItemAdapter2.
     */
    class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.ViewHolder> {

        private List<CartListResult.DataBean.MyCartsBean.ItemsBean> items;

        private CartAdapter cartAdapter;
        private int groupPosition;

        public CartItemAdapter(CartAdapter cartAdapter, List<CartListResult.DataBean.MyCartsBean.ItemsBean> items, int groupPosition) {
            this.items = items;
            this.cartAdapter = cartAdapter;
            this.groupPosition = groupPosition;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CartListActivity.this).inflate(R.layout.fragment_cart_recycler_view_product_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            final CartListResult.DataBean.MyCartsBean.ItemsBean item = items.get(position);
            String defaultImg = item.getDefaultImg();
            String url = "";
            // Same size-suffix rule as CartItemAdapter2, but the extension is taken with substring
            // after the last dot; the split only decides whether a suffix is added.
            if (!TextUtils.isEmpty(defaultImg))
                url = "https://img.cartshop.example/" + defaultImg + (defaultImg.split("\\.").length > 1 ? ".220x220." + defaultImg.substring(defaultImg.lastIndexOf(".") + 1) : "");
            else
                url = "https://img.cartshop.example/" + defaultImg;

            Glide.with(CartListActivity.this).load(url).dontAnimate().error(R.drawable.error).into(holder.productImageView);

            // 去详情
            holder.productImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = ProductInfoActivtiy.createIntent(CartListActivity.this, item.getItemId()+"");
                    startActivity(intent);
                }
            });
            // Taps on both the normal and the edit layout open the product detail, just as the
            // image does.
            holder.compileFalseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = ProductInfoActivtiy.createIntent(CartListActivity.this, item.getItemId()+"");
                    startActivity(intent);
                }
            });
            holder.compileTrueLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = ProductInfoActivtiy.createIntent(CartListActivity.this, item.getItemId()+"");
                    startActivity(intent);
                }
            });

            // Edit mode only swaps these two layouts; nothing else in the row depends on it.
            if (item.isEditMode()) {
                holder.compileFalseLayout.setVisibility(View.GONE);
                holder.compileTrueLayout.setVisibility(View.VISIBLE);
            } else {
                holder.compileFalseLayout.setVisibility(View.VISIBLE);
                holder.compileTrueLayout.setVisibility(View.GONE);
            }

            holder.nameTextView.setText(item.getSkuName());

            // The standard text view is hidden here, and the SKU name appears in
            // standardInfoTextView instead.
            holder.standardTextView.setVisibility(View.GONE);

            holder.priceTextView.setText(PriceFormatter.format(CartListActivity.this, item.getPrice(), 11));
            // Normal mode shows the quantity as "x" plus the number, e.g. "x3".
            holder.quantityTextView.setText("x" + item.getQty());
            holder.standardInfoTextView.setText("规格：" + item.getSkuName());
            holder.countTextView.setText(item.getQty() + "");

            if (item.getMoq() < item.getQty() && item.getQty() > 1) {
                holder.minusImageView.setEnabled(true);
            } else {
                holder.minusImageView.setImageResource(R.drawable.cart_jian);
                holder.minusImageView.setEnabled(false);
            }

            // Asks for confirmation, then deletes only this item through the batch-delete API with
            // a one-element list.
            holder.deleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 删除
                    AlertDialog.Builder selectDialog = new AlertDialog.Builder(CartListActivity.this);

                    View selectDialogView = LayoutInflater.from(CartListActivity.this).inflate(R.layout.dialog_cart_delete, null);
                    final AlertDialog dialog = selectDialog.setView(selectDialogView).show();

                    ((ImageView) selectDialogView.findViewById(R.id.cancel_text_view)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    ((ImageView) selectDialogView.findViewById(R.id.confirm_text_view)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            LoadingDialog.show(CartListActivity.this);
                            List<String> skuIdS = new ArrayList<>();
                            // Same companyId_skuId key format as deleteSelected, taken from this
                            // adapter's group.
                            skuIdS.add(myCarts.get(groupPosition).getCompanyId() + "_" + item.getSkuId());

                            Subscription subscription = ApiClient.create(ApiUrls.CartBatchDeleteApi.class, UserSession.GETINSTANCE.getSession())
                                    .deleteCarts(new Gson().toJson(skuIdS))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber() {
                                        @Override
                                        public void onNext(Object o) {
                                            handleResult((CommonResult) o);
                                        }

                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            LoadingDialog.dismiss();
                                        }

                                        public void handleResult(CommonResult result) {

                                            // On success the item is first removed locally so the
                                            // list updates at once. If its group becomes empty the
                                            // whole group is removed, and when that was the last
                                            // group the empty layout is shown.
                                            if ("200".equals(result.getResult().getCode())) {

                                                items.remove(position);

                                                if (items.size() == 0) {
                                                    // items被删除完说明该商家下面的商品全部被删除了
                                                    myCarts.remove(groupPosition);
                                                    // 这里需要判断如果整个购物车都空了
                                                    if (myCarts.size() == 0) {
                                                        cartRecyclerView.setVisibility(View.GONE);
                                                        nullLayout.setVisibility(View.VISIBLE);
                                                        cartControllerLayout.setVisibility(View.GONE);
                                                    }

                                                    // Rows after the removed group bind again, so their
                                                    // item adapters capture their new group positions.
                                                    // Example: removing group 1 of 4 leaves 3 groups and
                                                    // binds positions 1 and 2 again.
                                                    cartAdapter.notifyItemRemoved(groupPosition);
                                                    cartAdapter.notifyItemRangeChanged(groupPosition, myCarts.size() - groupPosition);

                                                } else {
                                                    // The same applies to items: removing item 2 of 5
                                                    // leaves 4 items and binds positions 2 and 3 again,
                                                    // so their handlers capture the shifted positions.
                                                    notifyItemRemoved(position);
                                                    notifyItemRangeChanged(position, items.size() - position);
                                                }

                                                updateSummary();

                                                // Reloads the cart after the local removal. The
                                                // reload keeps the selection of the remaining
                                                // items.
                                                loadCart();
                                            } else
                                                ToastUtils.show(CartListActivity.this, result.getResult().getMessage());
                                        }
                                    });
                            subscriptions.add(subscription);
                        }
                    });
                }
            });
            // Sends the same absolute-quantity request as CartItemAdapter2, but on success it
            // reloads the cart without checking the login state.
            holder.minusImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 减
                    final int newCount = Integer.parseInt(holder.countTextView.getText().toString().trim()) - 1;

                    LoadingDialog.show(CartListActivity.this);
                    Subscription subscription = ApiClient.create(ApiUrls.CartAddApi.class, UserSession.GETINSTANCE.getSession())
                            .addOrUpdateCart(myCarts.get(groupPosition).getCompanyId() + "_" + item.getSkuId(), newCount)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onNext(Object o) {
                                    handleResult((CommonResult) o);
                                }

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    LoadingDialog.dismiss();
                                }

                                public void handleResult(CommonResult result) {

                                    if ("200".equals(result.getResult().getCode())) {
                                        holder.countTextView.setText(newCount + "");
                                        item.setQty(newCount);

                                        // Same rule as the bind-time check: at or below the
                                        // minimum, or at 1, minus is disabled.
                                        if (newCount <= item.getMoq() || newCount <= 1) {
                                            holder.minusImageView.setImageResource(R.drawable.cart_jian);
                                            holder.minusImageView.setEnabled(false);
                                        }

                                        updateSummary();
                                        // 重新走一遍获取购物车信息
                                        loadCart();
                                    } else
                                        ToastUtils.show(CartListActivity.this, result.getResult().getMessage());
                                }
                            });
                    subscriptions.add(subscription);
                }
            });

            // Same 999 limit as CartItemAdapter2; on success the minus control is enabled again
            // and the cart reloads.
            holder.addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 加
                    final int newCount = Integer.parseInt(holder.countTextView.getText().toString().trim()) + 1;
                    if (newCount <= 999) {
                        LoadingDialog.show(CartListActivity.this);
                        Subscription subscription = ApiClient.create(ApiUrls.CartAddApi.class, UserSession.GETINSTANCE.getSession())
                                .addOrUpdateCart(myCarts.get(groupPosition).getCompanyId() + "_" + item.getSkuId(), newCount)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber() {
                                    @Override
                                    public void onNext(Object o) {
                                        handleResult((CommonResult) o);
                                    }

                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        LoadingDialog.dismiss();
                                    }

                                    public void handleResult(CommonResult result) {

                                        if ("200".equals(result.getResult().getCode())) {
                                            holder.countTextView.setText(newCount + "");
                                            item.setQty(newCount);

                                            holder.minusImageView.setImageResource(R.drawable.selector_cart_minus);
                                            holder.minusImageView.setEnabled(true);

                                            updateSummary();
                                            // 重新走一遍获取购物车信息
                                            loadCart();
                                        } else
                                            ToastUtils.show(CartListActivity.this, result.getResult().getMessage());
                                    }
                                });
                        subscriptions.add(subscription);
                    }
                }
            });

            // Opens the same quantity dialog as CartItemAdapter2, seeded from the item and sharing
            // tempQty.
            holder.countLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    tempQty = item.getQty();

                    // 弹出修改商品数量弹出框
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(CartListActivity.this);
                    View notifyDialogView = LayoutInflater.from(CartListActivity.this).inflate(R.layout.dialog_fragment_shopping_modify_num, null);
                    final AlertDialog dialog = alertDialog.setView(notifyDialogView).show();

                    final EditText et_productnum = (EditText) notifyDialogView.findViewById(R.id.product_num_edit_text);
                    // 默认显示数量
                    et_productnum.setText(tempQty + "");
                    // 全选输入框
                    et_productnum.selectAll();
                    // 弹出输入键盘
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) et_productnum
                                    .getContext().getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(et_productnum, 0);
                        }

                    }, 200);

                    // 减
                    ((ImageView) notifyDialogView.findViewById(R.id.subtract_image_view)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tempQty = (Integer.parseInt(String.valueOf(et_productnum.getText())));
                            if (tempQty <= 1) {
                                ToastUtils.show(CartListActivity.this, "数量不能小于1");
                            } else {
                                --tempQty;
                                et_productnum.setText(tempQty + "");
                                et_productnum.setSelection((tempQty + "").length());
                            }

                        }
                    });
                    // 加
                    ((ImageView) notifyDialogView.findViewById(R.id.add_image_view)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tempQty = (Integer.parseInt(String.valueOf(et_productnum.getText())));
                            if (tempQty >= 999) {
                                ToastUtils.show(CartListActivity.this, "最大购买量为999");
                            } else {
                                ++tempQty;
                                et_productnum.setText(tempQty + "");
                                // 光标定位
                                et_productnum.setSelection((tempQty + "").length());
                            }

                        }
                    });
                    // 取消
                    ((TextView) notifyDialogView.findViewById(R.id.cancel_text_view)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // 确定
                    ((TextView) notifyDialogView.findViewById(R.id.confirm_text_view)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            if (TextUtils.isEmpty(et_productnum.getText())) {
                                ToastUtils.show(CartListActivity.this, "商品数量不能为空");
                            } else {
                                // 获取EditText的内容
                                final int newCount = Integer.parseInt(String.valueOf(et_productnum.getText()));
                                // Same accepted range as CartItemAdapter2: from max(1, moq) to
                                // 999.
                                if (newCount < 1 || newCount < item.getMoq()) {
                                    ToastUtils.show(CartListActivity.this, "商品数量不能小于最小起订量");
                                } else if (newCount > 999) {
                                    ToastUtils.show(CartListActivity.this, "超出最大购买量");
                                } else {
                                    // 更新购物车
                                    LoadingDialog.show(CartListActivity.this);
                                    Subscription subscription = ApiClient.create(ApiUrls.CartAddApi.class, UserSession.GETINSTANCE.getSession())
                                            .addOrUpdateCart(myCarts.get(groupPosition).getCompanyId() + "_" + item.getSkuId(), newCount)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Subscriber() {
                                                @Override
                                                public void onNext(Object o) {
                                                    handleResult((CommonResult) o);
                                                }

                                                @Override
                                                public void onCompleted() {

                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    LoadingDialog.dismiss();
                                                }

                                                public void handleResult(CommonResult result) {

                                                    LoadingDialog.dismiss();
                                                    if ("200".equals(result.getResult().getCode())) {
                                                        holder.countTextView.setText(newCount + "");
                                                        item.setQty(newCount);

                                                        if (newCount <= item.getMoq() || newCount <= 1) {
                                                            holder.minusImageView.setImageResource(R.drawable.cart_jian);
                                                            holder.minusImageView.setEnabled(false);
                                                        }

                                                        updateSummary();
                                                    } else
                                                        ToastUtils.show(CartListActivity.this, result.getResult().getMessage());
                                                }
                                            });
                                    subscriptions.add(subscription);

                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                }
            });

            // bg
            if (item.isChecked()) {
                holder.checkImageView.setImageResource(R.drawable.cart_selector_slector);
            } else {
                holder.checkImageView.setImageResource(R.drawable.cart_selector_normal);
            }
            // Toggles only this item; refreshGroupChecked then updates the group flag, the totals
            // and the group row.
            holder.checkImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 切换checked状态
                    item.setChecked(!item.isChecked());

                    refreshGroupChecked();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Same rule as in CartItemAdapter2: the group is checked exactly when every item is
         * checked, and then the group row binds again.
         */
        private void refreshGroupChecked() {

            int check = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isChecked()) {
                    check++;
                }
            }
            if (check == items.size()) {
                myCarts.get(groupPosition).setChecked(true);
            } else {
                myCarts.get(groupPosition).setChecked(false);
            }
            Log.e("111--", "000");
            updateSummary();

            // 刷新组
            cartAdapter.notifyItemChanged(groupPosition);
        }

        /**
         * Holds the views of one product row in the CartAdapter layout, for both the normal and
         * the edit layout.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView productImageView;
            private LinearLayout compileTrueLayout;
            private RelativeLayout minusLayout;
            private RelativeLayout countLayout;
            private TextView countTextView;
            private RelativeLayout addLayout;
            private TextView standardInfoTextView;
            private TextView deleteTextView;
            private LinearLayout compileFalseLayout;
            private TextView nameTextView;
            private TextView standardTextView;
            private TextView priceTextView;
            private TextView oldPriceTextView;
            private TextView quantityTextView;
            private ImageView minusImageView;
            private ImageView addImageView;
            private ImageView checkImageView;

            public ViewHolder(View itemView) {
                super(itemView);

                checkImageView = (ImageView) itemView.findViewById(R.id.product_check_image_view);
                productImageView = (ImageView) itemView.findViewById(R.id.imageView);
                compileTrueLayout = (LinearLayout) itemView.findViewById(R.id.compile_true_layout);
                minusLayout = (RelativeLayout) itemView.findViewById(R.id.jian_layout);
                countLayout = (RelativeLayout) itemView.findViewById(R.id.product_count_layout);
                countTextView = (TextView) itemView.findViewById(R.id.product_count_text_view);
                addLayout = (RelativeLayout) itemView.findViewById(R.id.add_layout);
                standardInfoTextView = (TextView) itemView.findViewById(R.id.standard_info_text_view);
                deleteTextView = (TextView) itemView.findViewById(R.id.delete_layout);
                compileFalseLayout = (LinearLayout) itemView.findViewById(R.id.compile_false_layout);
                nameTextView = (TextView) itemView.findViewById(R.id.product_name_text_view);
                standardTextView = (TextView) itemView.findViewById(R.id.standard_text_view);
                priceTextView = (TextView) itemView.findViewById(R.id.current_price_text_view);
                oldPriceTextView = (TextView) itemView.findViewById(R.id.old_price_text_view);
                quantityTextView = (TextView) itemView.findViewById(R.id.count_text_view);
                minusImageView = (ImageView) itemView.findViewById(R.id.jian_image_view);
                addImageView = (ImageView) itemView.findViewById(R.id.add_image_view);
            }
        }
    }

    /**
     * 更新合计
     */
    private void updateSummary() {
        // 更新合计全选按钮状态
        allChecked = true;
        // Walks every item of myCarts: checked items add to the totals and any unchecked item
        // clears allChecked. With no items both totals are 0 and allChecked stays true. Example:
        // items with quantity 2 (checked) and 1 (unchecked) give totalQty 2, allChecked false and
        // the label "结算(2)". myCarts must be non-null here.
        totalQty = 0;
        double totalPrice = 0;
        for (int i = 0; i < myCarts.size(); i++) {
            List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = myCarts.get(i).getItems();

            for (int j = 0; j < items.size(); j++) {
                CartListResult.DataBean.MyCartsBean.ItemsBean myItemBean = items.get(j);
                if (myItemBean.isChecked()) {

                    // The line amount comes from PriceCalculator.multiply with the price and the
                    // quantity, and is added to a double total.
                    totalPrice += PriceCalculator.multiply(myItemBean.getPrice(), myItemBean.getQty());
                    totalQty += myItemBean.getQty();
                } else {
                    allChecked = false;
                }
            }
        }
        // Keeps the bottom check-all icon in step with the flag that the next check-all tap will
        // flip.
        if (allChecked) {
            checkAllImageView.setImageResource(R.drawable.cart_selector_slector);
        } else {
            checkAllImageView.setImageResource(R.drawable.cart_selector_normal);
        }

        // Only checked items count toward this total.
        sumPriceTextView.setText(PriceFormatter.format(this, totalPrice, 11));

        submitTextView.setText("结算(" + totalQty + ")");
    }

    /**
     * 获取商品的sku并弹出规格选择框
     *
     * @param itemId 商品id
     * @param selectSkuId 当前选中的skuId
     */
    private void loadItemSkus(String itemId, int selectSkuId) {

        // Fetches product details without the user session, then fills and shows the SKU dialog.
        // On any code other than "200" the server message is shown and the dialog stays closed.
        LoadingDialog.show(this);
        Subscription subscription = ApiClient.create(ApiUrls.ProductDetailApi.class)
                .showItem(itemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The cast relies on showItem emitting ShowItemsResult objects.
                        handleShowItems((ShowItemsResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    public void handleShowItems(ShowItemsResult result) {
                        LoadingDialog.dismiss();
                        if (result.getResult().getCode().equals("200")) {

                            ShowItemsResult.DataBean bean = result.getData();
                            List<ShowItemsResult.DataBean.ItemSkusBean> itemSkus = bean.getItemSkus();

                            if (!lastItemId.equals(itemId)) {

                            }
                            // currentShowItem must be set before bindSkuDialog and show, because
                            // the SKU adapter and the confirm button read it.
                            lastItemId = itemId;
                            currentShowItem = result.getData();

                            bindSkuDialog(currentShowItem, selectSkuId);
                            skuDialog.show();
                        } else
                            ToastUtils.show(CartListActivity.this, result.getResult().getMessage());
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Lists a product's SKUs as tappable names. Binding the selected SKU also writes the dialog's
     * shared price and "已选" text views, so the dialog header follows the selection whenever the
     * list binds again.
     */
    private class MyGoodsSpecAdapter extends RecyclerView.Adapter<MyGoodsSpecAdapter.MyGoodsSpecHolder> {

        private final List<ShowItemsResult.DataBean.ItemSkusBean> skuList;

        public MyGoodsSpecAdapter(List<ShowItemsResult.DataBean.ItemSkusBean> skuList) {
            this.skuList = skuList;
        }

        @Override
        public MyGoodsSpecHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CartListActivity.this).inflate(R.layout.fragment_goods_spec_recycler_view_item, parent, false);
            return new MyGoodsSpecHolder(view);
        }

        @Override
        public void onBindViewHolder(MyGoodsSpecHolder holder, final int position) {

            holder.nameTextView.setText(skuList.get(position).getNorm());

            // 处理当前选中
            if (skuList.get(position).isSelect()) {
                // Price shown for the selected SKU: the retail price, replaced by the promotion
                // price when the promotion is above 0 and retail is above 0. Example: retail 20
                // with promotion 15 shows "15.00"; promotion 0 shows "20.00"; retail 0 with
                // promotion 15 keeps "0.00". The pattern always gives two decimals, e.g. 0.5
                // becomes "0.50".
                priceTextView.setText(new DecimalFormat("#0.00").format(skuList.get(position).getRetailPrice()));

                if (skuList.get(position).getRetailPromotionPrice() <= 0) {
                    priceTextView.setText(new DecimalFormat("#0.00").format(skuList.get(position).getRetailPrice()));
                } else if (skuList.get(position).getRetailPrice() > 0){
                    priceTextView.setText(new DecimalFormat("#0.00").format(skuList.get(position).getRetailPromotionPrice()));
                }

                // The "已选" label shows the norm of the SKU currently selected.
                standardTextView.setText("已选: " + skuList.get(position).getNorm());
                holder.nameTextView.setBackgroundResource(R.drawable.cart_sku_item_background_selcet);
            } else
                holder.nameTextView.setBackgroundResource(R.drawable.cart_sku_item_background);

            holder.nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selection is exclusive: the tapped SKU is selected and all others are
                    // cleared. A SKU with a retail price of 0 cannot be chosen, and nothing
                    // changes then.
                    if (currentShowItem.getItemSkus().get(position).getRetailPrice() == 0){
                        ToastUtils.show(CartListActivity.this, "该规格,只能浏览不能购买!");
                        return;
                    }
                    for (int i = 0; i < currentShowItem.getItemSkus().size(); i++) {
                        if (i == position) {
                            currentShowItem.getItemSkus().get(i).setSelect(true);
                        } else {
                            currentShowItem.getItemSkus().get(i).setSelect(false);
                        }
                    }
                    // A full rebind redraws every background and lets the newly selected row
                    // update the price and selected-spec texts.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return skuList.size();
        }

        public class MyGoodsSpecHolder extends RecyclerView.ViewHolder {

            private final TextView nameTextView;

            public MyGoodsSpecHolder(View itemView) {
                super(itemView);
                nameTextView = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }

    // 填充dialog
    private void bindSkuDialog(ShowItemsResult.DataBean dataBean, int selectSkuId) {
        // 图片
        String url = "";
        if (!TextUtils.isEmpty(dataBean.getDefaultImg())) {
            String[] split = dataBean.getDefaultImg().split("\\.");
            // The image path gets a size suffix plus the extension after the last dot. For
            // example, "p.jpg" becomes "p.jpg.110x110.jpg".
            url = "https://img.cartshop.example/" + dataBean.getDefaultImg() + (split.length > 1 ? ".110x110." + split[split.length - 1] : "");
        } else {
            url = "https://img.cartshop.example/" + dataBean.getDefaultImg();
        }

        // Loads the product image into the dialog's image view, showing the error drawable if
        // loading fails.
        Glide.with(this).load(url).dontAnimate().error(R.drawable.error).into(productImageView);

        // 选中当前sku
        List<ShowItemsResult.DataBean.ItemSkusBean> itemSkus = dataBean.getItemSkus();
        // Selects every SKU whose id equals the row's SKU and clears the rest. selectedSkuId
        // changes only on a match; if none matches it keeps its earlier value and no SKU is
        // selected.
        for (int i = 0; i < itemSkus.size(); i++) {
            if (itemSkus.get(i).getId() == selectSkuId) {
                selectedSkuId = selectSkuId;
                itemSkus.get(i).setSelect(true);
            } else {
                itemSkus.get(i).setSelect(false);
            }
        }
        // A new adapter each time, so the list shows the flags just set and the header texts get
        // filled while it binds.
        MyGoodsSpecAdapter adapter = new MyGoodsSpecAdapter(itemSkus);
        skuRecyclerView.setAdapter(adapter);
    }

    /**
     * 修改sku
     * @param companyId 商铺id , selectedSkuId 老的sku, newSkuId新的sku
     */
    private void changeSku(int companyId, int selectedSkuId, int newSkuId) {
        // Asks the server to replace the old SKU with the new one in the given shop's cart entry;
        // on "200" the whole cart reloads so the row shows the new SKU. Any other code only closes
        // the loading dialog. The selectedSkuId parameter shadows the field of the same name.
        LoadingDialog.show(this);
        ApiClient.create(ApiUrls.CartUpdateApi.class, UserSession.GETINSTANCE.getSession())
                .updateCart(companyId, selectedSkuId, newSkuId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The cast relies on updateCart emitting NoDateResult objects.
                        handleNoData((NoDateResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    public void handleNoData(NoDateResult result) {
                        LoadingDialog.dismiss();
                        if (result.getResult().getCode().equals("200")) {
                            loadCart();
                        }
                    }
                });
    }

}
