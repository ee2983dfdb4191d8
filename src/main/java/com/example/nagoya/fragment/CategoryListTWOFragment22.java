/*
 * Shows one top-level category, whose id comes from the fragment arguments, as a pull-to-refresh
 * screen. The screen has an ad banner, a grid of subcategories and a paged product list that can
 * be sorted by default, newest or price. onCreateView wires the views first, then starts three
 * independent RxJava requests: categories, ads and the first product page. Each request runs on
 * the io scheduler, delivers its result on the main thread, and adds its Subscription to the
 * inherited subscriptions collection. sortType, pageNumber and productAdapter are shared between
 * reloadProducts, which starts again at page 1 with a new adapter, and loadProducts, which appends
 * the next page. The add-to-cart path runs loadProductDetail, which stores productDetail, then
 * addToCart, then refreshCartCount, which updates the main activity's cart badge.
 */
package com.example.nagoya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.nagoya.R;
import com.example.nagoya.activity.MainActivity;
import com.example.nagoya.activity.ProductInfoActivtiy;
import com.example.nagoya.activity.SearchProductListActivity;
import com.example.nagoya.activity.ShopDetailInfoActivity;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.bean.ADContentResult;
import com.example.nagoya.bean.CartListResult;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.ProductListSearchResult;
import com.example.nagoya.bean.SecondResult;
import com.example.nagoya.bean.ShowItemsResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.BannerImageLoader;
import com.example.nagoya.utils.CircleTransform;
import com.example.nagoya.utils.DensityUtils;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.SpaceItemDecoration;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.x5webview.TencentBrowserActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

// 二级分类
public class CategoryListTWOFragment22 extends BaseFragment {

    /**
     * Argument key under which newInstance stores the category id and onCreate reads it back.
     */
    private static final String CATEGORY_ID_KEY = "category_id";
    /**
     * Top-level id from the arguments. It selects the second-level category request and the ad
     * content type in loadAds.
     */
    private String categoryId;
    /**
     * Id sent with every product search. onCreate sets it equal to categoryId, and nothing in this
     * class reassigns it.
     */
    private String currentCategoryId;
    private Banner banner;
    private SwipeRefreshLayout refreshLayout;
    private AppBarLayout appBarLayout;
    private XRecyclerView categoryRecyclerView;
    private NestedScrollView nestedScrollView;
    private XRecyclerView orderRecyclerView;
    private RelativeLayout emptyLayout;
    private TextView allTextView;
    private TextView newTextView;
    private RelativeLayout priceLayout;
    private ImageView priceArrowImageView;
    /**
     * Sort key sent with each product search. The tab handlers set it to "def", "new", "price" or
     * "pricedesc"; it starts as "def" to match the initially selected "All" tab.
     */
    private String sortType = "def";
    /**
     * 1-based page of the product search. reloadProducts resets it to 1, and the scroll listener
     * increments it before each loadProducts call.
     */
    private int pageNumber = 1;
    /**
     * Null until the first successful reloadProducts response. The scroll listener checks it so
     * that paging never starts before page 1 has built this adapter.
     */
    private SearchProductListAdapter productAdapter;
    private int totalCount;
    /**
     * Item fetched by loadProductDetail. addToCart reads it, so it has to be assigned before that
     * call.
     */
    private ShowItemsResult.DataBean productDetail;
    /**
     * Sum of item quantities over the whole cart. handleCart recomputes it from zero on every
     * response.
     */
    private int cartCount;

