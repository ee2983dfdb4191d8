/*
 * Runs the shopping-cart page: it loads the cart from the server and shows it as a list of store
 * groups, each holding a nested list of item rows. The shared cartGroups list carries the checked
 * flags that item checkboxes, group checkboxes and the check-all control write. updateSummary,
 * batch delete, favorites and checkout all read those flags. Quantity changes, deletions and sku
 * changes each send a request, and on code "200" most of them reload the whole cart through
 * loadCart. That reload rebuilds the adapters and keeps items the user had unchecked still
 * unchecked. A bottom dialog, built once when the view is created, lists one item's skus, and
 * choosing a different sku there calls the cart update API.
 */
package com.example.nagoya.pager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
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
import com.example.nagoya.activity.LocalShopDetailInfoActivity;
import com.example.nagoya.activity.MainActivity;
import com.example.nagoya.activity.PlaceOrderActivity;
import com.example.nagoya.activity.ProductInfoActivtiy;
import com.example.nagoya.activity.ShopDetailInfoActivity;
import com.example.nagoya.base.BasePage;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Request and event-bus subscriptions all go into the subscriptions collection inherited from
 * BasePage, and activity also comes from the base class; unsubscribeAll below runs the base
 * clean-up before its own reset.
 */
public class CartPager extends BasePage {

    /**
     * Intent extra key under which the submit button passes cartData to PlaceOrderActivity;
     * whatever reads the extra must use this same key.
     */
    public static final String MY_CARTS_KEY = "myCarts";

    /**
     * Its label text is itself the manage/done state: the click handler in bindViews reads the
     * label to decide which bar to show.
     */
    private TextView manageTextView;
    private LinearLayout submitLayout;
    private LinearLayout deleteLayout;
    private TextView titleTextView;
    private RelativeLayout controllerLayout;
    private ImageView messageImageView;
    private RecyclerView cartRecyclerView;
    private RelativeLayout nullLayout;
    private RecyclerView recommendRecyclerView;
    private LinearLayout checkAllLayout;
    private ImageView checkAllImageView;
    private TextView submitTextView;
    private TextView sumPriceTextView;
    private Dialog specDialog;
    private ImageView cancelImageView;
    private ImageView promotionImageView;
    private TextView priceTextView;
    private TextView minCountTextView;
    private TextView standardTextView;
    private TextView symbolTextView;
    private ImageView productImageView;
    private RecyclerView specRecyclerView;
    private TextView addCarTextView;
    /**
     * Store groups of the first DataBean from the last load with data, shared by CartAdapter2,
     * every item adapter, updateSummary and the check-all handler, so all checked flags live on
     * these objects. It stays null until the first load that returns data.
     */
    private List<CartListResult.DataBean.MyCartsBean> cartGroups;
    /**
     * Working quantity of the quantity dialog; one field serves every row and is reset from the
     * tapped row's qty each time a dialog opens.
     */
    private int editQuantity;
    /**
     * Flipped by the check-all control and then recomputed by updateSummary as true exactly when
     * no item is unchecked, which includes the case of no items at all.
     */
    private boolean allChecked = false;
    /**
     * Replaced by a new instance on each load with data, so old item adapters and their captured
     * positions are dropped with it.
     */
    private CartAdapter2 cartAdapter;
    /**
     * Item id of the last product fetched for the spec dialog; unsubscribeAll resets it to empty.
     */
    private String currentItemId = "";
    /**
     * Product detail currently shown in the spec dialog; the add button and the sku rows read its
     * sku list and select flags.
     */
    private ShowItemsResult.DataBean selectedGoods;
    /**
     * Sku id that the cart row had when the spec dialog was filled. The add button compares the
     * newly chosen sku with it, and it keeps its previous value when the row's sku is not found in
     * the product's list.
     */
    private int selectedSkuId = 0;
    /**
     * First element of the loaded list. deleteSelected and collectSelected scan its groups, and
     * submit passes it whole to the order screen, unchecked items and their flags included.
     */
    private CartListResult.DataBean cartData;
    /**
     * Sum of quantities of checked items, not a count of rows: checked rows with qty 2 and 3 give
     * 5. Submit refuses to proceed while it is 0.
     */
    private int selectedCount;

