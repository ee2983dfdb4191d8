/*
 * Builds a shopping home screen and fills it from a set of independent network requests. Each load
 * method creates an API proxy with the current session, runs the call on RxJava's io scheduler,
 * delivers the result on the Android main thread and registers the Subscription with the page's
 * shared subscriptions collection. The callbacks install fresh adapters on the views that
 * initViews found, so createView must run before init or any load. Banner and advert taps parse a
 * "kind,target" string to open a shop, a product or the in-app browser. loadProductDetail stores
 * showItem and hands it to addToCart, and refreshCartCount totals the cart quantities into the
 * bottom badge.
 */
package com.example.nagoya.pager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding.view.RxView;
import com.example.nagoya.R;
import com.example.nagoya.activity.BrandsActivity;
import com.example.nagoya.activity.LoginActivity;
import com.example.nagoya.activity.MainActivity;
import com.example.nagoya.activity.MessageCenterActivity;
import com.example.nagoya.activity.ProductInfoActivtiy;
import com.example.nagoya.activity.SearchGoodsActivity;
import com.example.nagoya.activity.SearchProductListActivity;
import com.example.nagoya.activity.ShopDetailInfoActivity;
import com.example.nagoya.base.BasePage;
import com.example.nagoya.bean.ADContentResult;
import com.example.nagoya.bean.AdvertsResult;
import com.example.nagoya.bean.BannersResult;
import com.example.nagoya.bean.CartListResult;
import com.example.nagoya.bean.CategorysResult;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.FloorProductResult;
import com.example.nagoya.bean.RecommendItemsResult;
import com.example.nagoya.bean.RecommendShopsResult;
import com.example.nagoya.bean.ShowItemsResult;
import com.example.nagoya.bean.ShowSkuResult;
import com.example.nagoya.bean.TopNewsResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.fragment.ProductInfoDetailsFragment;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.DateUtils;
import com.example.nagoya.utils.DensityUtils;
import com.example.nagoya.utils.PriceFormatter;
import com.example.nagoya.utils.SpaceItemDecoration;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.view.MarqueeView;
import com.example.nagoya.view.VerticalRollScrollView;
import com.example.nagoya.view.VpSwipeRefreshLayout;
import com.example.nagoya.x5webview.TencentBrowserActivity;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.weavey.loading.lib.LoadingLayout;

import rx.Subscriber;
import rx.Observer;
import rx.Subscription;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A BasePage whose createView inflates the home layout and whose init starts the loads. The fields
 * below hold view references assigned in initViews, plus item state shared by loadProductDetail
 * and addToCart.
 */
public class HomePager extends BasePage {
    public static final int PAGE_SIZE = 10;

    private RollPagerView topBannerPager;
    /**
     * Set once in initViews to 135 dp converted to pixels for the device's screen density.
     */
    private float headerHeight;
    private LinearLayout categoryLayout;
    private LinearLayout hotLayout;
    private ImageView cropImageView;
    private ImageView cropImageView2;
    private LinearLayout newsLayout;
    private LinearLayout serviceLayout;
    private ImageView brandImageView;
    private ImageView searchImageView;
    private RecyclerView classifyRecyclerView;
    private RecyclerView todayRecyclerView;
    private RecyclerView recommendBrandRecyclerView;
    private RecyclerView cropSeedRecyclerView;
    private RecyclerView chemicalRecyclerView;
    private RecyclerView fertilizersRecyclerView;
    private MarqueeView marqueeView;
    private VerticalRollScrollView rollScrollView;
    private RollPagerView adPager;
    private LinearLayout bottomLayout;
    private LinearLayout footerLayout;
    private RelativeLayout searchLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout todayMoreLayout;
    private TextView addressText;
    private TextView brandMoreLayout;
    private LinearLayout tabLayout;
    private LinearLayout contentLayout;
    /**
     * Product fetched by loadProductDetail. addToCart reads it with no null check, so it must be
     * assigned before addToCart runs.
     */
    private ShowItemsResult.DataBean showItem;
    private ShowItemsResult.DataBean.ItemSkusBean itemSku;
    private ShowSkuResult.DataBean showSku;
    private VpSwipeRefreshLayout swipeRefresh;
    private LoadingLayout loadingLayout;
    /**
     * Running total of item quantities in the cart. It is reset to zero at the start of each cart
     * response and then summed, so totals never carry over between refreshes.
     */
    private int cartCount;

    public HomePager(Activity cxt) {
        super(cxt);
    }

    private List<RecommendShopsResult.DataBean> recommendShops = new ArrayList<>();
    /**
     * Replaced, not appended to, on each successful category response; the new list goes straight
     * into a new ClassifyItemsAdapter.
     */
    private List<CategorysResult.DataBean.Lists> categories = new ArrayList<>();
    private FloorProductResult.DataBean floorProduct;

