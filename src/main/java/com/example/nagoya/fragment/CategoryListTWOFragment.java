/*
 * Shows one top-level shop category as a screen with three parts: a header banner of ads, a single
 * grid of its child categories, and a paged, sortable product list with add-to-cart buttons.
 * onCreateView builds the views first and then starts three independent background requests whose
 * results are applied on the main thread and whose subscriptions go to the inherited subscriptions
 * list. The sort buttons and the outer scroll view share sortOrder and pageNumber: refreshProducts
 * restarts at page 1 with a new adapter, and reaching the bottom of the scroll view appends the
 * next page to that adapter. The add-to-cart path runs loadProductInfo, then addProductToCart,
 * then refreshCartCount, which sums cart quantities into the main screen's badge.
 */
package com.example.nagoya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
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
import com.weavey.loading.lib.LoadingLayout;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.Observer;
import rx.Subscription;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CategoryListTWOFragment extends BaseFragment {

    /**
     * Bundle key shared by newInstance, which writes the category id, and onCreate, which reads it
     * back.
     */
    private static final String CATEGORY_ID_KEY = "category_id";

    private String categoryId;
    private XRecyclerView categoryRecyclerView;
    private LoadingLayout loadingLayout;

    /**
     * Sort key sent with every product search; the header buttons switch it among "def", "new",
     * "price" and "pricedesc".
     */
    private String sortOrder = "def";
    /**
     * One-based page for product searches. refreshProducts resets it to 1, and each time the
     * scroll view reaches the bottom it goes up by one before loadProducts runs.
     */
    private int pageNumber = 1;

    private Banner banner;

    private NestedScrollView nestedScrollView;

    private XRecyclerView orderList;
    private SearchProductListAdapter searchProductListAdapter;

    private RelativeLayout emptyLayout;

    private int totalCount;

    private TextView allTextView;
    private TextView newTextView;
    private RelativeLayout priceLayout;
    private ImageView priceImageView;

    /**
     * Product most recently fetched by loadProductInfo; addProductToCart reads its sale flags,
     * company id and first SKU, so it must be set before that call.
     */
    private ShowItemsResult.DataBean currentProduct;


    /**
     * 当前的类目id
     */

    private String currentCategoryId;
    /**
     * 购物车的数量
     */
    private int cartCount;

    /**
     * Only the category id is stored in the arguments; onCreate reads it back, so it is restored
     * whenever the system recreates the fragment from those arguments.
     */
    public static CategoryListTWOFragment newInstance(String categoryId, String title) {
        CategoryListTWOFragment fragment = new CategoryListTWOFragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY_ID_KEY, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both ids start equal. The category and ad requests use categoryId, while the product
        // searches use currentCategoryId.
        if (getArguments()!= null){
            categoryId = getArguments().getString(CATEGORY_ID_KEY);
            currentCategoryId = categoryId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category_two_list, container, false);

        // initViews must run before the three loads, because their callbacks write to the banner,
        // loading layout and list views it assigns. The three requests run in parallel and may
        // finish in any order.
        initViews(v);
        loadCategories();
        loadAds();
        refreshProducts();

        return v;
    }

    /**
     * Picks an ad position from a fixed table keyed by category id, fetches that position's ads
     * and feeds their image URLs and click targets to the header banner. Any id not in the table
     * keeps pos as it was first set.
     */
    private void loadAds() {

        final List<String> data = new ArrayList<>();
        String pos = "";

        if (categoryId.equals("21")) {
            pos = "151";
        } else if (categoryId.equals("22")){
            pos = "152";
        } else if(categoryId.equals("23")) {
            pos = "153";
        } else if (categoryId.equals("24")) {
            pos = "154";
        } else if (categoryId.equals("25")) {
            pos = "155";
        } else if (categoryId.equals("27")) {
            pos = "156";
        } else if (categoryId.equals("28")) {
            pos = "157";
        } else if (categoryId.equals("29")) {
            pos = "159";
        }

        // The anonymous observer below needs a final copy of pos, since pos itself is reassigned
        // in the branches above.
        final String finalPos = pos;

        // On a non-200 status the loading layout is switched to the same status as onError and
        // shows the server message. Otherwise the banner gets the image list and a click listener
        // built from the same result.
        Subscription subscription = ApiClient.create(ApiUrls.AdContentByTypeApi.class, UserSession.GETINSTANCE.getSession())
                .getAdContentByType(finalPos)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {


                    @Override
                    public void onNext(Object o) {
                        onAdsLoaded((ADContentResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingLayout.setStatus(2);
                    }

                    public void onAdsLoaded(ADContentResult adContentResult) {
                        final ADContentResult result = adContentResult;

                        if (200 != result.getResult().getStatus()) {
                            loadingLayout.setStatus(2);
                            loadingLayout.setErrorText(result.getResult().getMessage());
                        } else {
                            //添加前先清空
                            data.clear();
                            loadingLayout.setStatus(0);
                            //获取到的数据
                            final List<ADContentResult.DataBean> dataBeans = result.getData();

                            // data and dataBeans have the same order, so a banner position indexes
                            // straight back into dataBeans in the click listener.
                            for (int i = 0; i < dataBeans.size(); i++) {
                                data.add(dataBeans.get(i).getImg());
                            }

                            //设置点击banner监听
                            banner.setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(int position) {
                                    // The ad URL holds a type and a target id separated by a
                                    // comma, for example "2,1234", which opens the product detail
                                    // screen for id "1234".
                                    String[] split = dataBeans.get(position).getUrl().split(",");
                                    // Targets with no comma are ignored, as are type "0" and any
                                    // type other than "1", "2" or "3". Type 1 opens a shop, 2 a
                                    // product and 3 the in-app browser with the id as its address.
                                    if (split.length > 1) {
                                        if (!split[0].equals("0")) {
                                            if (split[0].equals("1")) {
                                                Intent intent = ShopDetailInfoActivity.createIntent(getActivity(), split[1]);
                                                getActivity().startActivity(intent);
                                            } else if (split[0].equals("2")) {
                                                Intent intent = ProductInfoActivtiy.createIntent(getActivity(), split[1]);
                                                getActivity().startActivity(intent);
                                            } else if (split[0].equals("3")) {
                                                Intent intent = TencentBrowserActivity.createIntent(getActivity(), split[1], "wuyong");
                                                getActivity().startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            });

                            banner.setImages(data);
                            banner.start();
                        }
                    }
                });

        // Kept with the fragment's other subscriptions so the inherited base class can reach this
        // request.
        subscriptions.add(subscription);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads the second-level categories for categoryId and shows them through a fresh
     * CategoryAdapter. Both success and error end the pull-to-refresh spinner, and a non-200 code
     * also puts the server message on the loading layout.
     */
    private void loadCategories() {

        Subscription subscription = ApiClient.create(ApiUrls.SecondCategoryApi.class, UserSession.GETINSTANCE.getSession()).listSecondCategories(categoryId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onNext(Object o) {
                        onCategoriesLoaded((SecondResult) o);
                    }

                    @Override
                    public void onCompleted() {
                        categoryRecyclerView.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        categoryRecyclerView.refreshComplete();
                        loadingLayout.setStatus(2);
                    }

                    public void onCategoriesLoaded(SecondResult secondResult) {
                        final SecondResult result = secondResult;
                        // The code is compared as a string here, while loadAds compares a numeric
                        // status, so the two result types are checked differently.
                        if (!"200".equals(result.getResult().getCode())) {
                            loadingLayout.setStatus(2);
                            loadingLayout.setErrorText(result.getResult().getMessage());
                        } else {
                            categoryRecyclerView.refreshComplete();
                            loadingLayout.setStatus(0);
                            List<SecondResult.DataBean> categories = result.getData();
                            // A new adapter is set on every load. It renders a single row, built
                            // from the whole category list, or none when the list is empty.
                            categoryRecyclerView.setAdapter(new CategoryAdapter(categories));
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void initViews(View v) {
        // The category list is the outer list that holds the banner header and the child-category
        // grid. The product list is a separate view inside the NestedScrollView.
        categoryRecyclerView = (XRecyclerView) v.findViewById(R.id.xrecycler_view);
        categoryRecyclerView.setLayoutManager(new HPLinearLayoutManager(getActivity()));
        // Only pull-to-refresh is enabled on the category list. Paging is driven by the outer
        // NestedScrollView instead, so onLoadMore() is only a no-op stop.
        categoryRecyclerView.setLoadingMoreEnabled(false);
        categoryRecyclerView.setPullRefreshEnabled(true);
        categoryRecyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        categoryRecyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));

        // The header is inflated with a null parent because XRecyclerView attaches it itself; the
        // banner lives inside this header, not in the fragment layout.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header, null);
        categoryRecyclerView.addHeaderView(header);

        /**
         * 轮播Banner 广告
         */
        banner = (Banner) header.findViewById(R.id.banner);
        banner.setImageLoader(new BannerImageLoader());
        banner.setIndicatorGravity(7);

        // Pull-to-refresh reloads categories and ads but not the product list, so the current sort
        // and loaded pages stay as they are.
        categoryRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadCategories();
                loadAds();
                categoryRecyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                categoryRecyclerView.loadMoreComplete();
            }
        });

        // A reload from the loading layout repeats the same two requests as pull-to-refresh.
        loadingLayout = (LoadingLayout) v.findViewById(R.id.loading_layout);
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                loadCategories();
                loadAds();
            }
        });

        nestedScrollView = (NestedScrollView) v.findViewById(R.id.nested_scroll);
        // This listener drives paging for the product list, because the list's own nested
        // scrolling is disabled further down.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //滑动到底部
                if (searchProductListAdapter != null && scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    // The bottom is reached when scrollY equals the child's height minus the
                    // viewport height; for example, content 3000 px tall in a 1200 px view is at
                    // the bottom when scrollY is 1800. The null check means no page is added until
                    // refreshProducts has set an adapter.
                    pageNumber++;
                    loadProducts();
                }
            }
        });

        // The empty layout is shown by the product list whenever its adapter has no rows.
        emptyLayout = (RelativeLayout) v.findViewById(R.id.empty_layout);
        orderList = (XRecyclerView) v.findViewById(R.id.order_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        orderList.setLayoutManager(linearLayoutManager);
        orderList.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        orderList.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        orderList.setPullRefreshEnabled(false);
        orderList.setLoadingMoreEnabled(true);
        orderList.setHasFixedSize(true);
        // With nested scrolling off, the list lets the enclosing NestedScrollView do all
        // scrolling, which is what makes the bottom check above work.
        orderList.setNestedScrollingEnabled(false);
        orderList.setEmptyView(emptyLayout);
        // This replaces the LinearLayoutManager set a few lines above, so the settings made on
        // that manager no longer apply to the list.
        orderList.setLayoutManager(new HPLinearLayoutManager(getActivity()));
        priceImageView = (ImageView) v.findViewById(R.id.price_image_view);

        allTextView = (TextView) v.findViewById(R.id.all_text_view);
        // "All" starts selected to match the initial sortOrder of "def".
        allTextView.setSelected(true);
        allTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the button that is already selected does nothing, so it never
                // triggers a second identical refresh.
                if (!allTextView.isSelected()) {
                    resetSortSelection();
                    sortOrder = "def";
                    refreshProducts();
                    allTextView.setSelected(true);
                }
            }
        });

        newTextView = (TextView) v.findViewById(R.id.new_text_view);
        newTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!newTextView.isSelected()) {
                    resetSortSelection();
                    sortOrder = "new";
                    refreshProducts();
                    newTextView.setSelected(true);
                }
            }
        });

        priceLayout = (RelativeLayout) v.findViewById(R.id.price_layout);
        // The first click selects ascending price, and each later click while selected swaps
        // between "price" and "pricedesc", updating the arrow icon. Every click refreshes from
        // page 1.
        priceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether the price button is selected tells a direction toggle apart from a
                // switch over from another sort.
                if (priceLayout.isSelected()) {
                    if (sortOrder.equals("price")) {
                        sortOrder = "pricedesc";
                        priceImageView.setImageResource(R.drawable.jiangxu);
                    } else {
                        sortOrder = "price";
                        priceImageView.setImageResource(R.drawable.shengxu);
                    }
                } else {
                    // Clears the other buttons and resets the arrow icon before this button marks
                    // itself selected.
                    resetSortSelection();
                    priceLayout.setSelected(true);
                    priceImageView.setImageResource(R.drawable.shengxu);
                    sortOrder = "price";
                }
                refreshProducts();
            }
        });
    }

    /**
     * Fetches the page given by pageNumber with the current category and sort and appends it to
     * the adapter set by refreshProducts. An empty or missing page turns on the list's no-more
     * state, and a non-200 code shows the server message as a toast.
     */
    private void loadProducts() {
        Subscription subscription = ApiClient.create(ApiUrls.ProductSearchApi.class, UserSession.GETINSTANCE.getSession())
                .searchProducts(currentCategoryId, sortOrder, pageNumber)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {


                    @Override
                    public void onNext(Object o) {
                        onProductsLoaded((ProductListSearchResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        orderList.loadMoreComplete();
                    }

                    public void onProductsLoaded(ProductListSearchResult productListSearchResult) {
                        // Ends the list's load-more indicator before the result is checked, so it
                        // stops on both success and failure codes.
                        orderList.loadMoreComplete();
                        final ProductListSearchResult result = productListSearchResult;
                        if ("200".equals(result.getResult().getCode())) {
                            List<ProductListSearchResult.DataBean.ListBean> productItems = result.getData().getList();
                            if (productItems != null && productItems.size() > 0) {
                                searchProductListAdapter.appendProducts(productItems);
                            } else {
                                orderList.setNoMore(true);
                            }
                        } else {
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Starts a new search at page 1 under a blocking loading dialog and replaces the adapter with
     * one holding only that first page. It runs at start-up and after every sort change.
     */
    private void refreshProducts() {
        LoadingDialog.show(getActivity());
        pageNumber = 1;
        Subscription subscription = ApiClient.create(ApiUrls.ProductSearchApi.class, UserSession.GETINSTANCE.getSession())
                .searchProducts(currentCategoryId, sortOrder, pageNumber)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {


                    @Override
                    public void onNext(Object o) {
                        onProductsRefreshed((ProductListSearchResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    // The dialog is dismissed in both this handler and onError, so it closes
                    // whether the request succeeds, gets an error code or fails.
                    public void onProductsRefreshed(ProductListSearchResult productListSearchResult) {
                        LoadingDialog.dismiss();
                        final ProductListSearchResult result = productListSearchResult;
                        if ("200".equals(result.getResult().getCode())) {
                            totalCount = result.getData().getTotalcount();
                            // The new adapter owns the returned list; later pages are appended
                            // into that same list by appendProducts.
                            searchProductListAdapter = new SearchProductListAdapter(result.getData().getList());
                            orderList.setAdapter(searchProductListAdapter);
                        } else {
                            ToastUtils.show(getContext(), result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Clears all three sort buttons and puts back the neutral price icon; the caller then selects
     * the new button.
     */
    private void resetSortSelection() {
        allTextView.setSelected(false);
        newTextView.setSelected(false);
        priceLayout.setSelected(false);
        priceImageView.setImageResource(R.drawable.sahgnxia);

    }


    /**
     * 添加购物车
     */
    private void addProductToCart() {
        // Refuses items that are flagged as display-only or not sold in the region, showing the
        // matching message, and otherwise adds the first SKU of currentProduct to the cart. The
        // flags are checked in order, so an item with both flags gets only the display-only
        // message.
        String errorMessage = "";
        if (currentProduct.getIsOnline() == 1) {
            errorMessage = "该商品暂时只展示不能购买";

        } else if (currentProduct.getIsRegionSale() == 0) {
            errorMessage = "该商品不在本地区销售";
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            ToastUtils.show(getActivity(), errorMessage);
        } else {
            // The quantity is 1 unless the SKU sets a positive minimum order; for example, a
            // minimum of 6 adds 6 units and a minimum of 0 adds 1.
            int quantity = 1;
            ApiUrls.CartAddApi cartAddApi
                    = ApiClient.create(ApiUrls.CartAddApi.class, UserSession.GETINSTANCE.getSession());
            // Only the first SKU is ever added, so the product must have at least one.
            ShowItemsResult.DataBean.ItemSkusBean selectedSku = currentProduct.getItemSkus().get(0);

            if (selectedSku.getMoq() > 0) {
                quantity = selectedSku.getMoq();
            }

            // The cart key joins the company id and SKU id with an underscore, for example company
            // 8 and SKU 42 give "8_42".
            Subscription subscription = cartAddApi.addOrUpdateCart(currentProduct.getCompanyId() + "_" + selectedSku.getId(), quantity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {

                        @Override
                        public void onNext(Object o) {
                            onAddToCartResult((CommonResult) o);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.dismiss();
                        }

                        public void onAddToCartResult(CommonResult commonResult) {
                            LoadingDialog.dismiss();
                            final CommonResult result = commonResult;
                            if ("200".equals(result.getResult().getCode())) {
                            }
                            // The server message is shown whatever the result code is.
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                            // A logged-in user gets a fresh count from the server; otherwise the
                            // badge is set to zero.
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
     * 更新购物车的数量
     */
    private void refreshCartCount() {
        // Fetches the cart and sets the main screen's badge to the total quantity of all items.
        Subscription subscription = ApiClient.create(ApiUrls.CartShowApi.class, UserSession.GETINSTANCE.getSession())
                .showCarts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onCartLoaded((CartListResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    public void onCartLoaded(CartListResult cartListResult) {
                        LoadingDialog.dismiss();
                        CartListResult result = cartListResult;
                        // The count is reset before each fetch is summed, so a non-200 result sets
                        // the badge to 0.
                        cartCount = 0;

                        if ("200".equals(result.getResult().getCode())) {
                            List<CartListResult.DataBean> sellerCartList = result.getData();
                            // Sums qty over every item of every cart of every seller; two items
                            // with quantities 2 and 3 give a badge of 5.
                            for (int i = 0; i < sellerCartList.size(); i++) {
                                List<CartListResult.DataBean.MyCartsBean> items = sellerCartList.get(i).getMyCarts();
                                for (int j = 0; j < items.size(); j++) {
                                    List<CartListResult.DataBean.MyCartsBean.ItemsBean> cartItems = items.get(j).getItems();
                                    for (int k = 0; k < cartItems.size(); k++) {
                                        CartListResult.DataBean.MyCartsBean.ItemsBean cartItem = cartItems.get(k);
                                        cartCount = cartCount + cartItem.getQty();
                                    }

                                }

                            }
                            MainActivity.updateCartBadge(getActivity(), cartCount);
                        } else {
                            MainActivity.updateCartBadge(getActivity(), cartCount);
                        }
                    }
                });
        subscriptions.add(subscription);
    }


    /**
     * Fetches the product with the given id and, on success, stores it in currentProduct and goes
     * straight on to addProductToCart. Called by the add-to-cart button in the product list.
     */
    public void loadProductInfo(int id) {
        // Puts the loading layout in a waiting status for the fetch; each outcome below sets it to
        // another status.
        loadingLayout.setStatus(4);
        Subscription subscription = ApiClient.create(ProductInfoDetailsFragment.ItemService.class, UserSession.GETINSTANCE.getSession())
                .fetchItem(id + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onNext(Object o) {
                        onItemLoaded((ShowItemsResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingLayout.setStatus(2);
                    }

                    public void onItemLoaded(ShowItemsResult showItemsResult) {
                        final ShowItemsResult result = showItemsResult;
                        if (!"200".equals(result.getResult().getCode())) {
                            loadingLayout.setStatus(2);
                            loadingLayout.setErrorText(result.getResult().getMessage());
                        } else {
                            // An item not sold in the region switches the layout to its empty
                            // status with a message, yet the add-to-cart step still runs and then
                            // refuses the item with its own toast.
                            if (result.getData().getIsRegionSale() == 0) {
                                loadingLayout.setStatus(1);
                                loadingLayout.setEmptyText("该商品不在本地区销售");
                            } else {
                                loadingLayout.setStatus(0);
                            }
                            currentProduct = result.getData();
                            //add cart
                            addProductToCart();
                        }
                    }
                });
        subscriptions.add(subscription);
    }


    /**
     * Shows at most one row: the category title plus a five-column grid holding the children of
     * all categories, with any child named "其它" left out. A new instance is set on each category
     * load.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

        private List<SecondResult.DataBean> categories;

        public CategoryAdapter(List<SecondResult.DataBean> categories) {
            this.categories = categories;
        }

        @Override
        public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_category_fragment_recycler_view_item, parent, false);
            return new CategoryAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryAdapter.ViewHolder holder, int position) {
            // Only position 0 is ever bound, since getItemCount returns at most 1, so the title is
            // the first category's parent name.
            SecondResult.DataBean category = categories.get(position);

            holder.titleView.setText(category.getParentName());
            List<SecondResult.DataBean.ListBean> allChildren = new ArrayList<>();
            List<SecondResult.DataBean.ListBean> shownChildren = new ArrayList<>();

            // Children of every category are merged into one list, not just those of the bound
            // category.
            for(int i = 0; i < categories.size(); i++) {

                allChildren.addAll(categories.get(i).getList());

            }

            // For example, category A with children [x, 其它] and category B with [y] give a grid of
            // [x, y].
            if (position == 0 && allChildren != null && allChildren.size() > 0) {
                //过滤掉"其它"
                for (int i = 0; i < allChildren.size(); i++) {
                    if (!allChildren.get(i).getName().equals("其它")) {
                        shownChildren.add(allChildren.get(i));
                    }
                }

                ProductAdapter productAdapter = new ProductAdapter(shownChildren);
                holder.productRecyclerView.setAdapter(productAdapter);
            }

        }

        @Override
        public int getItemCount() {
            // One row whenever there is any category, none for an empty list.
            return categories.isEmpty() ? 0 : 1;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private RecyclerView productRecyclerView;

            public ViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.text_view);
                productRecyclerView = (RecyclerView) itemView.findViewById(R.id.product_recycler_view);
                productRecyclerView.setNestedScrollingEnabled(false);
                // The grid has five columns and a 5 dp spacing decoration, and does not scroll on
                // its own.
                productRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
                productRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(getActivity(), 5f), 5));
            }
        }
    }


    /**
     * Grid cells for child categories: each shows a circular icon and a name and opens the product
     * search screen for that child's full id.
     */
    class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

        List<SecondResult.DataBean.ListBean> products;

        public ProductAdapter(List<SecondResult.DataBean.ListBean> products) {
            this.products = products;
        }


        @Override
        public ProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_category_product_recycler_view_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final SecondResult.DataBean.ListBean productItem = products.get(position);

            holder.textView.setText(productItem.getName());

            // The icon is loaded into a custom target that sets it as the view's background, not
            // its image, after being cropped to a circle.
            Glide.with(getActivity())
                    .load("https://img.shop.example/" + productItem.getIcon())
                    .bitmapTransform(new Transformation[]{new CircleTransform(getActivity())})
                    .dontAnimate()
                    .error(R.drawable.error)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super GlideDrawable> transition) {
                            holder.imageView.setBackgroundDrawable(resource);
                        }
                    });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = SearchProductListActivity.newIntent(getActivity(), productItem.getFullId());
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView textView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image_view);
                textView = (TextView) itemView.findViewById(R.id.text_view);
            }
        }
    }


    /**
     * Rows of the paged product search. Each row shows image, promotion badge, title and price,
     * opens the product page when tapped, and starts the add-to-cart path from its cart button.
     */
    class SearchProductListAdapter extends RecyclerView.Adapter<SearchProductListAdapter.ViewHolder> {
        private List<ProductListSearchResult.DataBean.ListBean> items;


        public SearchProductListAdapter(List<ProductListSearchResult.DataBean.ListBean> items) {
            this.items = items;
        }

        /**
         * Null pages are ignored. Otherwise items are added at the end of the list and every row
         * is redrawn.
         */
        public void appendProducts(List<ProductListSearchResult.DataBean.ListBean> items) {
            if (items != null) {
                this.items.addAll(this.items.size(), items);
                notifyDataSetChanged();
            }
        }

        @Override
        public SearchProductListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.activity_search_product_list_item, parent, false);

            return new SearchProductListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SearchProductListAdapter.ViewHolder holder, int position) {
            final ProductListSearchResult.DataBean.ListBean item = items.get(position);

            String image = item.getDefaultImg();
            if (!TextUtils.isEmpty(image)) {
                // Requests the 220x220 variant by inserting ".220x220." before the part after the
                // last dot. For example, "a/b.jpg" becomes "a/b.jpg.220x220.jpg". A name without
                // a dot uses the plain name.
                image = "https://img.shop.example/" + image + (image.split("\\.").length > 1 ? ".220x220." + image.substring(image.lastIndexOf(".") + 1) : "");
            } else {
                image = "https://img.shop.example/" + image;
            }
            Glide.with(getActivity())
                    .load(image)
                    .dontAnimate()
                    .error(R.drawable.error)
                    .into(holder.productImage);

            // The promotion badge is hidden when there is no icon, so a recycled row never keeps a
            // badge from a previous product.
            String promotionImage = item.getPromotionIcon();
            if (TextUtils.isEmpty(promotionImage)) {
                holder.actionImage.setVisibility(View.GONE);
            } else {
                holder.actionImage.setVisibility(View.VISIBLE);
                Glide.with(getActivity())
                        .load("https://img.shop.example/" + promotionImage)
                        .dontAnimate()
                        .error(R.drawable.error)
                        .into(holder.actionImage);
            }
            holder.titleView.setText(item.getOnlineTitle());

            // A zero or negative price shows "价格待定" and hides the small text next to the price.
            if (item.getPrice() <= 0.0) {
                holder.priceView.setText("价格待定");
                holder.smallText.setVisibility(View.GONE);
            } else {
                // Two decimals are always shown, for example 5 becomes "5.00" and 0.5 becomes
                // "0.50".
                holder.priceView.setText("￥" + new DecimalFormat("#0.00").format(item.getPrice()));
                holder.smallText.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ProductInfoActivtiy.createIntent(getContext(), item.getId() + "");
                    startActivity(intent);
                }
            });

            holder.addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login is called first, and the product is fetched and added only if isLogin
                    // then reports true.
                    UserSession.GETINSTANCE.Login(getActivity());
                    if (UserSession.GETINSTANCE.isLogin()){
                        loadProductInfo(item.getId());
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the row's views once per holder so binding does not look them up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView productImage;
            private TextView titleView;
            private TextView priceView;
            private ImageView actionImage;

            private TextView smallText;
            private ImageButton addToCartButton;

            public ViewHolder(View itemView) {
                super(itemView);

                productImage = (ImageView) itemView.findViewById(R.id.image_view);
                titleView = (TextView) itemView.findViewById(R.id.title_text_view);
                priceView = (TextView) itemView.findViewById(R.id.price_text_view);
                actionImage = (ImageView) itemView.findViewById(R.id.action_image_view);

                smallText = (TextView) itemView.findViewById(R.id.small_text_view);
                addToCartButton = (ImageButton) itemView.findViewById(R.id.gou_wu_che);
            }
        }
    }

}