    /**
     * Only the id is put into the arguments Bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static CategoryListTWOFragment22 newInstance(String categoryId, String categoryTitle) {

        CategoryListTWOFragment22 f = new CategoryListTWOFragment22();
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORY_ID_KEY, categoryId);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both ids start from the same argument value; with no arguments both stay unset.
        if (getArguments() != null) {
            categoryId = getArguments().getString(CATEGORY_ID_KEY);
            currentCategoryId = categoryId;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout must contain every id that initViews looks up, or findViewById
        // returns null.
        View view = inflater.inflate(R.layout.fragment_category_two_list, container, false);

        // initViews has to run before the three loads, because their callbacks use the fields it
        // assigns: banner, categoryRecyclerView and orderRecyclerView.
        initViews(view);

        // The three requests run independently, so they can complete in any order.
        loadCategories();
        loadAds();
        reloadProducts();
        return view;
    }

    /**
     * Fetches the ad list for this category's content type and loads its image URLs into the
     * banner, together with a click handler for each slide.
     */
    private void loadAds() {

        // Final because the subscriber below captures it; handleAds clears and refills it on each
        // response.
        final List<String> data = new ArrayList<>();

        // Each known category id picks a fixed content type. Any other id leaves contentType at
        // its initial value.
        String contentType = "";
        if (categoryId.equals("21")) {
            contentType = "151";
        } else if (categoryId.equals("22")) {
            contentType = "152";
        } else if (categoryId.equals("23")) {
            contentType = "153";
        } else if (categoryId.equals("24")) {
            contentType = "154";
        } else if (categoryId.equals("25")) {
            contentType = "155";
        } else if (categoryId.equals("27")) {
            contentType = "156";
        } else if (categoryId.equals("28")) {
            contentType = "157";
        } else if (categoryId.equals("29")) {
            contentType = "159";
        } else if (categoryId.equals("30")) {
            contentType = "175";
        }

        Subscription subscription =
                ApiClient.create(ApiUrls.AdContentByTypeApi.class,
                        UserSession.GETINSTANCE.getSession())
                        .getAdContentByType(contentType)
                        .subscribeOn(Schedulers.io()) // 订阅发生在 异步
                        .observeOn(AndroidSchedulers.mainThread()) // 后续工作在UI线程
                        .subscribe(new Subscriber<ADContentResult>() {
                            @Override
                            public void onNext(ADContentResult result) {
                                handleAds(result);
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            // Acts only on status 200. This checks an int status, whereas the
                            // other handlers in this class compare the string code "200". Clearing
                            // data first means a refresh replaces the images instead of adding to
                            // them.
                            protected void handleAds(ADContentResult result) {
                                if (200 == (result.getResult().getStatus())) {
                                    data.clear();
                                    final List<ADContentResult.DataBean> banners = result.getData();
                                    for (int i = 0; i < banners.size(); i++) {
                                        data.add(banners.get(i).getImg());
                                    }

                                    // Every slide shares one listener. It indexes the same banners
                                    // list that produced the images, so a click position matches
                                    // its slide.
                                    banner.setOnBannerListener(new OnBannerListener() {
                                        @Override
                                        public void OnBannerClick(int position) {

                                            String adUrl = banners.get(position).getUrl();
                                            // The ad URL reads as "kind,target". Kind 1 opens a
                                            // shop, 2 opens a product and 3 opens the in-app
                                            // browser. For example, "2,1234" starts
                                            // ProductInfoActivtiy with "1234". A URL with no
                                            // comma, kind 0 or any other kind does nothing.
                                            String[] components = adUrl.split(",");
                                            if (components.length <= 1 || components[0].equals("0")) {

                                            } else {
                                                if (components[0].equals("1")) {
                                                    Intent intent = ShopDetailInfoActivity.createIntent(getActivity(), components[1]);
                                                    getActivity().startActivity(intent);
                                                } else if (components[0].equals("2")) {
                                                    Intent intent = ProductInfoActivtiy.createIntent(getActivity(), components[1]);
                                                    getActivity().startActivity(intent);
                                                } else if (components[0].equals("3")) {
                                                    Intent intent = TencentBrowserActivity.createIntent(getActivity(), components[1], "wuyong");
                                                    getActivity().startActivity(intent);
                                                }
                                            }
                                        }
                                    });

                                    // The image list must be set before start(), which begins
                                    // showing and rotating the slides.
                                    banner.setImages(data).start();
                                }
                            }
                        });
        subscriptions.add(subscription);
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Requests the second-level categories of categoryId and replaces the category list's adapter
     * with the result.
     */
    private void loadCategories() {

        Subscription subscription =
                ApiClient.create(ApiUrls.SecondCategoryApi.class,
                        UserSession.GETINSTANCE.getSession())
                        .listSecondCategories(categoryId)
                        .subscribeOn(Schedulers.io()) // 订阅发生在 异步
                        .observeOn(AndroidSchedulers.mainThread()) // 后续工作在UI线程
                        .subscribe(new Subscriber<SecondResult>() {
                            @Override
                            public void onNext(SecondResult result) {
                                handleCategories(result);
                            }

                            @Override
                            public void onCompleted() {
                                // refreshComplete runs on completion and also on error, so the
                                // pull-to-refresh indicator stops whether or not the request
                                // succeeds.
                                categoryRecyclerView.refreshComplete();
                            }

                            @Override
                            public void onError(Throwable e) {

                                categoryRecyclerView.refreshComplete();

                            }

                            protected void handleCategories(SecondResult result) {

                                if ("200".equals(result.getResult().getCode())) {

                                    categoryRecyclerView.refreshComplete();

                                    List<SecondResult.DataBean> categories = result.getData();
                                    // A new adapter is built for each response, so a refresh
                                    // replaces the old rows instead of merging them.
                                    categoryRecyclerView.setAdapter(new CategoryAdapter(categories));
                                }
                            }
                        });
        subscriptions.add(subscription);
    }

    /**
     * Looks up every view, configures both lists and the banner, and attaches the refresh, scroll
     * and sort-tab listeners. The loads depend on these fields.
     */
    private void initViews(View rootView) {

        refreshLayout = rootView.findViewById(R.id.SwipeRefreshLayout);
        // A swipe restarts all three loads, then hides the spinner at once without waiting for any
        // response.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategories();
                loadAds();
                reloadProducts();
                refreshLayout.setRefreshing(false);
            }
        });
        appBarLayout = rootView.findViewById(R.id.appBarLayout);