    public CartPager(Activity activity) {
        super(activity);
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_cart, null);
        // bindViews also subscribes to the event bus, so each call of createView adds one more bus
        // subscription to the list.
        bindViews(view);
        // The spec dialog is built once here and only refilled later; loadItemSkus and
        // fillSpecDialog rely on specDialog and its child views already existing.
        createSpecDialog(view);
        return view;
    }

    @Override
    public void init() {
        super.init();
        // Without a session the cart is not fetched and the badge is set to 0; the lists keep
        // whatever they showed before.
        if (UserSession.GETINSTANCE.isLogin()) {
            loadCart();
        } else {
            MainActivity.updateCartBadge(activity, 0);
        }
        loaded = false;
    }

    //加载购物车
    private void loadCart() {
        // Both the result handler and onError close this loading dialog. The session from
        // UserSession goes to the API client with the request.
        LoadingDialog.show(activity);
        // The request runs on the io scheduler and delivers on the main thread, which handleResult
        // needs because it changes view visibility and adapters.
        Subscription subscription = ApiClient.create(ApiUrls.CartShowApi.class, UserSession.GETINSTANCE.getSession()).showCarts()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object object) {
                        // The raw Subscriber receives Object and casts it, so a reply of another
                        // type would throw ClassCastException here.
                        handleResult((CartListResult) object);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    public void handleResult(CartListResult result) {
                        LoadingDialog.dismiss();
                        int count = 0;
                        // Only code "200" rebuilds the list. Code "-1" shows the empty layout, and
                        // any other code toasts the server message and leaves the list as it was.
                        // In every branch the badge is updated at the end, and it stays 0 unless
                        // the code was "200".
                        if ("200".equals(result.getResult().getCode())) {
                            List<CartListResult.DataBean> list = result.getData();
                            // Only the first DataBean is displayed, although the badge count below
                            // sums every entry of the list.
                            if (list.size() > 0) {
                                controllerLayout.setVisibility(View.VISIBLE);
                                cartRecyclerView.setVisibility(View.VISIBLE);
                                nullLayout.setVisibility(View.GONE);
                                cartData = list.get(0);
                                // Must run before cartGroups is reassigned, because it reads the
                                // flags of the previous load. On the first load cartGroups is
                                // null, the list stays empty and every item starts checked.
                                List<Integer> uncheckedSkuIds = new ArrayList<>();
                                for (int i = 0; cartGroups != null && i < cartGroups.size(); i++) {
                                    for (CartListResult.DataBean.MyCartsBean.ItemsBean item : cartGroups.get(i).getItems()) {
                                        if (!item.isChecked()) {
                                            // Matching is by sku id alone, so one sku id appearing
                                            // in two groups shares its unchecked state after a
                                            // reload.
                                            uncheckedSkuIds.add(item.getSkuId());
                                        }
                                    }
                                }
                                cartGroups = list.get(0).getMyCarts();
                                // Every group and item is marked checked on each load, except the
                                // items that the user had unchecked before a reload (after a
                                // quantity change or a delete): they stay unchecked, and so does
                                // their group.
                                for (int i = 0; i < cartGroups.size(); i++) {
                                    cartGroups.get(i).setChecked(true);
                                    List<CartListResult.DataBean.MyCartsBean.ItemsBean> itemsBeans = cartGroups.get(i).getItems();
                                    for (int j = 0; j < itemsBeans.size(); j++) {
                                        // Example: with unchecked ids [345], a group holding skus
                                        // 345 and 346 ends with 345 unchecked, 346 checked, and
                                        // the group unchecked by the check that follows.
                                        itemsBeans.get(j).setChecked(!uncheckedSkuIds.contains(itemsBeans.get(j).getSkuId()));
                                        if (!itemsBeans.get(j).isChecked()) {
                                            cartGroups.get(i).setChecked(false);
                                        }
                                    }
                                }
                                // A fresh adapter replaces the old one, so every row binds from
                                // scratch with current positions.
                                cartAdapter = new CartAdapter2(cartGroups);
                                cartRecyclerView.setAdapter(cartAdapter);
                                // Runs after cartGroups and the flags are set, since updateSummary
                                // reads them to compute the total, the count and the check-all
                                // image.
                                updateSummary();
                            } else {
                                cartRecyclerView.setVisibility(View.GONE);
                                nullLayout.setVisibility(View.VISIBLE);
                                controllerLayout.setVisibility(View.GONE);
                            }
                            // The badge sums qty of every item, checked or not, across all
                            // DataBeans: items with qty 2 and 3 give 5, while an empty list leaves
                            // the count at 0.
                            for (int j = 0; j < list.size(); j++) {
                                // This local list shadows the field inside the loop; the field
                                // itself is not changed here.
                                List<CartListResult.DataBean.MyCartsBean> cartGroups = list.get(j).getMyCarts();
                                for (int k = 0; k < cartGroups.size(); k++) {
                                    List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = cartGroups.get(k).getItems();
                                    for (int i = 0; i < items.size(); i++) {
                                        count += items.get(i).getQty();
                                    }
                                }
                            }
                        } else if ("-1".equals(result.getResult().getCode())) {
                            // Code "-1" is handled like an empty cart: the list and the controller
                            // bar hide and the empty layout shows, and the badge then gets 0.
                            cartRecyclerView.setVisibility(View.GONE);
                            nullLayout.setVisibility(View.VISIBLE);
                            controllerLayout.setVisibility(View.GONE);
                        } else {
                            ToastUtils.show(activity, result.getResult().getMessage());
                        }
                        MainActivity.updateCartBadge(activity, count);
                    }
                });
        // Kept with the other subscriptions in the inherited collection.
        subscriptions.add(subscription);
    }

    @Override
    public void unsubscribeAll() {
        // Runs the base clean-up first, then forgets the item id remembered by loadItemSkus.
        super.unsubscribeAll();
        currentItemId = "";
    }

    //初始化控件
    private void bindViews(View view) {
        manageTextView = (TextView) view.findViewById(R.id.title_administration);
        submitLayout = (LinearLayout) view.findViewById(R.id.line_layout_submit);
        deleteLayout = (LinearLayout) view.findViewById(R.id.line_layout_delete);
        manageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read back from the label: "管理" switches to delete mode (submit bar
                // hidden, delete bar shown) and relabels to "完成", and "完成" reverses that. Any
                // other label text does nothing.
                String manage = manageTextView.getText().toString().trim();
                if (manage.equals("管理")) {
                    manageTextView.setText("完成");
                    submitLayout.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.VISIBLE);
                } else if (manage.equals("完成")) {
                    manageTextView.setText("管理");
                    submitLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                }
            }
        });
        TextView collectionTextView = (TextView) view.findViewById(R.id.tv_collection);
        collectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the items of all checked cart rows to favorites; see collectSelected for
                // the id format.
                collectSelected();
            }
        });
        View deleteTextView = view.findViewById(R.id.tv_delete);
        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new confirmation dialog is inflated on each tap. Both images dismiss it, and
                // only the confirm image goes on to deleteSelected.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_cart_delete, null);
                AlertDialog dialog = builder.setView(dialogView).show();
                ImageView cancelTextView = (ImageView) dialogView.findViewById(R.id.cancel_text_view);
                cancelTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                ImageView confirmTextView = (ImageView) dialogView.findViewById(R.id.confirm_text_view);
                confirmTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        deleteSelected();
                    }
                });
            }
        });
        titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        controllerLayout = (RelativeLayout) view.findViewById(R.id.cart_controller_relative_layout);
        messageImageView = (ImageView) view.findViewById(R.id.message_image_view);
        cartRecyclerView = (RecyclerView) view.findViewById(R.id.cart_recycler_view);
        ((SimpleItemAnimator) cartRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        cartRecyclerView.setLayoutManager(new HPLinearLayoutManager(activity));
        nullLayout = (RelativeLayout) view.findViewById(R.id.null_layout);
        recommendRecyclerView = (RecyclerView) view.findViewById(R.id.recommend_product_recycler_view);
        checkAllLayout = (LinearLayout) view.findViewById(R.id.check_all_layout);
        checkAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and pushes it onto every group and every item. updateSummary then
                // recomputes allChecked from the items: with at least one item it ends equal to
                // the flipped value, and with none it becomes true.
                allChecked = !allChecked;
                if (allChecked) {
                    checkAllImageView.setImageResource(R.drawable.cart_selector_slector);
                } else {
                    checkAllImageView.setImageResource(R.drawable.cart_selector_normal);
                }
                // Requires cartGroups to have been set by a load with data.
                for (int i = 0; i < cartGroups.size(); i++) {
                    CartListResult.DataBean.MyCartsBean group = cartGroups.get(i);
                    group.setChecked(allChecked);
                    List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = group.getItems();
                    for (int j = 0; j < items.size(); j++) {
                        items.get(j).setChecked(allChecked);
                    }
                }
                // Rebinding every group also rebuilds each nested item adapter, so all item
                // checkboxes redraw with the new flag.
                if (cartAdapter != null) {
                    cartAdapter.notifyDataSetChanged();
                }
                updateSummary();
            }
        });
        checkAllImageView = (ImageView) view.findViewById(R.id.check_all_image_view);
        submitTextView = (TextView) view.findViewById(R.id.submit_text_view);
        submitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only selectedCount, kept current by updateSummary, gates checkout. The intent
                // carries all of cartData, including the checked flags set on this page.
                if (selectedCount == 0) {
                    ToastUtils.show(activity, "请选择商品");
                } else {
                    Intent intent = PlaceOrderActivity.createIntent(activity);
                    intent.putExtra(MY_CARTS_KEY, cartData);
                    activity.startActivity(intent);
                }
            }
        });
        sumPriceTextView = (TextView) view.findViewById(R.id.sum_price_text_view);

        // Listens for CartNotifyRxBean events on the RxBus. An event with isInitData true reruns
        // init, which reloads the cart when logged in and zeroes the badge otherwise; other events
        // are ignored.
        Subscription subscription = RxBus.getInstance().toObservable(CartNotifyRxBean.class).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                CartNotifyRxBean cartNotifyRxBean = (CartNotifyRxBean) o;
                handleCartNotify(cartNotifyRxBean);
            }

            private void handleCartNotify(CartNotifyRxBean cartNotifyRxBean) {
                if (cartNotifyRxBean.isInitData()) {
                    init();
                }
            }
        });
        subscriptions.add(subscription);
    }

    //删除已选择商品
    private void deleteSelected() {
        // Before the first load with data, nothing happens, not even the loading dialog.
        if (cartData == null)
            return;
        LoadingDialog.show(activity);
        // Each key joins the group's company id and the sku id with an underscore: company 12 with
        // skus 345 and 346 gives ["12_345","12_346"] once serialized by Gson.
        List<String> skus = new ArrayList<>();
        skus.clear();
        List<CartListResult.DataBean.MyCartsBean> myCarts = cartData.getMyCarts(); //店铺列表
        for (int i = 0; i < myCarts.size(); i++) {
            List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = myCarts.get(i).getItems(); //每个店铺的商品
            for (int j = 0; j < items.size(); j++) {
                CartListResult.DataBean.MyCartsBean.ItemsBean itemsBean = items.get(j);
                if (itemsBean.isChecked()) {
                    skus.add(myCarts.get(i).getCompanyId() + "_" + itemsBean.getSkuId());
                }
            }
        }
        // With nothing checked the request is skipped, so the loading dialog shown above has to be
        // closed here.
        if (skus.size() == 0) {
            ToastUtils.show(activity, "您还没选择商品！");
            LoadingDialog.dismiss();
        } else {
            Log.e("----------->>", new Gson().toJson(skus));
            Subscription subscription = ApiClient.create(ApiUrls.CartBatchDeleteApi.class, UserSession.GETINSTANCE.getSession()).deleteCarts(new Gson().toJson(skus))
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object object) {
                            handleCommonResult((CommonResult) object);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.dismiss();
                        }

                        public void handleCommonResult(CommonResult result) {
                            // On code "200" the cart reloads when logged in, which also refreshes
                            // the badge and the summary. The server message is toasted whatever
                            // the code.
                            LoadingDialog.dismiss();
                            if (result.getResult().getCode().equals("200")) {
                                if (UserSession.GETINSTANCE.isLogin()) {
                                    loadCart();
                                } else {
                                    MainActivity.updateCartBadge(activity, 0);
                                }
                            }
                            ToastUtils.show(activity, result.getResult().getMessage());
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    //选中的商品加入收藏
    private void collectSelected() {
        // Reads cartData directly, so it needs a prior load with data.
        LoadingDialog.show(activity);
        String itemIds = "";
        List<CartListResult.DataBean.MyCartsBean> myCarts = cartData.getMyCarts();
        for (int i = 0; i < myCarts.size(); i++) {
            List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = myCarts.get(i).getItems();
            for (int j = 0; j < items.size(); j++) {
                CartListResult.DataBean.MyCartsBean.ItemsBean itemsBean = items.get(j);
                if (itemsBean.isChecked()) {
                    // Ids are appended with a trailing comma and not deduplicated: two checked
                    // skus of item 7 and one of item 9 give "7,7,9,".
                    itemIds += itemsBean.getItemId() + ",";
                }
            }
        }
        if (itemIds.isEmpty()) {
            ToastUtils.show(activity, "您还没选择商品！");
            LoadingDialog.dismiss();
        } else {
            // Drops only the final comma, so "7,9," becomes "7,9"; the empty case was handled just
            // above, so at least one id remains.
            itemIds = itemIds.substring(0, itemIds.length() - 1);
            Log.e("------------->", itemIds);
            // The comma-joined ids go to listFavoriteItems with the session; a "200" reply reloads
            // the cart when logged in.
            Subscription subscription = ApiClient.create(ApiUrls.FavoriteItemsApi.class, UserSession.GETINSTANCE.getSession()).listFavoriteItems(itemIds)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object object) {
                            handleNoDataResult((NoDateResult) object);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.dismiss();
                        }

                        public void handleNoDataResult(NoDateResult result) {
                            LoadingDialog.dismiss();
                            if (result.getResult().getCode().equals("200")) {
                                if (UserSession.GETINSTANCE.isLogin()) {
                                    loadCart();
                                } else {
                                    MainActivity.updateCartBadge(activity, 0);
                                }
                            }
                            ToastUtils.show(activity, result.getResult().getMessage());
                        }
                    });
            subscriptions.add(subscription);
        }
    }


    /**
     * Fetches the product detail for one cart item and opens the spec dialog with skuId
     * preselected. The product API client is created without the session, unlike the cart APIs.
     */
    private void loadItemSkus(String itemId, int skuId) {
        LoadingDialog.show(activity);
        Subscription subscribe = ApiClient.create(ApiUrls.ProductDetailApi.class)
                .showItem(itemId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object object) {
                        handleShowItemsResult((ShowItemsResult) object);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    public void handleShowItemsResult(ShowItemsResult result) {
                        LoadingDialog.dismiss();
                        // Only code "200" fills and shows the dialog. Other codes toast the server
                        // message and the dialog stays closed.
                        if (result.getResult().getCode().equals("200")) {

                            result.getData().getItemSkus();
                            if (currentItemId.equals(itemId)) {
                            } else {
                            }
                            // Remembered for the next call; unsubscribeAll resets it to empty.
                            currentItemId = itemId;
                            // Must be set before fillSpecDialog and show, because the sku rows and
                            // the add button read selectedGoods rather than the data argument.
                            selectedGoods = result.getData();
                            fillSpecDialog(selectedGoods, skuId);

                            specDialog.show();
                        } else {
                            ToastUtils.show(activity, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscribe);
    }

    private void fillSpecDialog(ShowItemsResult.DataBean data, int skuId) {
        String bitmapUrl = "";
        if (!TextUtils.isEmpty(data.getDefaultImg())) {
            String img = data.getDefaultImg();
            // The last of split is the text after the last dot. "abc.jpg" becomes
            // ".../abc.jpg.110x110.jpg".
            String[] split = img.split("\\.");
            bitmapUrl = "https://img.store.example/" + data.getDefaultImg() + (split.length > 1 ? "." + "110x110" + "." + split[split.length - 1] : "");
        } else {
            // With an empty or null image name the prefix is followed by the name as is, so no
            // size segment is added.
            bitmapUrl = "https://img.store.example/" + data.getDefaultImg();
        }
        // A missing or failed image shows the error drawable; dontAnimate skips Glide's fade.
        Glide.with(activity).load(bitmapUrl).dontAnimate().error(R.drawable.error).into(productImageView);
        List<ShowItemsResult.DataBean.ItemSkusBean> itemSkus = data.getItemSkus();
        // Marks only skus whose id equals skuId as selected and clears the rest. If none match,
        // nothing is selected, selectedSkuId keeps its old value and no row rewrites the price and
        // spec labels.
        for (int i = 0; i < itemSkus.size(); i++) {
            if (itemSkus.get(i).getId() == skuId) {
                selectedSkuId = skuId;
                itemSkus.get(i).setSelect(true);
            } else {
                itemSkus.get(i).setSelect(false);
            }
        }
        // A new adapter per fill; its selected row writes the dialog's price and spec labels while
        // binding.
        MyGoodsSpecAdapter myGoodsSpecAdapter = new MyGoodsSpecAdapter(itemSkus);
        specRecyclerView.setAdapter(myGoodsSpecAdapter);
    }

    //初始化商品规格界面
    private void createSpecDialog(View rootView) {
        // Built from the root view's context with the my_dialog style and reused for every item;
        // only its contents change between opens.
        specDialog = new Dialog(rootView.getContext(), R.style.my_dialog);
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        View view = inflater.inflate(R.layout.dialog_cart_details_standard, null);
        // 将布局设置给Dialog
        specDialog.setContentView(view);
        // Touching outside closes the dialog without sending anything.
        specDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = specDialog.getWindow();
        // 设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);
        // The window sits at the bottom with x 0 and y -20 as offsets from that gravity, and its
        // width is set to the screen width in pixels.
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = -20;
        // 设置窗口宽度为充满全屏
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
        // 将属性设置给窗体
        view.measure(0, 0);
        layoutParams.height = view.getMeasuredHeight();
        layoutParams.alpha = 9.0F;
        dialogWindow.setAttributes(layoutParams);

        cancelImageView = (ImageView) view.findViewById(R.id.cancen_image_view);
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (specDialog != null) {
                    specDialog.dismiss();
                }
            }
        });
        promotionImageView = (ImageView) view.findViewById(R.id.promotion_image_view);
        priceTextView = (TextView) view.findViewById(R.id.price_text_view);
        minCountTextView = (TextView) view.findViewById(R.id.min_count_text_view);
        standardTextView = (TextView) view.findViewById(R.id.standard_text_view);
        symbolTextView = (TextView) view.findViewById(R.id.symbol_text_view);
        productImageView = (ImageView) view.findViewById(R.id.product_image_view);
        specRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        specRecyclerView.addItemDecoration(new SpaceItemDecoration(10));
        specRecyclerView.setLayoutManager(flowLayoutManager);
        addCarTextView = (TextView) view.findViewById(R.id.add_car_text_view);
        // For a selected sku whose id differs from selectedSkuId, calls addToCart with the company
        // id, the old sku id and the new one. Keeping the same sku sends nothing, and the dialog
        // closes in both cases. selectedGoods is set before the dialog is ever shown, so it is
        // non-null here.
        addCarTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ShowItemsResult.DataBean.ItemSkusBean> itemSkus = selectedGoods.getItemSkus();
                for (int i = 0; i < itemSkus.size(); i++) {
                    if (itemSkus.get(i).isSelect()) {
                        if (selectedSkuId != itemSkus.get(i).getId()) {
                            addToCart(selectedGoods.getCompanyId(), selectedSkuId, itemSkus.get(i).getId());
                        }
                    }
                }
                specDialog.dismiss();
            }
        });
        // 布局变化时重新设置窗口焦点和软键盘模式
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                activity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });
    }

    /**
     * Sends the company id, the old sku id and the new sku id to the cart update API. On code
     * "200" the cart reloads without a login check. Other codes close the loading dialog and show
     * no message.
     */
    private void addToCart(int companyId, int selectedSkuId, int skuId) {
        LoadingDialog.show(activity);
        ApiClient.create(ApiUrls.CartUpdateApi.class, UserSession.GETINSTANCE.getSession()).updateCart(companyId, selectedSkuId, skuId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object object) {
                        handleNoDataResult((NoDateResult) object);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    public void handleNoDataResult(NoDateResult result) {
                        LoadingDialog.dismiss();
                        if (result.getResult().getCode().equals("200")) {
                            loadCart();
                        }
                    }
                });
    }

    //更新合计金额和结算数量
    private void updateSummary() {
        // 商品总价
        double allTotal = 0D;
        // Starts true and any unchecked item clears it, so a cart with no items reports all
        // checked.
        allChecked = true;
        selectedCount = 0;
        // Requires cartGroups to be non-null, which holds once a load with data has run.
        for (int i = 0; i < cartGroups.size(); i++) {
            List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = cartGroups.get(i).getItems();
            for (int j = 0; j < items.size(); j++) {
                CartListResult.DataBean.MyCartsBean.ItemsBean productGoods = items.get(j);
                if (productGoods.isChecked()) {
                    // Each checked row adds PriceCalculator's result for its price and qty, and
                    // selectedCount adds quantities. Example: checked rows with qty 2 and 3 plus
                    // an unchecked row with qty 4 give a count of 5 and allChecked false.
                    allTotal += PriceCalculator.calculate(productGoods.getPrice(), productGoods.getQty());
                    selectedCount += productGoods.getQty();
                } else {
                    allChecked = false;
                }
            }
        }

        // The check-all image follows the recomputed flag, so checking the last unchecked item by
        // hand also lights it.
        if (allChecked) {
            checkAllImageView.setImageResource(R.drawable.cart_selector_slector);
        } else {
            checkAllImageView.setImageResource(R.drawable.cart_selector_normal);
        }

        // The total goes through PriceFormatter with the same third argument, 11, used for row
        // prices. The button label shows the quantity sum in parentheses, for example "结算(5)".
        sumPriceTextView.setText(PriceFormatter.format(activity, allTotal, 11));
        submitTextView.setText("结算(" + selectedCount + ")");
    }

    //购物车商品适配器
    class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.ViewHolder> {

        /**
         * Items of one group, taken from group.getItems() by CartAdapter when it binds that group
         * row.
         */
        private List<CartListResult.DataBean.MyCartsBean.ItemsBean> items;
        /**
         * Parent adapter, told to rebind or remove this group's row when its checked state or its
         * items change.
         */
        private CartAdapter cartAdapter;
        /**
         * Position of the group row at bind time, used to find the group in cartGroups for its
         * company id and checked flag.
         */
        private int groupPosition;

        public CartItemAdapter(CartAdapter cartAdapter, List<CartListResult.DataBean.MyCartsBean.ItemsBean> items, int groupPosition) {
            this.items = items;
            this.cartAdapter = cartAdapter;
            this.groupPosition = groupPosition;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View view = layoutInflater.inflate(R.layout.fragment_cart_recycler_view_product_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // position is captured by the handlers below, so after a removal the later rows must
            // be rebound to refresh the positions they captured.
            final CartListResult.DataBean.MyCartsBean.ItemsBean item = items.get(position);
            String bitmapUrl;
            String defaultImg = item.getDefaultImg();
            // A name with a dot gets a size segment plus its last extension: "photo.png" becomes
            // "photo.png.220x220.png" after the host prefix. A name without a dot is used alone.
            if (!TextUtils.isEmpty(defaultImg)) { //判断图片是否有值
                String[] split = defaultImg.split("\\.");
                bitmapUrl = "https://img.store.example/" + defaultImg + (split.length > 1 ? "." + "220x220" + "." + split[split.length - 1] : "");
            } else {
                bitmapUrl = "https://img.store.example/" + defaultImg;
            }
            Glide.with(activity).load(bitmapUrl).dontAnimate().error(R.drawable.error).into(holder.productImageView); //设置图片加载到控件
            // The image, the read-only block and the editing block each open the product screen
            // for this item's id, passed as a string.
            holder.productImageView.setOnClickListener(new View.OnClickListener() { //设置图片点击事件，点击后跳到商品详情页
                @Override
                public void onClick(View v) {
                    Intent intent = ProductInfoActivtiy.createIntent(activity, item.getItemId() + "");
                    activity.startActivity(intent);
                }
            });
            holder.viewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ProductInfoActivtiy.createIntent(activity, item.getItemId() + "");
                    activity.startActivity(intent);
                }
            });
            holder.editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ProductInfoActivtiy.createIntent(activity, item.getItemId() + "");
                    activity.startActivity(intent);
                }
            });
            // Edit mode is copied onto items by the group's edit toggle in CartAdapter. It swaps
            // the read-only block for the editing block.
            if (item.isEditMode()) {
                holder.viewLayout.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.VISIBLE);
            } else {
                holder.viewLayout.setVisibility(View.VISIBLE);
                holder.editLayout.setVisibility(View.GONE);
            }
            holder.productNameTextView.setText(item.getSkuName());
            holder.standardTextView.setVisibility(View.GONE);
            holder.currentPriceTextView.setText(PriceFormatter.format(activity, item.getPrice(), 11)); //显示商品最新价格
            holder.countTextView.setText("x" + item.getQty());
            holder.standardInfoTextView.setText("规格：" + item.getSkuName());
            holder.productCountTextView.setText("" + item.getQty());
            // Minus is disabled when qty is at or below the minimum order quantity, or at most 1.
            // For example moq 5 with qty 5, or any qty of 1, disables it, while qty 6 with moq 5
            // keeps it enabled. The enabled branch keeps whatever image the recycled view already
            // had.
            if (item.getMoq() >= item.getQty() || item.getQty() <= 1) {
                holder.minusImageView.setImageResource(R.drawable.cart_jian);
                holder.minusImageView.setEnabled(false);
            } else {
                holder.minusImageView.setEnabled(true);
            }
            holder.deleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same confirmation layout as the batch delete; confirm dismisses the dialog
                    // and then deletes only this row's sku.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_cart_delete, null);
                    AlertDialog dialog = builder.setView(dialogView).show();
                    ImageView cancelTextView = (ImageView) dialogView.findViewById(R.id.cancel_text_view);
                    cancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    ImageView confirmTextView = (ImageView) dialogView.findViewById(R.id.confirm_text_view);
                    confirmTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            LoadingDialog.show(activity);
                            List<String> skus = new ArrayList<>();
                            // A single "companyId_skuId" key, built like the batch keys and sent
                            // as a one-element JSON array.
                            skus.add(cartGroups.get(groupPosition).getCompanyId() + "_" + item.getSkuId());
                            Subscription subscription = ApiClient.create(ApiUrls.CartBatchDeleteApi.class, UserSession.GETINSTANCE.getSession()).deleteCarts(new Gson().toJson(skus))
                                    .subscribeOn(rx.schedulers.Schedulers.io())
                                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber() {
                                        @Override
                                        public void onNext(Object object) {
                                            handleCommonResult((CommonResult) object);
                                        }

                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            LoadingDialog.dismiss();
                                        }

                                        public void handleCommonResult(CommonResult result) {
                                            if ("200".equals(result.getResult().getCode())) {
                                                // Removes the item at the position captured at bind
                                                // time. If the group becomes empty, the group is
                                                // removed from cartGroups and its row is removed
                                                // from the parent; otherwise only the item row goes.
                                                // Each range change rebinds the rows after the
                                                // removed one, so the positions they captured move
                                                // down by one.
                                                items.remove(position);
                                                if (items.size() == 0) {
                                                    cartGroups.remove(groupPosition);
                                                    // Once no group remains, the empty layout replaces
                                                    // the list and the controller bar.
                                                    if (cartGroups.size() == 0) {
                                                        cartRecyclerView.setVisibility(View.GONE);
                                                        nullLayout.setVisibility(View.VISIBLE);
                                                        controllerLayout.setVisibility(View.GONE);
                                                    }
                                                    cartAdapter.notifyItemRemoved(groupPosition);
                                                    cartAdapter.notifyItemRangeChanged(groupPosition, cartGroups.size() - groupPosition);
                                                } else {
                                                    notifyItemRemoved(position);
                                                    notifyItemRangeChanged(position, items.size() - position);
                                                }
                                                // The local removal is followed by a full reload
                                                // when logged in, which rebuilds both adapters and
                                                // keeps the selection of the remaining items.
                                                updateSummary();
                                                if (UserSession.GETINSTANCE.isLogin()) {
                                                    loadCart();
                                                } else {
                                                    MainActivity.updateCartBadge(activity, 0);
                                                }

                                            } else {
                                                ToastUtils.show(activity, result.getResult().getMessage());
                                            }
                                        }
                                    });
                            subscriptions.add(subscription);
                        }
                    });
                }
            });
            holder.minusImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new quantity comes from the displayed count, not from item.qty: a label
                    // of "4" sends 3.
                    String quantity = holder.productCountTextView.getText().toString().trim();
                    int newQty = Integer.parseInt(quantity) - 1;
                    LoadingDialog.show(activity);
                    // The cart line is addressed by "companyId_skuId", using the company id of the
                    // group at groupPosition in cartGroups.
                    Subscription subscription = ApiClient.create(ApiUrls.CartAddApi.class, UserSession.GETINSTANCE.getSession()).addOrUpdateCart(cartGroups.get(groupPosition).getCompanyId() + "_" + item.getSkuId(), newQty)
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onNext(Object object) {
                                    handleCommonResult((CommonResult) object);
                                }

                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LoadingDialog.dismiss();
                                }

                                public void handleCommonResult(CommonResult result) {
                                    // The label and item.qty change only on "200", so a rejected
                                    // request leaves the row showing the old count and toasts the
                                    // server message.
                                    if ("200".equals(result.getResult().getCode())) {
                                        holder.productCountTextView.setText("" + newQty);
                                        item.setQty(newQty);
                                        // After a decrease the button is disabled once newQty
                                        // reaches moq or 1: with moq 3, dropping from 4 to 3
                                        // disables it.
                                        if (newQty <= item.getMoq() || newQty <= 1) {
                                            holder.minusImageView.setImageResource(R.drawable.cart_jian);
                                            holder.minusImageView.setEnabled(false);
                                        } else {
                                            holder.minusImageView.setEnabled(true);
                                        }
                                        updateSummary();
                                        if (UserSession.GETINSTANCE.isLogin()) {
                                            loadCart();
                                        } else {
                                            MainActivity.updateCartBadge(activity, 0);
                                        }
                                    } else {
                                        ToastUtils.show(activity, result.getResult().getMessage());
                                    }
                                }
                            });
                    subscriptions.add(subscription);
                }
            });
            holder.plusImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String quantity = holder.productCountTextView.getText().toString().trim(); //获取文本框的值转换成字符串
                    int newQty = Integer.parseInt(quantity) + 1; //字符串转换成整型加一
                    // Past 999 the tap is ignored without a message: from 999 the computed 1000
                    // sends nothing.
                    if (newQty <= 999) {
                        LoadingDialog.show(activity);
                        Subscription subscription = ApiClient.create(ApiUrls.CartAddApi.class, UserSession.GETINSTANCE.getSession()).addOrUpdateCart(cartGroups.get(groupPosition).getCompanyId() + "_" + item.getSkuId(), newQty)
                                .subscribeOn(rx.schedulers.Schedulers.io())
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber() {
                                    @Override
                                    public void onNext(Object object) {
                                        handleCommonResult((CommonResult) object);
                                    }

                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        LoadingDialog.dismiss();
                                    }

                                    public void handleCommonResult(CommonResult result) {
                                        if ("200".equals(result.getResult().getCode())) {
                                            holder.productCountTextView.setText("" + newQty);
                                            item.setQty(newQty);
                                            // Any successful increase re-enables minus with the
                                            // normal selector image.
                                            holder.minusImageView.setImageResource(R.drawable.selector_cart_minus);
                                            holder.minusImageView.setEnabled(true);
                                            updateSummary();
                                            if (UserSession.GETINSTANCE.isLogin()) {
                                                loadCart();
                                            } else {
                                                MainActivity.updateCartBadge(activity, 0);
                                            }
                                        } else {
                                            ToastUtils.show(activity, result.getResult().getMessage());
                                        }
                                    }
                                });
                        subscriptions.add(subscription);
                    }
                }
            });
            holder.countLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog starts from item.qty rather than from the label.
                    editQuantity = item.getQty(); //获取商品的数量
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);//创建对话框，并绑定修改商品数量的布局
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_fragment_shopping_modify_num, null);
                    AlertDialog dialog = builder.setView(dialogView).show();//显示对话框
                    EditText quantitytiew = (EditText) dialogView.findViewById(R.id.product_num_edit_text);
                    quantitytiew.setText("" + editQuantity);//设置文本框的数量
                    quantitytiew.selectAll();
                    //延迟弹出软键盘
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) quantitytiew.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(quantitytiew, 0);
                        }
                    }, 200);
                    ImageView subtractImageView = (ImageView) dialogView.findViewById(R.id.subtract_image_view); // - 号
                    subtractImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Parses whatever is typed. The minus stops at 1 with a toast instead
                            // of going to 0; it does not check moq.
                            editQuantity = Integer.parseInt(String.valueOf(quantitytiew.getText()));
                            if (editQuantity <= 1) {
                                ToastUtils.show(activity, "数量不能小于1");
                            } else {
                                editQuantity--; //- 按钮事件
                                quantitytiew.setText("" + editQuantity); //给文本框赋值
                                //光标设置在文本框最后
                                quantitytiew.setSelection(("" + editQuantity).length());
                            }
                        }
                    });
                    ImageView addImageView = (ImageView) dialogView.findViewById(R.id.add_image_view); // + 号
                    addImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editQuantity = Integer.parseInt(String.valueOf(quantitytiew.getText()));
                            // The plus stops at 999 with a toast.
                            if (editQuantity >= 999) {
                                ToastUtils.show(activity, "最大购买量为999");
                            } else {
                                editQuantity++;
                                quantitytiew.setText("" + editQuantity); //给文本框赋值
                                //光标设置在文本框最后
                                quantitytiew.setSelection(("" + editQuantity).length());
                            }
                        }
                    });
                    TextView cancelTextView = (TextView) dialogView.findViewById(R.id.cancel_text_view); //取消键
                    cancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();//监听 取消 事件
                        }
                    });
                    TextView confirmTextView = (TextView) dialogView.findViewById(R.id.confirm_text_view); // 确定键
                    confirmTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks run in order: empty text, then below 1 or below moq, then
                            // above 999. With moq 3, an entry of 2 or of 1000 is refused and 10 is
                            // sent.
                            if (TextUtils.isEmpty(quantitytiew.getText())) {
                                ToastUtils.show(activity, "商品数量不能为空");
                            } else {
                                int changeNum = Integer.parseInt(String.valueOf(quantitytiew.getText()));
                                if (changeNum < 1 || changeNum < item.getMoq()) {
                                    ToastUtils.show(activity, "商品数量不能小于最小起订量");
                                } else {
                                    if (changeNum > 999) {
                                        ToastUtils.show(activity, "超出最大购买量");
                                    } else {
                                        // The dialog is dismissed right after the request is sent,
                                        // without waiting for the reply.
                                        LoadingDialog.show(activity);
                                        Subscription subscription = ApiClient.create(ApiUrls.CartAddApi.class, UserSession.GETINSTANCE.getSession()).addOrUpdateCart(cartGroups.get(groupPosition).getCompanyId() + "_" + item.getSkuId(), changeNum)
                                                .subscribeOn(rx.schedulers.Schedulers.io())
                                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                                .subscribe(new Subscriber() {
                                                    @Override
                                                    public void onNext(Object object) {
                                                        handleCommonResult((CommonResult) object);
                                                    }

                                                    @Override
                                                    public void onCompleted() {
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        LoadingDialog.dismiss();
                                                    }

                                                    public void handleCommonResult(CommonResult result) {
                                                        LoadingDialog.dismiss();
                                                        if ("200".equals(result.getResult().getCode())) {
                                                            holder.productCountTextView.setText("" + changeNum);
                                                            item.setQty(changeNum);
                                                            // This reply sets minus in both directions: with moq
                                                            // 3, a new count of 4 enables it and 3 disables it.
                                                            // Only updateSummary follows; there is no full
                                                            // reload on this path.
                                                            if (changeNum > item.getMoq() && changeNum > 1) {
                                                                holder.minusImageView.setImageResource(R.drawable.selector_cart_jian);
                                                                holder.minusImageView.setEnabled(true);
                                                            } else {
                                                                holder.minusImageView.setImageResource(R.drawable.cart_jian);
                                                                holder.minusImageView.setEnabled(false);
                                                            }
                                                            updateSummary();
                                                        } else {
                                                            ToastUtils.show(activity, result.getResult().getMessage());
                                                        }
                                                    }
                                                });
                                        subscriptions.add(subscription);
                                        dialog.dismiss();
                                    }
                                }
                            }
                        }
                    });
                }
            });
            // The checkbox image reflects the item's flag at bind time; loadCart and the group or
            // check-all toggles set that flag.
            if (item.isChecked()) {
                holder.productCheckImageView.setImageResource(R.drawable.cart_selector_slector);
            } else {
                holder.productCheckImageView.setImageResource(R.drawable.cart_selector_normal);
            }
            holder.productCheckImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips only this item; refreshGroupChecked then updates the group flag, the
                    // totals and the group row to match.
                    item.setChecked(!item.isChecked());
                    refreshGroupChecked();
                }
            });//监听多选框点击事件
        }

        /**
         * The group is checked only when all its items are: 2 of 3 checked gives false, 3 of 3
         * gives true, and an empty list counts as all checked. Rebinding the group row through the
         * parent creates a new item adapter, which redraws every item checkbox.
         */
        private void refreshGroupChecked() {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isChecked()) count++;
            }

            if (count == items.size()) {
                cartGroups.get(groupPosition).setChecked(true);
            } else {
                cartGroups.get(groupPosition).setChecked(false);
            }

            Log.e("111--", "000");
            updateSummary();
            cartAdapter.notifyItemChanged(groupPosition);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Does the view lookups of one item row once per created holder, so binding does not
         * repeat findViewById.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView productCheckImageView;
            private ImageView productImageView;
            private LinearLayout editLayout;
            private RelativeLayout minusLayout;
            private RelativeLayout countLayout;
            private TextView productCountTextView;
            private RelativeLayout plusLayout;
            private TextView standardInfoTextView;
            private TextView deleteTextView;
            private LinearLayout viewLayout;
            private TextView productNameTextView;
            private TextView standardTextView;
            private TextView currentPriceTextView;
            private TextView oldPriceTextView;
            private TextView countTextView;
            private ImageView minusImageView;
            private ImageView plusImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                productImageView = (ImageView) itemView.findViewById(R.id.imageView);//商品图片
                editLayout = (LinearLayout) itemView.findViewById(R.id.compile_true_layout);//编辑栏目
                minusLayout = (RelativeLayout) itemView.findViewById(R.id.jian_layout);
                countLayout = (RelativeLayout) itemView.findViewById(R.id.product_count_layout);
                productCountTextView = (TextView) itemView.findViewById(R.id.product_count_text_view);//购买数量
                plusLayout = (RelativeLayout) itemView.findViewById(R.id.add_layout);
                standardInfoTextView = (TextView) itemView.findViewById(R.id.standard_info_text_view);//选择规格
                deleteTextView = (TextView) itemView.findViewById(R.id.delete_layout);//删除商品
                viewLayout = (LinearLayout) itemView.findViewById(R.id.compile_false_layout); //显示信息栏目
                productNameTextView = (TextView) itemView.findViewById(R.id.product_name_text_view);//商品名称
                standardTextView = (TextView) itemView.findViewById(R.id.standard_text_view); //商品规格
                currentPriceTextView = (TextView) itemView.findViewById(R.id.current_price_text_view);//商品最新价格
                oldPriceTextView = (TextView) itemView.findViewById(R.id.old_price_text_view);//商品原价格
                countTextView = (TextView) itemView.findViewById(R.id.count_text_view);//商品数量
                minusImageView = (ImageView) itemView.findViewById(R.id.jian_image_view);
                plusImageView = (ImageView) itemView.findViewById(R.id.add_image_view);
                productCheckImageView = (ImageView) itemView.findViewById(R.id.product_check_image_view);
            }
        }

    }

    //店铺名字适配器
    class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {

        /**
         * Group list given at construction, used both for binding and for the row count.
         */
        private List<CartListResult.DataBean.MyCartsBean> groups;

        public CartAdapter(List<CartListResult.DataBean.MyCartsBean> groups) {
            this.groups = groups;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View view = layoutInflater.inflate(R.layout.fragment_cart_recycler_view_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // group and items are final so the listeners below act on this row's data.
            final CartListResult.DataBean.MyCartsBean group = groups.get(position);
            final List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = group.getItems();
            holder.shopTitleTextView.setText(group.getCompanyName());
            holder.shopTitleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Company type 1 opens ShopDetailInfoActivity and type 2 opens
                    // LocalShopDetailInfoActivity, each with the company id as a string. Any other
                    // type does nothing.
                    int companyType = group.getCompanyType();
                    if (companyType == 1) {
                        Intent shopIntent = ShopDetailInfoActivity.createIntent(activity, group.getCompanyId() + "");
                        activity.startActivity(shopIntent);
                    } else if (companyType == 2) {
                        Intent localShopIntent = LocalShopDetailInfoActivity.newIntent(activity, group.getCompanyId() + "");
                        activity.startActivity(localShopIntent);
                    }
                }
            });

            if (group.isChecked()) {
                holder.allCheckImageView.setImageResource(R.drawable.cart_selector_slector);
            } else {
                holder.allCheckImageView.setImageResource(R.drawable.cart_selector_normal);
            }
            holder.allCheckImageView.setOnClickListener(new View.OnClickListener() { //监听选择按钮对应的店铺商品
                @Override
                public void onClick(View v) {
                    // Flips the group flag and copies it to every item, so tapping a partly
                    // checked group (flag false) checks all its items.
                    group.setChecked(!group.isChecked());
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setChecked(group.isChecked());
                    }

                    // The second argument is only a payload; since only the two-argument
                    // onBindViewHolder is overridden, the row is fully rebound, nested item
                    // adapter included.
                    notifyItemChanged(position, position);
                    updateSummary();
                }
            });
            // The edit label shows "完成" while the group is in edit mode and "编辑" otherwise.
            if (group.isEditMode()) {
                holder.compileTextView.setText("完成");
            } else {
                holder.compileTextView.setText("编辑");
            }
            holder.compileTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (group.isEditMode()) {
                    } else {
                    }
                    // Flips edit mode on the group and copies it to each item. After the rebind,
                    // CartItemAdapter uses it to swap each row's layouts.
                    group.setEditMode(!group.isEditMode());
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setEditMode(group.isEditMode());
                    }
                    notifyItemChanged(position, position);
                }
            });
            // A new child adapter on every bind, given this adapter and the current position, so
            // its groupPosition matches the row as last bound.
            CartItemAdapter productAdapter = new CartItemAdapter(this, items, position);
            holder.productRecyclerView.setAdapter(productAdapter);
        }

        @Override
        public int getItemCount() {
            return groups.size();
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
                shopTitleTextView = (TextView) itemView.findViewById(R.id.shop_title_text_view); //店铺名称
                compileTextView = (TextView) itemView.findViewById(R.id.compile_text_view);
                productRecyclerView = (RecyclerView) itemView.findViewById(R.id.product_recycler_view); //店铺下商品
                // Each group row's nested list gets its own layout manager and, like the outer
                // list, no change animations.
                productRecyclerView.setLayoutManager(new HPLinearLayoutManager(activity));
                ((SimpleItemAnimator) productRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                favorableInfoTextView = (TextView) itemView.findViewById(R.id.favorable_info_text_view);
                againTextView = (TextView) itemView.findViewById(R.id.again_text_view);
                allCheckImageView = (ImageView) itemView.findViewById(R.id.all_check_image_view); //店铺选择框
            }
        }

    }

    //购物车商品适配器
    class CartItemAdapter2 extends RecyclerView.Adapter<CartItemAdapter2.CartItemHodler> {

        private final List<CartListResult.DataBean.MyCartsBean.ItemsBean> items;
        private final CartAdapter2 cartAdapter;
        /**
         * Position of the group row when this adapter was created. CartAdapter2 creates a new one
         * on every bind, so rebinding the group refreshes it.
         */
        private final int groupPosition;

        public CartItemAdapter2(CartAdapter2 cartAdapter, List<CartListResult.DataBean.MyCartsBean.ItemsBean> items, int groupPosition) {
            this.items = items;
            this.cartAdapter = cartAdapter;
            this.groupPosition = groupPosition;
        }

        @Override
        public CartItemHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View view = layoutInflater.inflate(R.layout.fragment_cart_recycler_view_product_item2, parent, false);
            return new CartItemHodler(view);
        }

        @Override
        public void onBindViewHolder(CartItemHodler holder, int position) {
            // Rows bind from the group's item list, and the handlers below capture item directly
            // rather than a position.
            final CartListResult.DataBean.MyCartsBean.ItemsBean item = items.get(position);
            String bitmapUrl;
            String defaultImg = item.getDefaultImg();
            if (!TextUtils.isEmpty(defaultImg)) { //判断图片是否有值
                String[] split = defaultImg.split("\\.");
                // The size segment uses only the text after the last dot: "a.b.jpg" becomes
                // "a.b.jpg.220x220.jpg".
                bitmapUrl = "https://img.store.example/" + defaultImg + (split.length > 1 ? "." + "220x220" + "." + split[split.length - 1] : "");
            } else {
                bitmapUrl = "https://img.store.example/" + defaultImg;
            }
            Glide.with(activity).load(bitmapUrl).dontAnimate().error(R.drawable.error).into(holder.productImageView); //设置图片加载到控件
            holder.productNameTextView.setText(item.getSkuName());
            holder.countTextView.setText("" + item.getQty());
            // Shows the sku's norm text; tapping it opens the spec dialog for this item.
            holder.standardTextView.setText("规格: " + item.getNorm());
            holder.currentPriceTextView.setText(PriceFormatter.format(activity, item.getPrice(), 11)); //显示商品最新价格
            holder.productImageView.setOnClickListener(new View.OnClickListener() { //设置图片点击事件，点击后跳到商品详情页
                @Override
                public void onClick(View v) {
                    Intent intent = ProductInfoActivtiy.createIntent(activity, item.getItemId() + "");
                    activity.startActivity(intent);
                }
            });
            // Same minus rule as in CartItemAdapter: disabled when qty is at or below moq, or at
            // most 1.
            if (item.getMoq() >= item.getQty() || item.getQty() <= 1) {
                holder.minusImageView.setImageResource(R.drawable.cart_jian);
                holder.minusImageView.setEnabled(false);
            } else {
                holder.minusImageView.setEnabled(true);
            }

            holder.standardTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row's current sku id so the dialog opens with it preselected and
                    // the add button can tell whether another sku was chosen.
                    int skuId = item.getSkuId();
                    loadItemSkus(item.getItemId(), skuId);
                }
            });

            holder.minusImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the new quantity from the displayed count: a label of "4" sends 3 for
                    // this row's "companyId_skuId" line.
                    String quantity = holder.countTextView.getText().toString().trim();
                    int newQty = Integer.parseInt(quantity) - 1;
                    LoadingDialog.show(activity);
                    Subscription subscription = ApiClient.create(ApiUrls.CartAddApi.class, UserSession.GETINSTANCE.getSession()).addOrUpdateCart(cartGroups.get(groupPosition).getCompanyId() + "_" + item.getSkuId(), newQty)
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onNext(Object object) {
                                    handleCommonResult((CommonResult) object);
                                }

                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LoadingDialog.dismiss();
                                }

                                public void handleCommonResult(CommonResult result) {
                                    LoadingDialog.dismiss();
                                    if ("200".equals(result.getResult().getCode())) {
                                        holder.countTextView.setText("" + newQty);
                                        item.setQty(newQty);
                                        // Only the disabling case is handled, by making minus
                                        // unclickable; the reload that follows builds new rows
                                        // whose bind sets the state again.
                                        if (newQty <= item.getMoq() || newQty <= 1) {
                                            holder.minusImageView.setImageResource(R.drawable.cart_jian);
                                            holder.minusImageView.setClickable(false);
                                        }
                                        updateSummary();
                                        if (UserSession.GETINSTANCE.isLogin()) {
                                            loadCart();
                                        } else {
                                            MainActivity.updateCartBadge(activity, 0);
                                        }
                                    } else {
                                        ToastUtils.show(activity, result.getResult().getMessage());
                                    }
                                }
                            });
                    subscriptions.add(subscription);
                }
            });
            holder.plusImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String quantity = holder.countTextView.getText().toString().trim(); //获取文本框的值转换成字符串
                    int newQty = Integer.parseInt(quantity) + 1; //字符串转换成整型加一
                    if (newQty <= 999) {
                        LoadingDialog.show(activity);
                        Subscription subscription = ApiClient.create(ApiUrls.CartAddApi.class, UserSession.GETINSTANCE.getSession()).addOrUpdateCart(cartGroups.get(groupPosition).getCompanyId() + "_" + item.getSkuId(), newQty)
                                .subscribeOn(rx.schedulers.Schedulers.io())
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber() {
                                    @Override
                                    public void onNext(Object object) {
                                        handleCommonResult((CommonResult) object);
                                    }

                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        LoadingDialog.dismiss();
                                    }

                                    public void handleCommonResult(CommonResult result) {
                                        LoadingDialog.dismiss();
                                        if ("200".equals(result.getResult().getCode())) {
                                            holder.countTextView.setText("" + newQty);
                                            item.setQty(newQty);
                                            // After any successful increase minus gets the normal
                                            // selector image and becomes clickable again.
                                            holder.minusImageView.setImageResource(R.drawable.selector_cart_minus);
                                            holder.minusImageView.setClickable(true);
                                            updateSummary();
                                            if (UserSession.GETINSTANCE.isLogin()) {
                                                loadCart();
                                            } else {
                                                MainActivity.updateCartBadge(activity, 0);
                                            }
                                        } else {
                                            ToastUtils.show(activity, result.getResult().getMessage());
                                        }
                                    }
                                });
                        subscriptions.add(subscription);
                    }
                }
            });
            // Opens the quantity dialog; unlike the +/- icons, the new value is only sent when
            // confirm is tapped.
            holder.countLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editQuantity = item.getQty(); //获取商品的数量
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);//创建对话框，并绑定修改商品数量的布局
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_fragment_shopping_modify_num, null);
                    AlertDialog dialog = builder.setView(dialogView).show();//显示对话框
                    EditText quantitytiew = (EditText) dialogView.findViewById(R.id.product_num_edit_text);
                    quantitytiew.setText("" + editQuantity);//设置文本框的数量
                    quantitytiew.selectAll();
                    //延迟弹出软键盘
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) quantitytiew.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(quantitytiew, 0);
                        }
                    }, 200);
                    ImageView subtractImageView = (ImageView) dialogView.findViewById(R.id.subtract_image_view); // - 号
                    subtractImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Empty text is caught before parsing, since Integer.parseInt("")
                            // throws NumberFormatException.
                            if (TextUtils.isEmpty(quantitytiew.getText())) {
                                ToastUtils.show(activity, "商品数量不能为空");
                                return;
                            }
                            editQuantity = Integer.parseInt(String.valueOf(quantitytiew.getText()));
                            if (editQuantity <= 1) {
                                ToastUtils.show(activity, "数量不能小于1");
                            } else {
                                editQuantity--; //- 按钮事件
                                quantitytiew.setText("" + editQuantity); //给文本框赋值
                                //光标设置在文本框最后
                                quantitytiew.setSelection(("" + editQuantity).length());
                            }
                        }
                    });
                    ImageView addImageView = (ImageView) dialogView.findViewById(R.id.add_image_view); // + 号
                    addImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(quantitytiew.getText())) {
                                ToastUtils.show(activity, "商品数量不能为空");
                                return;
                            }
                            editQuantity = Integer.parseInt(String.valueOf(quantitytiew.getText()));
                            // The plus stops at 999 with a toast, matching the upper limit the
                            // confirm check enforces.
                            if (editQuantity >= 999) {
                                ToastUtils.show(activity, "最大购买量为999");
                            } else {
                                editQuantity++;
                                quantitytiew.setText("" + editQuantity); //给文本框赋值
                                //光标设置在文本框最后
                                quantitytiew.setSelection(("" + editQuantity).length());
                            }
                        }
                    });
                    TextView cancelTextView = (TextView) dialogView.findViewById(R.id.cancel_text_view); //取消键
                    cancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();//监听 取消 事件
                        }
                    });
                    TextView confirmTextView = (TextView) dialogView.findViewById(R.id.confirm_text_view); // 确定键
                    confirmTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(quantitytiew.getText())) {
                                ToastUtils.show(activity, "商品数量不能为空");
                            } else {
                                int changeNum = Integer.parseInt(String.valueOf(quantitytiew.getText()));
                                // Same order of checks as the other dialog: empty, then below 1 or
                                // below moq, then above 999. Only a value passing all three is
                                // sent.
                                if (changeNum < 1 || changeNum < item.getMoq()) {
                                    ToastUtils.show(activity, "商品数量不能小于最小起订量");
                                } else {
                                    if (changeNum > 999) {
                                        ToastUtils.show(activity, "超出最大购买量");
                                    } else {
                                        LoadingDialog.show(activity);
                                        Subscription subscription = ApiClient.create(ApiUrls.CartAddApi.class, UserSession.GETINSTANCE.getSession()).addOrUpdateCart(cartGroups.get(groupPosition).getCompanyId() + "_" + item.getSkuId(), changeNum)
                                                .subscribeOn(rx.schedulers.Schedulers.io())
                                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                                .subscribe(new Subscriber() {
                                                    @Override
                                                    public void onNext(Object object) {
                                                        handleCommonResult((CommonResult) object);
                                                    }

                                                    @Override
                                                    public void onCompleted() {
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        LoadingDialog.dismiss();
                                                    }

                                                    public void handleCommonResult(CommonResult result) {
                                                        LoadingDialog.dismiss();
                                                        if ("200".equals(result.getResult().getCode())) {
                                                            holder.countTextView.setText("" + changeNum);
                                                            item.setQty(changeNum);
                                                            // As with the minus icon, only the disabling case is
                                                            // set here; the reload that follows rebinds the row.
                                                            if (changeNum <= item.getMoq() || changeNum <= 1) {
                                                                holder.minusImageView.setImageResource(R.drawable.cart_jian);
                                                                holder.minusImageView.setClickable(false);
                                                            }
                                                            updateSummary();
                                                            // Unlike CartItemAdapter's dialog, this path reloads
                                                            // the whole cart after a change when logged in.
                                                            if (UserSession.GETINSTANCE.isLogin()) {
                                                                loadCart();
                                                            } else {
                                                                MainActivity.updateCartBadge(activity, 0);
                                                            }
                                                        } else {
                                                            ToastUtils.show(activity, result.getResult().getMessage());
                                                        }
                                                    }
                                                });
                                        subscriptions.add(subscription);
                                        dialog.dismiss();
                                    }
                                }
                            }
                        }
                    });
                }
            });
            if (item.isChecked()) {
                holder.productCheckImageView.setImageResource(R.drawable.cart_selector_slector);
            } else {
                holder.productCheckImageView.setImageResource(R.drawable.cart_selector_normal);
            }
            holder.productCheckImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips only this item; refreshGroupChecked then syncs the group flag, totals
                    // and group row.
                    item.setChecked(!item.isChecked());
                    refreshGroupChecked();
                }
            });//监听多选框点击事件
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Same rule as in CartItemAdapter: the group is checked only when every item is, so 2 of 2
         * gives true and 1 of 2 gives false. The parent rebind then rebuilds this group's item
         * adapter.
         */
        private void refreshGroupChecked() {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isChecked()) count++;
            }

            if (count == items.size()) {
                cartGroups.get(groupPosition).setChecked(true);
            } else {
                cartGroups.get(groupPosition).setChecked(false);
            }

            updateSummary();
            cartAdapter.notifyItemChanged(groupPosition);
        }

        /**
         * Holds the view lookups of one row of the second item layout.
         */
        public class CartItemHodler extends RecyclerView.ViewHolder {

            private final ImageView productCheckImageView;
            private final ImageView productImageView;
            private final TextView productNameTextView;
            private final TextView standardTextView;
            private final TextView currentPriceTextView;
            private final ImageView minusImageView;
            private final RelativeLayout countLayout;
            private final TextView countTextView;
            private final ImageView plusImageView;

            public CartItemHodler(View itemView) {
                super(itemView);
                productCheckImageView = (ImageView) itemView.findViewById(R.id.product_check_image_view);
                productImageView = (ImageView) itemView.findViewById(R.id.imageView);
                productNameTextView = (TextView) itemView.findViewById(R.id.product_name_text_view);
                standardTextView = (TextView) itemView.findViewById(R.id.standard_text_view);
                currentPriceTextView = (TextView) itemView.findViewById(R.id.current_price_text_view);
                minusImageView = (ImageView) itemView.findViewById(R.id.jian_image_view); //减
                countLayout = (RelativeLayout) itemView.findViewById(R.id.product_count_layout);
                countTextView = (TextView) itemView.findViewById(R.id.product_count_text_view);
                plusImageView = (ImageView) itemView.findViewById(R.id.add_image_view);//加
            }
        }

    }

    //店铺名字适配器
    class CartAdapter2 extends RecyclerView.Adapter<CartAdapter2.CartHolder> {

        /**
         * Kept for getItemCount; binding reads the group from cartGroups instead.
         */
        private final List<CartListResult.DataBean.MyCartsBean> groups;

        public CartAdapter2(List<CartListResult.DataBean.MyCartsBean> groups) {
            this.groups = groups;
        }

        @Override
        public CartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View view = layoutInflater.inflate(R.layout.fragment_cart_recycler_view_item2, parent, false);
            return new CartHolder(view);
        }

        @Override
        public void onBindViewHolder(CartHolder holder, final int position) {
            // Reads from the shared cartGroups field. loadCart builds this adapter from that same
            // field and sets a new adapter whenever it reassigns it, so the row count and the
            // bound groups come from one list.
            final CartListResult.DataBean.MyCartsBean group = cartGroups.get(position);
            final List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = group.getItems();
            holder.shopTitleTextView.setText(group.getCompanyName());
            holder.shopTitleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same routing as in CartAdapter: company type 1 or 2 picks the shop screen,
                    // and other types do nothing.
                    int companyType = group.getCompanyType();
                    if (companyType == 1) {
                        Intent shopIntent = ShopDetailInfoActivity.createIntent(activity, group.getCompanyId() + "");
                        activity.startActivity(shopIntent);
                    } else if (companyType == 2) {
                        Intent localShopIntent = LocalShopDetailInfoActivity.newIntent(activity, group.getCompanyId() + "");
                        activity.startActivity(localShopIntent);
                    }
                }
            });

            if (group.isChecked()) {
                holder.allCheckImageView.setImageResource(R.drawable.cart_selector_slector);
            } else {
                holder.allCheckImageView.setImageResource(R.drawable.cart_selector_normal);
            }
            holder.allCheckImageView.setOnClickListener(new View.OnClickListener() { //监听选择按钮对应的店铺商品
                @Override
                public void onClick(View v) {
                    // Flips the group flag and copies it to every item, so a partly checked group
                    // becomes fully checked.
                    group.setChecked(!group.isChecked());
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setChecked(group.isChecked());
                    }

                    // The payload argument is ignored by the two-argument bind, so the whole row
                    // rebinds and its item adapter is rebuilt with the new flags.
                    notifyItemChanged(position, position);
                    updateSummary();
                }
            });
            // A new child adapter per bind, so its groupPosition always matches this row's current
            // position.
            CartItemAdapter2 productAdapter = new CartItemAdapter2(this, items, position);
            holder.productRecyclerView.setAdapter(productAdapter);
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        /**
         * Holds the view lookups of one group row in the second group layout.
         */
        public class CartHolder extends RecyclerView.ViewHolder {

            private TextView shopTitleTextView;
            private RecyclerView productRecyclerView;
            private TextView favorableInfoTextView;
            private TextView againTextView;
            private ImageView allCheckImageView;

            public CartHolder(View itemView) {
                super(itemView);
                shopTitleTextView = (TextView) itemView.findViewById(R.id.shop_title_text_view); //店铺名称
                productRecyclerView = (RecyclerView) itemView.findViewById(R.id.product_recycler_view); //店铺下商品
                productRecyclerView.setLayoutManager(new HPLinearLayoutManager(activity));
                ((SimpleItemAnimator) productRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                favorableInfoTextView = (TextView) itemView.findViewById(R.id.favorable_info_text_view);
                againTextView = (TextView) itemView.findViewById(R.id.again_text_view);
                allCheckImageView = (ImageView) itemView.findViewById(R.id.all_check_image_view); //店铺选择框
            }
        }

    }

    /**
     * Lists the skus of the product in the spec dialog. While binding, the selected row also
     * writes the dialog's price and spec labels, which are fields of CartPager.
     */
    private class MyGoodsSpecAdapter extends RecyclerView.Adapter<MyGoodsSpecAdapter.MyGoodsSpecHolder> {

        private final List<ShowItemsResult.DataBean.ItemSkusBean> skuItems;

        public MyGoodsSpecAdapter(List<ShowItemsResult.DataBean.ItemSkusBean> skus) {

            this.skuItems = skus;
        }

        @Override
        public MyGoodsSpecHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(activity).inflate(R.layout.fragment_goods_spec_recycler_view_item, parent, false);
            return new MyGoodsSpecHolder(inflate);
        }

        @Override
        public void onBindViewHolder(final MyGoodsSpecHolder holder, final int position) {
            // Each row shows the sku's norm text as its label.
            holder.nameTextView.setText(skuItems.get(position).getNorm());

            if (skuItems.get(position).isSelect()) {
                // The promotion price wins only when it and the retail price are both above 0:
                // retail 12.5 with promotion 9.9 shows "9.90", and a promotion of 0 or less shows
                // "12.50". With retail 0 and a positive promotion, neither branch matches and the
                // first write, "0.00", stays.
                priceTextView.setText(new DecimalFormat("#0.00").format(skuItems.get(position).getRetailPrice()));
                //促销价格
                if (skuItems.get(position).getRetailPromotionPrice() <= 0) {
                    priceTextView.setText(new DecimalFormat("#0.00").format(skuItems.get(position).getRetailPrice()));

                } else if (skuItems.get(position).getRetailPrice() > 0) {
                    priceTextView.setText(new DecimalFormat("#0.00").format(skuItems.get(position).getRetailPromotionPrice()));

                }

                // The spec label shows the selected sku's norm after "已选: ".
                standardTextView.setText("已选: " + skuItems.get(position).getNorm());

                // The selected sku gets the highlighted background and every other sku the plain
                // one, so recycled views never keep a stale highlight.
                holder.nameTextView.setBackgroundResource(R.drawable.cart_sku_item_background_selcet);
            } else {
                holder.nameTextView.setBackgroundResource(R.drawable.cart_sku_item_background);
            }
            holder.nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 只选中当前规格，其余规格取消选中
                    // A sku with a retail price of 0 can only be viewed. Tapping it shows
                    // a toast and does not select it.
                    if (selectedGoods.getItemSkus().get(position).getRetailPrice() == 0) {
                        ToastUtils.show(activity, "该规格,只能浏览不能购买!");
                        return;
                    }
                    // Selection is exclusive: the tapped sku becomes the only selected one. The
                    // full rebind then redraws every background and lets the newly selected row
                    // rewrite the price and spec labels.
                    for (int i = 0; i < selectedGoods.getItemSkus().size(); i++) {
                        if (i == position) {
                            selectedGoods.getItemSkus().get(i).setSelect(true);
                        } else {
                            selectedGoods.getItemSkus().get(i).setSelect(false);
                        }
                    }

                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return skuItems.size();
        }

        public class MyGoodsSpecHolder extends RecyclerView.ViewHolder {

            /**
             * Holds the one text view of a sku chip, used for both its label and its selected
             * background.
             */
            private final TextView nameTextView;

            public MyGoodsSpecHolder(View itemView) {
                super(itemView);
                nameTextView = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }
}