    @Override
    public View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_home_page, null);
        // initViews assigns every view field and listener that init and the load callbacks later
        // dereference, so it has to run before the inflated view is returned.
        initViews(view);
        return view;
    }

    @Override
    public void init() {
        super.init();

        //Set up the page and load the resources

        loadingLayout.setStatus(4);
        // Each load subscribes on its own, and responses may arrive in any order. No call waits
        // for another, and each callback only updates its own section of the page or the loading
        // layout.
        loadTopAds();
        loadTopNews();
        loadAdverts();
        // The type string selects the target grid in the callback: "4" fills the today grid and
        // "10" the crop-seed grid. The second argument is passed through to the request unchanged.
        loadRecommendItems("4", 1);
        loadRecommendItems("10", 0);
        loadRecommendShops();
        loadPopupAd();


        loadCategories();
        // The category id and the page size both travel to the request as strings.
        loadFloorProducts("21", cropSeedRecyclerView, "10");


        // The cart badge comes from the server only for a logged-in session. Otherwise it is set
        // to zero without any request.
        if (UserSession.GETINSTANCE.isLogin()) {
            //Load Cart Quantity
            refreshCartCount();
        } else {
            MainActivity.updateCartBadge(activity, 0);
        }

        loaded = false;


    }

    //Classification item classification
    private void loadCategories() {
        // The empty onError swallows failures. A failed request therefore leaves the grid with
        // whatever adapter it already had, or none before the first success.
        Subscription subscription = ApiClient.create(ApiUrls.CategoryListApi.class,
                UserSession.GETINSTANCE.getSession()).listCategories()
                .subscribeOn(rx.schedulers.Schedulers.io())
                //Get in the main thread loop request response data
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object value) {
                        // The Observer is raw, so the value arrives as Object and is cast to the
                        // expected response type. A response of any other type would throw
                        // ClassCastException here.
                        onCategoriesResult(((CategorysResult) value));
                    }

                    public void onCategoriesResult(CategorysResult result) {
                        // Any code other than "200" leaves both the categories field and the
                        // current adapter untouched.
                        if (result.getResult().getCode().equals("200")) {
                            CategorysResult.DataBean data = result.getData();
                            categories = data.getList();
                            // A new adapter is installed on every success rather than notifying
                            // the old one, so the grid rebinds from scratch.
                            classifyRecyclerView.setAdapter(new ClassifyItemsAdapter(categories));
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Shows at most one popup. Only the first entry of the response is considered, and only while
     * its end time has not passed.
     */
    private void loadPopupAd() {
        Subscription subscription = ApiClient.create(ApiUrls.AdContentApi.class, UserSession.GETINSTANCE.getSession())
                .getAdContent()
                .subscribeOn(rx.schedulers.Schedulers.io())
                //Get in the main thread loop request response data
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object value) {
                        onAdContentResult(((ADContentResult) value));
                    }

                    public void onAdContentResult(ADContentResult result) {
                        // The && short-circuits, so a non-200 status skips the size check. A 200
                        // status with an empty list shows nothing.
                        if (result.getResult().getStatus() == 200&&result.getData().size()>0) {
                            ADContentResult.DataBean dataBean = result.getData().get(0);
                            String endTime = dataBean.getEndTime();
                            // Current wall-clock time in milliseconds. Wrapping it in a Date and
                            // reading getTime() back gives the same value as
                            // System.currentTimeMillis().
                            long time = new Date(System.currentTimeMillis()).getTime();
                            Date end = DateUtils.parse(endTime);
                            long time1 = end.getTime();
                            boolean equals = end.equals(endTime);
                            // The comparison is inclusive. With an end time of 1,000,000 ms and a
                            // current time of exactly 1,000,000 ms the dialog still shows; one
                            // millisecond later the else branch only logs.
                            if (time<=time1){
                                showAdDialog(dataBean);
                            }else {
                                Log.e("---比较-->>>","过期");
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Builds a custom-styled Dialog around the popup layout. The listeners are attached right
     * after show(), and because all of this runs on the main thread, no tap is handled before they
     * exist.
     */
    private void showAdDialog(ADContentResult.DataBean dataBean) {
        String img = dataBean.getImg();
        // Declared final because the anonymous click listener below captures it.
        final String url = dataBean.getUrl();
        final Dialog dialog = new Dialog(activity, R.style.myNewsDialogStyle);
        View displayDialogView = View.inflate(activity, R.layout.view_my_news_dele__dialog, null);
        dialog.setContentView(displayDialogView);
        ImageView imgView = (ImageView) displayDialogView.findViewById(R.id.imgView);
        ImageView delete = (ImageView) displayDialogView.findViewById(R.id.delete);
        // Glide loads the image asynchronously into imgView, and dontAnimate skips the default
        // transition so the picture appears without a fade.
        Glide.with(activity).load(img)
                .dontAnimate()
                .into(imgView);
        dialog.show();

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the browser screen starts, so returning from that
                // screen does not bring the popup back.
                dialog.dismiss();
                Intent intent = TencentBrowserActivity.createIntent(activity, url, "wuyong");
                activity.startActivity(intent);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //Floor product recommendation
    private void loadFloorProducts(String categoryId, final RecyclerView floorRecyclerView, String pageSize) {
        Subscription subscription = ApiClient.create(ApiUrls.FloorProductApi.class, UserSession.GETINSTANCE.getSession())
                .listFloorProducts(categoryId, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.io())
                //Get in the main thread loop request response data
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object value) {
                        onFloorProductResult((FloorProductResult) value);
                    }

                    public void onFloorProductResult(FloorProductResult result) {

                        if (result.getResult().getCode().equals("200")) {
                        }
                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * Reloads only the top banner. The swipe-to-refresh handler in initViews reloads more
     * sections.
     */
    public void refresh() {
        //Load Advertising Resources
        loadTopAds();
    }

    //Check login status
    private void requireLogin() {
        boolean isLogin = UserSession.GETINSTANCE.isLogin();
        boolean isUnLogin = UserSession.GETINSTANCE.isUnLogin();

        // The unLogin flag acts as a one-time pass. If it is set and the user is not logged in, no
        // login screen opens but the flag is cleared, so the next call without a login does open
        // it. A logged-in user also clears the flag.
        if (!isLogin && !isUnLogin) {
            Intent intent = LoginActivity.createIntent(activity);
            activity.startActivity(intent);
        } else {
            UserSession.GETINSTANCE.setUnLogin(false);
        }
    }


    private void addToCart() {
        String alert = "";
        // The checks run in order. A product whose getIsOnline() is 1 gets the display-only notice
        // even when getIsRegionSale() is also 0.
        if (showItem.getIsOnline() == 1) {
            alert = "该商品暂时只展示不能购买";
        } else if (showItem.getIsRegionSale() == 0) {
            alert = "该商品不在本地区销售";
        }

        // TextUtils.isEmpty treats the initial "" as no alert. Only a message set above blocks the
        // request and shows a toast instead.
        if (!TextUtils.isEmpty(alert)) {
            ToastUtils.show(activity, alert);
        } else {
            ApiUrls.CartAddApi cartAddApi = ApiClient.create(ApiUrls.CartAddApi.class,
                    UserSession.GETINSTANCE.getSession());

            // Only the first SKU is added. An empty SKU list makes get(0) throw
            // IndexOutOfBoundsException.
            ShowItemsResult.DataBean.ItemSkusBean dataBean = showItem.getItemSkus().get(0);
            //Add to shopping cart
            int quantity = 1;
            // A positive minimum order quantity replaces the default of one. A moq of 5 adds 5,
            // while a moq of 0 or below adds 1.
            if (dataBean.getMoq() > 0) {
                quantity = dataBean.getMoq();
            }
            // The cart key joins the company id and the SKU id with an underscore. Company 12 with
            // SKU 345 gives "12_345".
            Subscription subscription = cartAddApi.addOrUpdateCart("" + showItem.getCompanyId()
                    + "_" + dataBean.getId(),
                    quantity)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The loading dialog is dismissed on failure as well as on a result,
                            // so a failed request also clears it.
                            LoadingDialog.dismiss();
                        }

                        @Override
                        public void onNext(Object value) {
                            onAddToCartResult(((CommonResult) value));
                        }

                        public void onAddToCartResult(CommonResult result) {
                            LoadingDialog.dismiss();
                            if ("200".equals(result.getResult().getCode())) {
                            }
                            // The server's message is toasted whatever the code, so success and
                            // failure both surface as a toast. The badge is refreshed afterwards
                            // in either case.
                            ToastUtils.show(activity, result.getResult().getMessage());
                            if (UserSession.GETINSTANCE.isLogin()) {
                                refreshCartCount();
                            } else {
                                MainActivity.updateCartBadge(activity, 0);
                            }
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    /**
     * Fetches the whole cart and totals it into the bottom badge. The nested loops run on the main
     * thread because observeOn delivers the response there.
     */
    private void refreshCartCount() {
        Subscription subscription = ApiClient.create(ApiUrls.CartShowApi.class,
                UserSession.GETINSTANCE.getSession()).showCarts()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Object value) {
                        onCartResult(((CartListResult) value));
                    }

                    public void onCartResult(CartListResult result) {
                        LoadingDialog.dismiss();
                        // Reset before parsing, so a non-200 response pushes a badge of zero
                        // rather than the previous total.
                        cartCount = 0;
                        if ("200".equals(result.getResult().getCode())) {
                            List<CartListResult.DataBean> data = result.getData();
                            // Walks data entries, then each entry's carts, then each cart's items,
                            // and sums quantities, not line counts. Items with quantities 2 and 3
                            // in one cart and 1 in another give a badge of 6.
                            for (int i = 0; i < data.size(); i++) {
                                CartListResult.DataBean dataBean = data.get(i);
                                List<CartListResult.DataBean.MyCartsBean> myCarts = dataBean.getMyCarts();
                                for (int j = 0; j < myCarts.size(); j++) {
                                    CartListResult.DataBean.MyCartsBean myCartsBean = myCarts.get(j);
                                    List<CartListResult.DataBean.MyCartsBean.ItemsBean> items
                                            = myCartsBean.getItems();
                                    for (int k = 0; k < items.size(); k++) {
                                        CartListResult.DataBean.MyCartsBean.ItemsBean itemsBean
                                                = items.get(k);
                                        cartCount += itemsBean.getQty();
                                    }
                                }
                            }
                            //Set up a shopping cart at the bottom navigation
                            MainActivity.updateCartBadge(activity, cartCount);
                        } else {
                            MainActivity.updateCartBadge(activity, cartCount);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Public entry that fetches one product by id, sets the loading layout from the response, and
     * then hands the product straight to addToCart. The end result of a successful call is
     * therefore a cart add attempt.
     */
    public void loadProductDetail(int itemId) {
        loadingLayout.setStatus(4);
        Subscription subscription =
                ApiClient.create(ProductInfoDetailsFragment.ItemService.class,
                        UserSession.GETINSTANCE.getSession())
                        .fetchItem(itemId + "")
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        //Get in the main thread loop request response data
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A transport failure uses status 2, the same state paired with
                                // setErrorText below, but without a custom message.
                                loadingLayout.setStatus(2);
                            }

                            @Override
                            public void onNext(Object value) {
                                onItemResult((ShowItemsResult) value);
                            }

                            public void onItemResult(ShowItemsResult result) {
                                if (!"200".equals(result.getResult().getCode())) {
                                    loadingLayout.setStatus(2);
                                    loadingLayout.setErrorText(result.getResult().getMessage());
                                } else {
                                    // A product not sold in the region sets status 1 with the
                                    // region notice as its empty text. Any other value counts as
                                    // sold and uses status 0.
                                    if (result.getData().getIsRegionSale() == 0) {
                                        loadingLayout.setStatus(1);
                                        loadingLayout.setEmptyText("该商品不在本地区销售");
                                    } else {
                                        loadingLayout.setStatus(0);
                                    }

                                    // showItem is assigned before addToCart, which reads it.
                                    // addToCart repeats the region check and shows its own toast
                                    // for such items.
                                    showItem = result.getData();
                                    addToCart();
                                }
                            }
                        });
        subscriptions.add(subscription);
    }

    private void loadRecommendItems(final String type, int index) {
        Subscription subscription = ApiClient.create(ApiUrls.RecommendItemsApi.class,
                UserSession.GETINSTANCE.getSession())
                .listRecommendItems(type, index)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object value) {
                        onRecommendItemsResult((RecommendItemsResult) value);
                    }

                    public void onRecommendItemsResult(RecommendItemsResult result) {
                        if (result.getResult().getCode().equals("200")) {
                            List<RecommendItemsResult.DataBean> items = result.getData();
                            // A type other than "4" or "10" still goes out in the request, but its
                            // result is dropped here.
                            if (type.equals("4")) {
                                todayRecyclerView.setAdapter(new RecommendItemsAdapter(items));
                            } else if (type.equals("10")) {
                                // The crop-seed grid gets the floor-product card, with price, spec
                                // line and cart button, built from the same item type the today
                                // grid uses.
                                cropSeedRecyclerView.setAdapter(new FloorProductAdapter(items));
                                cropSeedRecyclerView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });

                            }
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                    }
                });
        subscriptions.add(subscription);
    }

    private void loadTopNews() {
        Subscription subscription = ApiClient.create(ApiUrls.TopNewsApi.class,
                UserSession.GETINSTANCE.getSession())
                .listTopNews(null)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((new rx.functions.Action1() {
                    @Override
                    public void call(Object value) {
                        onTopNewsResult((TopNewsResult) value);
                    }

                    // Titles are taken straight from getData() without checking a result code.
                    public void onTopNewsResult(TopNewsResult result) {
                        final List<TopNewsResult.DataBean> news = result.getData();
                        ArrayList<String> array = new ArrayList<>();
                        // Titles are added in list order, so a marquee position maps back to the
                        // same index in news, which the click handler relies on.
                        for (TopNewsResult.DataBean topNews : news) {
                            array.add(topNews.getTitle());
                        }
                        marqueeView.startWithList(array);
                        marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, LinearLayout textView) {
                                // The clicked entry's article id goes into the news detail
                                // address, together with a web-view flag, and the page opens in
                                // the in-app browser activity.
                                String url = "http://service.shop.example/news/detail?articleId="
                                        + news.get(position).getId() + "&iswebview=1";
                                Intent intent = TencentBrowserActivity.createIntent(activity, url, "service"
                                        + ".shop.example");
                                activity.startActivity(intent);
                            }
                        });
                    }
                }), new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                    }
                });
        subscriptions.add(subscription);
    }

    private void loadAdverts() {
        Subscription subscription = ApiClient.create(ApiUrls.AdvertApi.class,
                UserSession.GETINSTANCE.getSession())
                .listAdverts("1", null)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object value) {
                        onAdvertsResult((AdvertsResult) value);
                    }

                    public void onAdvertsResult(AdvertsResult result) {
                        final List<AdvertsResult.DataBean> adverts = result.getData();
                        // A null or empty list hides the pager entirely instead of leaving an
                        // empty slot.
                        if (adverts != null && adverts.size() > 0) {
                            adPager.setAdapter(new AdvertPagerAdapter(adPager, adverts));
                            // With a single advert, the pager's pause() is called and its dot
                            // indicator removed, so one image shows without page dots.
                            if (adverts.size() == 1) {
                                adPager.pause();
                                adPager.setHintView(null);
                            }
                            // The listener captures the same final list the adapter shows, so a
                            // clicked position indexes the advert that was on screen.
                            adPager.setOnItemClickListener(new com.jude.rollviewpager.OnItemClickListener() {

                                @Override
                                public void onItemClick(int position) {
                                    String url = adverts
                                            .get(position)
                                            .getUrl();
                                    // Each advert URL encodes an action as "kind,target". "1,88"
                                    // opens shop 88, "2,1024" opens product 1024 and "3,<address>"
                                    // opens the address in the browser. A kind of "0", an unknown
                                    // kind, or a value with no comma does nothing.
                                    String[] params = url.split(",");
                                    // Only params[1] is used, so a target that itself contains a
                                    // comma is cut there: "3,a,b" opens "a".
                                    if (params.length > 1 && !params[0].equals("0")) {
                                        if (params[0].equals("1")) {
                                            //--- link to the open brand gallery
                                            Intent intent = ShopDetailInfoActivity.createIntent(activity,
                                                    params[1]);
                                            activity.startActivity(intent);
                                        } else if (params[0].equals("2")) {
                                            //--- Open commodity display
                                            Intent intent = ProductInfoActivtiy.createIntent(activity,
                                                    params[1]);
                                            activity.startActivity(intent);
                                        } else if (params[0].equals("3")) {
                                            //--- access to the third URL
                                            Intent intent = TencentBrowserActivity.createIntent(activity, params[1], "wuyong");
                                            activity.startActivity(intent);
                                        }
                                    }
                                }
                            });
                        } else {
                            adPager.setVisibility(View.GONE);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Loop adapter for the advert pager. getRealCount reports the true number of adverts to the
     * looping base class, and getView builds one full-size, center-cropped image for a given
     * position.
     */
    class AdvertPagerAdapter extends LoopPagerAdapter {

        private List<AdvertsResult.DataBean> adverts;

        public AdvertPagerAdapter(RollPagerView viewPager,
                                  List<AdvertsResult.DataBean> adverts) {
            super(viewPager);
            this.adverts = adverts;
        }

        @Override
        public View getView(ViewGroup container, int position) {
            // A new ImageView is created on each call rather than inflated from a layout. It fills
            // the pager and crops the image to the pager's bounds.
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // getContent() is appended to the image host to form the address Glide loads.
            Glide.with(activity)
                    .load("https://img.shop.example/" + adverts.get(position).getContent())
                    .dontAnimate()
                    .into(view);
            return view;
        }

        @Override
        public int getRealCount() {
            return adverts.size();
        }
    }

    private void loadRecommendShops() {
        Subscription subscription = ApiClient.create(ApiUrls.RecommendShopsApi.class,
                UserSession.GETINSTANCE.getSession())
                .listRecommendShops(null)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object value) {
                        onRecommendShopsResult((RecommendShopsResult) value);
                    }

                    public void onRecommendShopsResult(RecommendShopsResult result) {
                        final List<RecommendShopsResult.DataBean> shops
                                = result.getData();
                        // Shops are shown without checking a result code, and each response
                        // installs a fresh adapter.
                        recommendBrandRecyclerView.setAdapter(new RecommendShopsAdapter(shops));
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Acts on whatever adapter the brand row holds at call time. getAdapter() returns null until
     * loadRecommendShops has set one, so an earlier call throws NullPointerException.
     */
    private void notifyShopsChanged(List<RecommendShopsResult.DataBean> shops) {
        recommendBrandRecyclerView.getAdapter().notifyDataSetChanged();
    }

    private void loadTopAds() {
        Subscription subscription = ApiClient.create(ApiUrls.AdContentByTypeApi.class,
                UserSession.GETINSTANCE.getSession())
                .getAdContentByType("197")
                .subscribeOn(rx.schedulers.Schedulers.io())
                //Get in the main thread loop request response data
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    // A failed request still sets status 0, so the loading state is lifted and the
                    // rest of the page stays usable without a banner adapter.
                    @Override
                    public void onError(Throwable e) {
                        Log.e("--->>", String.valueOf(e.getMessage()));
                        loadingLayout.setStatus(0);
                    }

                    @Override
                    public void onNext(Object value) {
                        onTopAdsResult(((ADContentResult) value));
                    }

                    public void onTopAdsResult(ADContentResult result) {
                        // This response reports success as a numeric getStatus(), as the popup ad
                        // does, while several other calls compare getCode() with the text "200".
                        if (200 != result.getResult().getStatus()) {
                            loadingLayout.setStatus(2);
                            loadingLayout.setErrorText(result.getResult().getMessage());
                        } else {
                            // Status 0 is set before the adapter, so the page content is revealed
                            // while the banner images load.
                            loadingLayout.setStatus(0);
                            final List<ADContentResult.DataBean> ads = result.getData();
                            topBannerPager.setAdapter(new AdContentPagerAdapter(topBannerPager,
                                    ads));

                            topBannerPager.setOnItemClickListener(new com.jude.rollviewpager.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    String url = ads
                                            .get(position)
                                            .getUrl();
                                    // performed records whether a screen was actually opened. The
                                    // click is reported to the server only then, so taps on ads
                                    // with kind "0", an unknown kind or no target are not tracked.
                                    // The link parsing follows the same rules as the advert pager.
                                    boolean performed = false;
                                    String[] params = url.split(",");
                                    if (params.length > 1 && !params[0].equals("0")) {
                                        if (params[0].equals("1")) {
                                            //--- link to the open brand gallery
                                            performed = true;
                                            Intent intent = ShopDetailInfoActivity.createIntent(activity,
                                                    params[1]);
                                            activity.startActivity(intent);
                                        } else if (params[0].equals("2")) {
                                            //--- Open commodity display
                                            performed = true;
                                            Intent intent = ProductInfoActivtiy.createIntent(activity,
                                                    params[1]);
                                            activity.startActivity(intent);
                                        } else if (params[0].equals("3")) {
                                            //--- access to the third URL
                                            performed = true;
                                            Intent intent = TencentBrowserActivity.createIntent(activity, params[1], "wuyong");
                                            activity.startActivity(intent);
                                        }
                                    }
                                    if (performed) {
                                        // Build.MANUFACTURER names the device maker. A null or
                                        // empty value falls back to "android", so the tracking
                                        // call always receives a non-empty brand.
                                        String deviceBrand = Build.MANUFACTURER;
                                        if (TextUtils.isEmpty(deviceBrand)) {
                                            deviceBrand = "android";
                                        }
                                        Subscription subscription = ApiClient.create(
                                                ApiUrls.AdClickApi.class,
                                                UserSession.GETINSTANCE.getSession())
                                                .trackAdClick(ads.get(position).getAdId(),
                                                        deviceBrand)
                                                .subscribeOn(rx.schedulers.Schedulers.io())
                                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                                .subscribe(new rx.functions.Action1() {
                                                          @Override
                                                          public void call(Object value) {
                                                              onTrackResult(((CommonResult) value));
                                                          }

                                                          public void onTrackResult(CommonResult result) {
                                                          }
                                                      }, new rx.functions.Action1<Throwable>() {
                                                          @Override
                                                          public void call(Throwable e) {
                                                          }
                                                      }
                                                );
                                        // The tracking result and any error are ignored, but the
                                        // subscription is still added with the others.
                                        subscriptions.add(subscription);
                                    }
                                }
                            });
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void loadBanners() {
        Subscription subscription = ApiClient.create(ApiUrls.BannerApi.class,
                UserSession.GETINSTANCE.getSession())
                .listBanners(null, null)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingLayout.setStatus(2);
                    }

                    @Override
                    public void onNext(Object value) {
                        onBannersResult(((BannersResult) value));
                    }

                    public void onBannersResult(BannersResult result) {
                        // Here success is a numeric getCode() equal to 200. Anything else switches
                        // to status 2 with the server's message as the error text.
                        if (200 != result.getResult().getCode()) {
                            loadingLayout.setStatus(2);
                            loadingLayout.setErrorText(result.getResult().getMessage());
                        } else {
                            loadingLayout.setStatus(0);
                            final List<BannersResult.DataBean> banners = result.getData();
                            topBannerPager.setAdapter(new BannerPagerAdapter(topBannerPager,
                                    banners));
                            // With a single banner the same single-image setup is used: the call
                            // pause() and no dot indicator.
                            if (banners.size() == 1) {
                                topBannerPager.pause();
                                topBannerPager.setHintView(null);
                            }
                            topBannerPager.setOnItemClickListener(new com.jude.rollviewpager.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    String url = banners
                                            .get(position)
                                            .getUrl();
                                    String[] params = url.split(",");
                                    // The nested ifs apply the same rules as the advert handler:
                                    // at least two parts and a kind other than "0" before kinds 1
                                    // to 3 are matched.
                                    if (params.length > 1) {
                                        if (!params[0].equals("0")) {
                                            if (params[0].equals("1")) {
                                                //--- link to the open brand gallery
                                                Intent intent = ShopDetailInfoActivity.createIntent(activity,
                                                        params[1]);
                                                activity.startActivity(intent);
                                            } else if (params[0].equals("2")) {
                                                //--- Open commodity display
                                                Intent intent = ProductInfoActivtiy.createIntent(activity,
                                                        params[1]);
                                                activity.startActivity(intent);
                                            } else if (params[0].equals("3")) {
                                                //--- access to the third URL
                                                Intent intent = TencentBrowserActivity.createIntent(activity, params[1], "wuyong");
                                                activity.startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    public void setAddress(String address) {
        // Null or empty text leaves the previous address on screen. clearState runs in both cases.
        if (!TextUtils.isEmpty(address)) {
            addressText.setText(address);
        }
        clearState();
    }

    /**
     * Opens the store listing for packageName through a market: URI. FLAG_ACTIVITY_NEW_TASK lets
     * the store start in its own task. Any exception, such as ActivityNotFoundException when no
     * app handles that scheme, is caught and a short toast is shown instead.
     */
    public static void openMarket(Activity activity, String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "您没有安装应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up each section's view, gives it a layout manager and spacing, and wires the
     * listeners. The load callbacks only set adapters on these views, so an id missing from the
     * layout yields null and fails on first use.
     */
    private void initViews(View view) {

        openServiceWeb(view);

        //Initialization Refresh
        swipeRefresh = (VpSwipeRefreshLayout) view.findViewById(R.id.swipe);
        // A pull reloads the banner, news, adverts, both recommendation grids and the brand row.
        // Categories, the popup ad and the cart badge are not reloaded.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTopAds();
                loadTopNews();
                loadAdverts();
                loadRecommendItems("4", 1);
                loadRecommendItems("10", 0);
                loadRecommendShops();

                // setRefreshing(false) runs right after the requests are started, not when they
                // finish, so the spinner disappears at once while data arrives later.
                swipeRefresh.setRefreshing(false);
            }
        });


        headerHeight = DensityUtils.dp2px(activity, 135.0F);
        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        // Reload reruns the whole of init. That repeats every request, including categories, cart
        // count and the popup ad, so the popup can appear again.
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                init();
            }
        });

        addressText = (TextView) view.findViewById(R.id.address_text_view);

        messageLayout = (RelativeLayout) view.findViewById(R.id.message_image_view);
        // The message center needs a logged-in user. Otherwise the login screen opens instead.
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.GETINSTANCE.isLogin()) {
                    Intent intent = LoginActivity.createIntent(activity);
                    activity.startActivity(intent);
                } else {
                    Intent intent = MessageCenterActivity.newIntent(activity);
                    activity.startActivity(intent);
                }
            }
        });

        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            titles.add("" + i);
        }

        classifyRecyclerView = (RecyclerView) view.findViewById(R.id.classify_recycler_view);
        // Categories sit in a five-column grid with 5 dp spacing; the decoration is given the same
        // count of 5.
        classifyRecyclerView.addItemDecoration(new SpaceItemDecoration(
                DensityUtils.dp2px(activity, 5.0F), 5));
        classifyRecyclerView.setLayoutManager(new GridLayoutManager(activity, 5));


        clearState();


        //Initialization view pager
        topBannerPager = (RollPagerView) view.findViewById(R.id.top_view_pager);

        // Both pagers get the same two dot colors. A single item replaces this hint view with null
        // in the load callbacks.
        topBannerPager.setHintView(new ColorPointHintView(activity,
                Color.parseColor("#27a746"), Color.parseColor("#d2d1d6")));
        //Initialization carousel text view
        marqueeView = (MarqueeView) view.findViewById(R.id.marquee_view);
        //Initializing ad areas
        adPager = (RollPagerView) view.findViewById(R.id.advertisement_view_pager);
        adPager.setHintView(new ColorPointHintView(activity,
                Color.parseColor("#27a746"), Color.parseColor("#d2d1d6")));

        //Today recommended initialization
        todayMoreLayout = (RelativeLayout) view.findViewById(R.id.today_more_layout);

        todayRecyclerView = (RecyclerView) view.findViewById(
                R.id.today_recommend_recycler_view);

        todayRecyclerView.addItemDecoration(new SpaceItemDecoration(
                DensityUtils.dp2px(activity, 5.0F), 2));
        // Today's items use a two-column grid with the same 5 dp spacing.
        todayRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

        //Recommended brands are initialized
        brandMoreLayout = (TextView) view.findViewById(R.id.brand_more_layout);
        brandMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        BrandsActivity.class);
                activity.startActivity(intent);
            }
        });
        recommendBrandRecyclerView = (RecyclerView) view.findViewById(
                R.id.recommend_brand_recycler_view);

        recommendBrandRecyclerView.addItemDecoration(new SpaceItemDecoration(
                DensityUtils.dp2px(activity, 5.0F), 6));

        // Brands scroll horizontally in a single row instead of a grid.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendBrandRecyclerView.setLayoutManager(layoutManager);

        //Seeds Recommended Recommendations
        //crop_seed_recycler_view
        cropSeedRecyclerView = (RecyclerView) view.findViewById(
                R.id.crop_seed_recycler_view);

        // The crop-seed, chemical and fertilizer lists share the same two-column setup with 5 dp
        // spacing.
        cropSeedRecyclerView.addItemDecoration(new SpaceItemDecoration(
                DensityUtils.dp2px(activity, 5.0F), 2));
        cropSeedRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

        //Chemical recommended
        //chemical_recycler_view
        chemicalRecyclerView = (RecyclerView) view.findViewById(
                R.id.chemical_recycler_view);

        chemicalRecyclerView.addItemDecoration(new SpaceItemDecoration(
                DensityUtils.dp2px(activity, 5.0F), 2));
        chemicalRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

        //Fertilizer recommended
        //fertilizers_recycler_view
        fertilizersRecyclerView = (RecyclerView) view.findViewById(
                R.id.fertilizers_recycler_view);

        fertilizersRecyclerView.addItemDecoration(new SpaceItemDecoration(
                DensityUtils.dp2px(activity, 5.0F), 2));
        fertilizersRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

        //Search entry
        searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
        // The search bar is only an entry point. Tapping it opens the search screen rather than
        // editing text here.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SearchGoodsActivity.class);
                activity.startActivity(intent);
            }
        });


    }
    private void openServiceWeb(View view) {
        Intent intent =TencentBrowserActivity.createIntent(activity, "http://service.shop.example/machine/serv?iswebview=1", "service" + ".shop.example");
    }

    private void clearState() {
    }

    /**
     * Loop adapter for BannersResult items. It is built like the advert adapter, but appends
     * getImg() to the image host.
     */
    class BannerPagerAdapter extends LoopPagerAdapter {
        private List<BannersResult.DataBean> banners;

        public BannerPagerAdapter(RollPagerView viewPager,
                                  List<BannersResult.DataBean> banners) {
            super(viewPager);
            this.banners = banners;
        }

        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(activity)
                    .load("https://img.shop.example/" + banners.get(position).getImg())
                    .dontAnimate()
                    .into(view);
            return view;
        }

        @Override
        public int getRealCount() {
            return banners.size();
        }
    }

    /**
     * getImg() is loaded here as a complete address with no host prefix. A failed load shows
     * R.drawable.error in the slot.
     */
    class AdContentPagerAdapter extends LoopPagerAdapter {
        private List<ADContentResult.DataBean> adItems;

        public AdContentPagerAdapter(RollPagerView viewPager,
                                     List<ADContentResult.DataBean> adItems) {
            super(viewPager);
            this.adItems = adItems;
        }

        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(activity)
                    .load(adItems.get(position).getImg())
                    .error(R.drawable.error)
                    .crossFade()
                    .dontAnimate()
                    .into(view);
            return view;
        }

        @Override
        public int getRealCount() {
            return adItems.size();
        }
    }

    /**
     * Binds categories to the five-column grid. Its list field shadows the page's categories
     * field, so the adapter keeps the list it was given even after the page reassigns its own
     * field.
     */
    public class ClassifyItemsAdapter extends RecyclerView.Adapter<ClassifyItemsAdapter.ClassifyHolder> {
        private final List<CategorysResult.DataBean.Lists> categories;

        public ClassifyItemsAdapter(List<CategorysResult.DataBean.Lists> categories) {
            this.categories = categories;
        }

        @Override
        public ClassifyItemsAdapter.ClassifyHolder onCreateViewHolder(ViewGroup parent,
                                                                      int viewType) {
            // Inflating with the parent and attachToRoot false gives the item the parent's layout
            // params, while leaving RecyclerView to attach it.
            View itemView = LayoutInflater
                    .from(activity)
                    .inflate(R.layout.fragment_home_classify_recycler_view_item,
                            parent, false);
            return new ClassifyHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ClassifyHolder holder, final int position) {
            Glide.with(activity)
                    .load("https://img.shop.example/" + categories.get(position).getIcon())
                    .dontAnimate()
                    .into(holder.iconView);
            holder.nameView.setText(categories.get(position).getName());

            // A new listener is set on every bind, so the captured final position always matches
            // the item currently bound to this holder.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category's fullId is turned into text by concatenation and passed to the
                    // product search list.
                    Intent intent = SearchProductListActivity.newIntent(activity, categories.get(position).getFullId() + "");
                    activity.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        public class ClassifyHolder extends RecyclerView.ViewHolder {

            private final ImageView iconView;
            private final TextView nameView;

            public ClassifyHolder(View itemView) {
                super(itemView);

                iconView = (ImageView) itemView.
                        findViewById(R.id.image);

                nameView = (TextView) itemView.
                        findViewById(R.id.tv_name);
            }
        }
    }

    /**
     * Cards for the today grid: a thumbnail, title, optional promotion badge and a starting price.
     * Tapping a card opens the product detail.
     */
    class RecommendItemsAdapter extends RecyclerView.Adapter<RecommendItemsAdapter.ViewHolder> {

        private List<RecommendItemsResult.DataBean> items;

        public RecommendItemsAdapter(List<RecommendItemsResult.DataBean> items) {
            this.items = items;
        }

        @Override
        public RecommendItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
            View itemView = LayoutInflater
                    .from(activity)
                    .inflate(R.layout.fragment_home_today_recommend_recycler_view_item,
                            null);
            return new RecommendItemsAdapter.ViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(RecommendItemsAdapter.ViewHolder holder, final int position) {
            final RecommendItemsResult.DataBean item = items.get(position);
            String defaultImg = item.getDefaultImg();
            String key ;
            // Request the 400x400 thumbnail when an image name is present
            if (!TextUtils.isEmpty(defaultImg) && defaultImg.split("\\.").length > 1){
                // The text after the last dot is taken as the extension, so "a.jpg" requests
                // "a.jpg.400x400.jpg", and "a.b.jpg" requests "a.b.jpg.400x400.jpg".
                String[] split = defaultImg.split("\\.");
                String extension = split[split.length - 1];
                key = "https://img.shop.example/" + defaultImg + ".400x400."+extension;
            }else {
                // This branch runs for a null or empty name, or one with no extension, so the URL
                // is the bare image host, or the host followed by the name or "null".
                key = "https://img.shop.example/" +defaultImg ;
            }
            holder.nameView.setText(item.getOnlineTitle());
            Glide.with(activity)
                    .load(key)
                    .dontAnimate()
                    .into(holder.imageView);

            // throttleFirst lets the first click through and drops the rest for 600 ms. Taps at 0,
            // 300 and 700 ms open the detail at 0 and 700 only.
            RxView.clicks(holder.itemView)
                    .throttleFirst(600, TimeUnit.MILLISECONDS)
                    .subscribe(new rx.functions.Action1() {
                        @Override
                        public void call(Object value) {
                            // RxView.clicks emits Void, so this cast only adapts the type; the
                            // value is not used.
                            openDetail(((Void) value));
                        }

                        public void openDetail(Void v) {
                            Intent intent = ProductInfoActivtiy.createIntent(activity,
                                    item.getId() + "");
                            activity.startActivity(intent);
                        }
                    });

            String promotionIcon = item.getPromotionIcon();
            // Visibility is set in both branches because holders are recycled. Otherwise a badge
            // from an earlier item could remain on a card that has none.
            if (TextUtils.isEmpty(promotionIcon)) {
                holder.promotionIconView.setVisibility(View.GONE);
            } else {
                holder.promotionIconView.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load("https://img.shop.example/" + promotionIcon)
                        .dontAnimate()
                        .into(holder.promotionIconView);
            }
            // The minimum price is concatenated as text between the yuan sign and a trailing
            // marker.
            holder.priceView.setText("¥" + item.getMinPrice() + " 起");
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Finds the card's four views once per holder, so each bind only sets content.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private TextView nameView;
            private ImageView promotionIconView;
            private TextView priceView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.
                        findViewById(R.id.image_view);

                nameView = (TextView) itemView.
                        findViewById(R.id.text_view);

                promotionIconView = (ImageView) itemView.
                        findViewById(R.id.action_image_view);

                priceView = (TextView) itemView.
                        findViewById(R.id.qian);
            }
        }
    }

    /**
     * Logo tiles for the horizontal brand row. Tapping a logo opens the shop detail for its
     * company id.
     */
    class RecommendShopsAdapter extends RecyclerView.Adapter<RecommendShopsAdapter.ViewHolder> {

        private List<RecommendShopsResult.DataBean> shops;

        public RecommendShopsAdapter(List<RecommendShopsResult.DataBean> shops) {
            this.shops = shops;
        }

        @Override
        public RecommendShopsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
            View itemView = LayoutInflater
                    .from(activity)
                    .inflate(R.layout.fragment_home_recommend_brand_recycler_view_item,
                            parent, false);
            return new RecommendShopsAdapter.ViewHolder(itemView);
        }

        /**
         * Loads model through Glide into a SimpleTarget rather than an ImageView. When the
         * drawable is ready, it is applied as the view's background instead of as image content.
         */
        public void loadBackground(Context context, Object model, final View view) {
            Glide.with(context)
                    .load(model)
                    .into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                      com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable>
                                glideAnimation) {
                            view.setBackgroundDrawable(resource);
                        }
                    });
        }

        @Override
        public void onBindViewHolder(RecommendShopsAdapter.ViewHolder holder, final int position) {
            // Captured as final so the click listener opens the shop bound at this position.
            final RecommendShopsResult.DataBean shop = shops.get(position);
            Glide.with(activity)
                    .load("https://img.shop.example/" + shop.getLogo())
                    .dontAnimate()
                    .into(holder.logoView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ShopDetailInfoActivity.createIntent(activity, shop.getCompanyId() + "");
                    activity.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return shops.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView logoView;

            public ViewHolder(View itemView) {
                super(itemView);
                logoView = (ImageView) itemView
                        .findViewById(R.id.image_view);
            }
        }
    }

    /**
     * Product cards for the crop-seed grid, with price, an optional spec line, a promotion badge,
     * detail on tap, and a cart button that goes through requireLogin first.
     */
    class FloorProductAdapter extends RecyclerView.Adapter<FloorProductAdapter.ViewHolder> {

        private List<RecommendItemsResult.DataBean> items;

        public FloorProductAdapter(List<RecommendItemsResult.DataBean> items) {
            this.items = items;
        }

        @Override
        public FloorProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                 int viewType) {
            View itemView = LayoutInflater
                    .from(activity)
                    .inflate(R.layout.fragment_home_crop_seed_recycler_view_item, null);
            return new FloorProductAdapter.ViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(FloorProductAdapter.ViewHolder holder, final int position) {
            final RecommendItemsResult.DataBean item = items.get(position);


            holder.nameView.setText(item.getOnlineTitle());
            // A price of zero or below shows the pending-price text and hides the small text
            // beside it. Positive prices go through PriceFormatter with the activity and 11.
            if(item.getMinPrice()<=0){
                holder.priceView.setText("价格待定");
                holder.smallTextView.setVisibility(View.GONE);
            }else {
                holder.priceView.setText(PriceFormatter.format(activity, item.getMinPrice(), 11));
                // Both branches set smallTextView's visibility, so a recycled holder never keeps
                // the state of its previous item.
                holder.smallTextView.setVisibility(View.VISIBLE);
            }
            String defaultImg = item.getDefaultImg();
            String key ;
            // Request the 400x400 thumbnail when an image name is present
            if (!TextUtils.isEmpty(defaultImg) && defaultImg.split("\\.").length > 1){
                // "seed.png" becomes "seed.png.400x400.png", and only the text after the last
                // dot counts as the extension.
                String[] split = defaultImg.split("\\.");
                String extension = split[split.length - 1];
                key = "https://img.shop.example/" + defaultImg + ".400x400."+extension;
            }else {
                // Reached when the name is null, empty or without an extension, so the loader is
                // given the bare host, or the host with the name or "null" appended.
                key = "https://img.shop.example/" + defaultImg ;
            }
            Glide.with(activity)
                    .load(key)
                    .dontAnimate()
                    .into(holder.imageView);


            String promotionIcon = item.getPromotionIcon();
            // Visibility is set in both branches for the same recycling reason as in the today
            // cards.
            if (TextUtils.isEmpty(promotionIcon)) {
                holder.promotionIconView.setVisibility(View.GONE);
            } else {
                holder.promotionIconView.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load("https://img.shop.example/" + promotionIcon)
                        .dontAnimate()
                        .into(holder.promotionIconView);
            }

            // The same 600 ms throttle as the today cards, so a quick double tap opens one detail
            // screen.
            RxView.clicks(holder.itemView)
                    .throttleFirst(600, TimeUnit.MILLISECONDS)
                    .subscribe(new rx.functions.Action1() {
                        @Override
                        public void call(Object value) {
                            openDetail(((Void) value));
                        }

                        public void openDetail(Void v) {
                            Intent intent = ProductInfoActivtiy.createIntent(activity,
                                    item.getId() + "");
                            activity.startActivity(intent);
                        }
                    });
            //Shopping Cart
            holder.cartAddView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // requireLogin may open the login screen or clear the unLogin flag. The login
                    // check that follows reads the session after that call.
                    requireLogin();
                    if (UserSession.GETINSTANCE.isLogin()) {

                    }
                }
            });

            // getNorm() must not be null, or this check throws. When it is empty both spec views
            // are hidden.
            if((!item.getNorm().isEmpty())){
                if(!item.getNorm().equals(null)&&!item.getNorm().equals("")){
                    //Specification
                    holder.specificationsView.setVisibility(View.VISIBLE);
                    holder.normLabelView.setVisibility(View.VISIBLE);
                    holder.normLabelView.setText("规格:");
                    holder.specificationsView.setText(item.getNorm());
                }else {
                    holder.specificationsView.setVisibility(View.GONE);
                    holder.normLabelView.setVisibility(View.GONE);
                }
            }else {
                holder.specificationsView.setVisibility(View.GONE);
                holder.normLabelView.setVisibility(View.GONE);
            }

        }





        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private TextView nameView;
            private TextView priceView;
            private final ImageView cartAddView;
            private TextView smallTextView;
            private ImageView promotionIconView;

            private TextView normLabelView;
            private TextView specificationsView;

            /**
             * Each view is looked up once per holder, so onBindViewHolder can set content without
             * repeated searches.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.
                        findViewById(R.id.image_view);

                nameView = (TextView) itemView.
                        findViewById(R.id.name_text_view);

                priceView = (TextView) itemView.
                        findViewById(R.id.price_text_view);

                smallTextView = (TextView) itemView.
                        findViewById(R.id.small_text_view);

                promotionIconView = (ImageView) itemView
                        .findViewById(R.id.action_image_view);
                cartAddView = (ImageView) itemView.findViewById(R.id.cart_add);

                specificationsView=(TextView)itemView.findViewById(R.id.specifications);



                normLabelView= (TextView) itemView.findViewById(R.id.tt);

            }
        }
    }

}