        // Pull-to-refresh is allowed only while the app bar is fully expanded, with offset 0. Once
        // it collapses the offset goes negative, and the refresh gesture is turned off so that it
        // does not catch scrolls meant to reopen the bar.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset >= 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        categoryRecyclerView = rootView.findViewById(R.id.xrecycler_view);
        categoryRecyclerView.setLayoutManager(new HPLinearLayoutManager(getActivity()));
        // The category list supports pull refresh only; it never loads more pages.
        categoryRecyclerView.setLoadingMoreEnabled(false);
        categoryRecyclerView.setPullRefreshEnabled(true);
        // The progress styles come from string resources parsed as ints, so those strings must
        // hold numbers, or parseInt throws NumberFormatException.
        categoryRecyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString((R.string.load_more_style))));
        categoryRecyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));

        // The banner sits in a header of the category list, so it scrolls with the categories and
        // is found through headerView rather than rootView.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header, null);
        categoryRecyclerView.addHeaderView(headerView);
        banner = headerView.findViewById(R.id.banner);
        banner.setImageLoader(new BannerImageLoader());
        banner.setIndicatorGravity(BannerConfig.RIGHT);

        nestedScrollView = rootView.findViewById(R.id.nested_scroll);
        // Paging is driven by the outer scroll view, not by the product list. Bottom is reached
        // when scrollY equals the child's height minus the viewport's: content 3000 px in a 1200
        // px viewport fires at scrollY 1800. Each time that exact position is reported, the next
        // page is requested.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View contentView = v.getChildAt(0);
                if (productAdapter != null && scrollY == contentView.getMeasuredHeight() - v.getMeasuredHeight()) {
                    pageNumber++;
                    loadProducts();
                }
            }
        });

        emptyLayout = rootView.findViewById(R.id.empty_layout);
        orderRecyclerView = rootView.findViewById(R.id.order_list);
        orderRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        orderRecyclerView.setLayoutManager(layoutManager);
        orderRecyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString((R.string.load_more_style))));
        orderRecyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        orderRecyclerView.setPullRefreshEnabled(false);
        orderRecyclerView.setLoadingMoreEnabled(true);
        orderRecyclerView.setHasFixedSize(true);
        // Nested scrolling is off so that the outer NestedScrollView does the scrolling, which is
        // what lets the bottom check above see the end of the list.
        orderRecyclerView.setNestedScrollingEnabled(false);
        // emptyLayout takes the list's place whenever the adapter has no rows.
        orderRecyclerView.setEmptyView(emptyLayout);
        // This manager is set last, so it is the one the list uses.
        orderRecyclerView.setLayoutManager(new HPLinearLayoutManager(getActivity()));

        priceArrowImageView = rootView.findViewById(R.id.price_image_view);

        allTextView = rootView.findViewById(R.id.all_text_view);
        // Starts selected to match the initial sortType of "def".
        allTextView.setSelected(true);
        allTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab that is already selected does nothing. Otherwise every tab is
                // cleared, the sort changes, page 1 is reloaded and this tab is marked selected.
                if (!allTextView.isSelected()) {
                    resetSortTabs();
                    sortType = "def";
                    reloadProducts();
                    allTextView.setSelected(true);
                }
            }
        });

        newTextView = rootView.findViewById(R.id.new_text_view);
        newTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!newTextView.isSelected()) {
                    resetSortTabs();
                    sortType = "new";
                    reloadProducts();
                    newTextView.setSelected(true);
                }
            }
        });

        priceLayout = rootView.findViewById(R.id.price_layout);
        priceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click on the price tab selects it and sorts ascending ("price"). Each
                // later click toggles between "price" and "pricedesc" and swaps the arrow icon.
                // Every click reloads from page 1.
                if (priceLayout.isSelected()) {
                    if (sortType.equals("price")) {
                        sortType = "pricedesc";
                        priceArrowImageView.setImageResource(R.drawable.jiangxu);
                    } else {
                        sortType = "price";
                        priceArrowImageView.setImageResource(R.drawable.shengxu);
                    }
                } else {
                    resetSortTabs();
                    priceLayout.setSelected(true);
                    priceArrowImageView.setImageResource(R.drawable.shengxu);
                    sortType = "price";
                }
                reloadProducts();
            }
        });
    }

    /**
     * Fetches the page in pageNumber with the current category and sort, and appends its items to
     * productAdapter.
     */
    private void loadProducts() {

        Subscription subscription =
                ApiClient.create(ApiUrls.ProductSearchApi.class,
                        UserSession.GETINSTANCE.getSession())
                        .searchProducts(currentCategoryId, sortType, pageNumber)
                        .subscribeOn(Schedulers.io()) // 订阅发生在 异步
                        .observeOn(AndroidSchedulers.mainThread()) // 后续工作在UI线程
                        .subscribe(new Subscriber<ProductListSearchResult>() {
                            @Override
                            public void onNext(ProductListSearchResult result) {
                                handleProducts(result);
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                                orderRecyclerView.loadMoreComplete();
                            }

                            protected void handleProducts(ProductListSearchResult result) {


                                // The load-more footer is released before the code is checked, so
                                // it stops on every response, success or failure.
                                orderRecyclerView.loadMoreComplete();

                                if ("200".equals(result.getResult().getCode())) {
                                    List<ProductListSearchResult.DataBean.ListBean> list = result.getData().getList();
                                    if (list != null && list.size() > 0) {
                                        // Appends the page to the adapter built by reloadProducts.
                                        // Paging starts only once that adapter exists.
                                        productAdapter.addItems(list);
                                    } else {
                                        // An empty page ends paging. Only reloadProducts creates a
                                        // new adapter, so a change of sort replaces the list.
                                        orderRecyclerView.setNoMore(true);
                                    }
                                } else {
                                    // On a non-200 code the server's message is shown and the list
                                    // is left unchanged.
                                    ToastUtils.show(getActivity(), result.getResult().getMessage());
                                }


                            }
                        });
        subscriptions.add(subscription);
    }

    /**
     * Resets pageNumber to 1 and rebuilds productAdapter from the first page, so a sort change or
     * refresh starts the list over.
     */
    private void reloadProducts() {
        pageNumber = 1;
        Subscription subscription =
                ApiClient.create(ApiUrls.ProductSearchApi.class,
                        UserSession.GETINSTANCE.getSession())
                        .searchProducts(currentCategoryId, sortType, pageNumber)
                        .subscribeOn(Schedulers.io()) // 订阅发生在 异步
                        .observeOn(AndroidSchedulers.mainThread()) // 后续工作在UI线程
                        .subscribe(new Subscriber<ProductListSearchResult>() {
                            @Override
                            public void onNext(ProductListSearchResult result) {
                                handleProducts(result);
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Closes the shared loading dialog if the request fails.
                                LoadingDialog.dismiss();
                            }

                            protected void handleProducts(ProductListSearchResult result) {

                                if ("200".equals(result.getResult().getCode())) {
                                    totalCount = result.getData().getTotalcount();
                                    // The adapter wraps the response's list directly; addItems
                                    // later appends further pages to that same list.
                                    productAdapter = new SearchProductListAdapter(result.getData().getList());
                                    orderRecyclerView.setAdapter(productAdapter);
                                } else {
                                    ToastUtils.show(getContext(), result.getResult().getMessage());
                                }
                            }
                        });
        subscriptions.add(subscription);
    }

    /**
     * Clears all three sort tabs and restores the neutral price arrow. Each caller then selects a
     * single tab.
     */
    private void resetSortTabs() {
        allTextView.setSelected(false);
        newTextView.setSelected(false);
        priceLayout.setSelected(false);
        priceArrowImageView.setImageResource(R.drawable.sahgnxia);
    }


    /**
     * Checks whether productDetail can be bought: isOnline 1 means display only, and isRegionSale
     * 0 means not sold in this region. Otherwise it adds the item to the cart and then refreshes
     * the badge.
     */
    private void addToCart() {

        String message = "";
        if (productDetail.getIsOnline() == 1) {
            message = "该商品暂时只展示不能购买";
        } else if (productDetail.getIsRegionSale() == 0) {
            message = "该商品不在本地区销售";
        }

        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(getActivity(), message);
        } else {
            ApiUrls.CartAddApi api = ApiClient.create(ApiUrls.CartAddApi.class, UserSession.GETINSTANCE.getSession());

            // Uses the first SKU. The quantity is 1, or the minimum order quantity when that is
            // positive: moq 6 gives 6, moq 0 gives 1.
            ShowItemsResult.DataBean.ItemSkusBean skuBean = productDetail.getItemSkus().get(0);
            int quantity = 1;
            if (skuBean.getMoq() > 0) {
                quantity = skuBean.getMoq();
            }


            // The cart key joins the company id and SKU id with an underscore: company 12 and SKU
            // 345 give "12_345".
            Subscription subscription =
                    api.addOrUpdateCart(productDetail.getCompanyId() + "_" + skuBean.getId(), quantity)
                            .subscribeOn(Schedulers.io()) // 订阅发生在 异步
                            .observeOn(AndroidSchedulers.mainThread()) // 后续工作在UI线程
                            .subscribe(new Observer<CommonResult>() {
                                @Override
                                public void onNext(CommonResult result) {
                                    handleAddToCart(result);
                                }

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                    LoadingDialog.dismiss();
                                }

                                protected void handleAddToCart(CommonResult result) {

                                    // The server message is shown for any code. Then the badge is
                                    // recounted if the user is logged in, or set to 0 otherwise.
                                    LoadingDialog.dismiss();
                                    if ("200".equals(result.getResult().getCode())) {

                                    }
                                    ToastUtils.show(getActivity(), result.getResult().getMessage());
                                    if (UserSession.GETINSTANCE.isLogin()) {
                                        refreshCartCount();
                                    } else {
                                        MainActivity.updateCartBadge(getActivity(), 0);
                                    }
                                }
                            });
            subscriptions.add(subscription);
        }
    }

    /**
     * Fetches the cart and sums item quantities over every group, every cart and every item, then
     * pushes the total to the main activity's badge.
     */
    private void refreshCartCount() {

        Subscription subscription =
                ApiClient.create(ApiUrls.CartShowApi.class, UserSession.GETINSTANCE.getSession()).showCarts()
                        .subscribeOn(Schedulers.io()) // 订阅发生在 异步
                        .observeOn(AndroidSchedulers.mainThread()) // 后续工作在UI线程
                        .subscribe(new Observer<CartListResult>() {
                            @Override
                            public void onNext(CartListResult result) {
                                handleCart(result);
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                                LoadingDialog.dismiss();
                            }

                            protected void handleCart(CartListResult result) {
                                LoadingDialog.dismiss();
                                // Starts from zero, so a non-200 response puts 0 on the badge for
                                // a logged-in user. With two items of qty 2 and 3 the badge shows
                                // 5.
                                cartCount = 0;
                                if ("200".equals(result.getResult().getCode())) {
                                    List<CartListResult.DataBean>
                                            groups = result.getData();
                                    for (int i = 0; i < groups.size(); i++) {
                                        List<CartListResult.DataBean.MyCartsBean> carts = groups.get(i).getMyCarts();
                                        for (int j = 0; j < carts.size(); j++) {
                                            List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = carts.get(j).getItems();
                                            for (int k = 0; k < items.size(); k++) {
                                                CartListResult.DataBean.MyCartsBean.ItemsBean itemsBean = items.get(k);
                                                cartCount = cartCount + itemsBean.getQty();
                                            }
                                        }
                                    }
                                    if (UserSession.GETINSTANCE.isLogin()) {
                                        MainActivity.updateCartBadge(getActivity(), cartCount);
                                    }
                                } else {
                                    if (UserSession.GETINSTANCE.isLogin()) {
                                        MainActivity.updateCartBadge(getActivity(), cartCount);
                                    }
                                }
                            }
                        });
        subscriptions.add(subscription);
    }

    // 通过ID获得商品详情
    public void loadProductDetail(int itemId) {

        // Fetches one item by id, passed as a string, through ProductInfoDetailsFragment's item
        // service. On code 200 it stores the item and immediately calls addToCart.
        Subscription subscription = ApiClient.create(ProductInfoDetailsFragment.ItemService.class,
                UserSession.GETINSTANCE.getSession()).fetchItem("" + itemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShowItemsResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ShowItemsResult result) {
                        handleItem(result);
                    }

                    protected void handleItem(ShowItemsResult result) {

                        if ("200".equals(result.getResult().getCode())) {
                            if (result.getData().getIsRegionSale() == 0) {

                            }

                            // Must be assigned before addToCart, which reads productDetail rather
                            // than taking a parameter.
                            productDetail = result.getData();
                            addToCart();
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Rows of the paged product list, each with a thumbnail, an optional promotion icon, a title,
     * a price and an add-to-cart button.
     */
    class SearchProductListAdapter extends RecyclerView.Adapter {

        private List<ProductListSearchResult.DataBean.ListBean> items;

        public SearchProductListAdapter(List<ProductListSearchResult.DataBean.ListBean> items) {
            this.items = items;
        }

        /**
         * Appends at the end of the existing list and redraws every row; a null page is ignored.
         */
        public void addItems(List<ProductListSearchResult.DataBean.ListBean> newItems) {
            if (newItems != null) {
                items.addAll(items.size(), newItems);
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_search_product_list_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewHolder realHolder = (ViewHolder) holder;
            final ProductListSearchResult.DataBean.ListBean item = items.get(position);
            String imageUrl;
            String defaultImg = item.getDefaultImg();
            // With no default image name the request uses only the base path, and Glide shows
            // R.drawable.error if the load fails.
            if (!TextUtils.isEmpty(defaultImg)) {
                // Builds the 220x220 thumbnail name by appending the size and the extension again,
                // e.g. "a/b.jpg" becomes "a/b.jpg.220x220.jpg". The last of comps is the text
                // after the last dot, so a name with several dots keeps its real extension.
                String[] comps = defaultImg.split("\\.");
                imageUrl = "https://img.shop.example/" + defaultImg + (comps.length > 1 ? ".220x220." + comps[comps.length - 1] : "");
            } else {
                imageUrl = "https://img.shop.example/" + defaultImg;
            }
            Glide.with(getActivity()).load(imageUrl).dontAnimate().error(R.drawable.error).into(realHolder.imageView);

            String actionUrl = item.getPromotionIcon();
            // The visibility is set on both branches, because recycled holders would otherwise
            // keep the last row's icon state.
            if (TextUtils.isEmpty(actionUrl)) {
                realHolder.actionImageView.setVisibility(View.GONE);
            } else {
                realHolder.actionImageView.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load("https://img.shop.example/" + actionUrl).dontAnimate().error(R.drawable.error).into(realHolder.actionImageView);
            }

            realHolder.titleTextView.setText(item.getOnlineTitle());

            // A price of zero or less shows "price to be decided" and hides smallTextView.
            // Otherwise the price keeps two decimals: 12.5 shows as "￥12.50".
            if (item.getPrice() <= 0) {
                realHolder.priceTextView.setText("价格待定");
                realHolder.smallTextView.setVisibility(View.GONE);
            } else {
                realHolder.priceTextView.setText("￥" + new DecimalFormat("#0.00").format(item.getPrice()));
                realHolder.smallTextView.setVisibility(View.VISIBLE);
            }

            // 根据ID获得商品信息
            realHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item id is passed as a string.
                    Intent intent = ProductInfoActivtiy.createIntent(getContext(), "" + item.getId());
                    startActivity(intent);
                }
            });

            // 添加购物车
            realHolder.addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login is called first. The item detail is fetched only if the session
                    // reports logged in after that call returns.
                    UserSession.GETINSTANCE.Login(getActivity());
                    if (UserSession.GETINSTANCE.isLogin()) {
                        loadProductDetail(item.getId());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the row's views, looked up once per inflated row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private TextView titleTextView;
            private TextView priceTextView;
            private ImageView actionImageView;
            private TextView smallTextView;
            private ImageButton addToCartButton;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image_view);
                titleTextView = itemView.findViewById(R.id.title_text_view);
                priceTextView = itemView.findViewById(R.id.price_text_view);
                actionImageView = itemView.findViewById(R.id.action_image_view);
                smallTextView = itemView.findViewById(R.id.small_text_view);
                addToCartButton = itemView.findViewById(R.id.gou_wu_che);
            }
        }
    }

    /**
     * Cells of the subcategory grid. Each shows a name and a round icon, and a click opens the
     * search list for that subcategory.
     */
    class ProductAdapter extends RecyclerView.Adapter {

        List<SecondResult.DataBean.ListBean> products;

        public ProductAdapter(List<SecondResult.DataBean.ListBean> products) {
            this.products = products;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_category_product_recycler_view_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewHolder realHolder = (ViewHolder) holder;
            final SecondResult.DataBean.ListBean product = products.get(position);
            realHolder.nameTextView.setText(product.getName());
            // The icon is cropped to a circle by CircleTransform and delivered to a SimpleTarget,
            // which sets it as the view's background rather than its image.
            Glide.with(getActivity()).load("https://img.shop.example/" + product.getIcon())
                    .bitmapTransform(new Transformation[]{new CircleTransform(getActivity())}).dontAnimate()
                    .error(R.drawable.error).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            realHolder.iconImageView.setBackgroundDrawable(resource);
                        }
                    });

            // 进入该分类的商品搜索列表
            realHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Searches by the subcategory's full id, not its plain id.
                    Intent intent = SearchProductListActivity.newIntent(getActivity(), product.getFullId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView iconImageView;
            private TextView nameTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                iconImageView = itemView.findViewById(R.id.image_view);
                nameTextView = itemView.findViewById(R.id.text_view);
            }
        }
    }

    // 分类中的列表控制
    class CategoryAdapter extends RecyclerView.Adapter {

        /**
         * Second-level categories from the last successful loadCategories response.
         */
        private List<SecondResult.DataBean> categories;
        //数据源
        public CategoryAdapter(List<SecondResult.DataBean> categories) {
            this.categories = categories;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_category_fragment_recycler_view_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final ViewHolder realHolder = (ViewHolder) holder;
            SecondResult.DataBean category = categories.get(position);
            // The row's title is the parent name of the category at this position.
            realHolder.titleTextView.setText(category.getParentName());


            List<SecondResult.DataBean.ListBean> productList = new ArrayList<SecondResult.DataBean.ListBean>();
            List<SecondResult.DataBean.ListBean> listBeen = new ArrayList<SecondResult.DataBean.ListBean>();

            // Each bind merges the lists of every category, not just this position's. Only
            // position 0 gets the grid, with entries named "其它" ("Other") removed. Categories A
            // [x, 其它] and B [y] give the grid x, y.
            for (int i = 0; i < categories.size(); i++) {
                productList.addAll(categories.get(i).getList());
            }

            if (position == 0 && productList != null && productList.size() > 0) {
                for (int i = 0; i < productList.size(); i++) {
                    if (!productList.get(i).getName().equals("其它")) {
                        listBeen.add(productList.get(i));
                    }
                }
                realHolder.productRecyclerView.setAdapter(new ProductAdapter(listBeen));
            }
        }

        @Override
        public int getItemCount() {
            // A single row, or none when there are no categories. The merged grid of every
            // category is shown under the first category's parent name.
            return categories.isEmpty() ? 0 : 1;
        }

        /**
         * Sets up the nested grid once per holder: five columns, 5 dp spacing converted to pixels,
         * and nested scrolling off so the outer scroll view scrolls.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView titleTextView;
            private RecyclerView productRecyclerView;

            public ViewHolder(View itemView) {
                super(itemView);
                titleTextView = itemView.findViewById(R.id.text_view);
                productRecyclerView = itemView.findViewById(R.id.product_recycler_view);
                productRecyclerView.setNestedScrollingEnabled(false);
                productRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
                productRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(getActivity(), 5.0F), 5));
            }
        }
    }
}
