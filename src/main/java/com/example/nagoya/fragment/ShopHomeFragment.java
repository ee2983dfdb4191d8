/*
 * Builds a shop's home page from four independent requests for one company: promotions, coupons
 * and two product lists, each started from onCreateView after bindViews has found and configured
 * the views. Every request runs on the io scheduler and delivers on the main thread. It then
 * checks for a "200" result code and either fills its part of the page or toasts the server's
 * message, and each Subscription is added to the inherited subscriptions collection. Promotion
 * texts are merged with the shop notice passed to newInstance and scrolled in a ShopMarqueeView.
 * CouponAdapter lets a logged-in user claim a coupon, and ProductAdapter shows product cards that
 * open the product page when tapped.
 */
package com.example.nagoya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding.view.RxView;
import com.example.nagoya.R;
import com.example.nagoya.activity.LoginActivity;
import com.example.nagoya.activity.ProductInfoActivtiy;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.ShopCouponListResult;
import com.example.nagoya.bean.ShopNewProductResult;
import com.example.nagoya.bean.ShopPromotiionResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.DensityUtils;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.SpaceItemDecoration;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.view.ShopMarqueeView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ShopHomeFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the company id and onCreate reads it; the notice uses the
     * literal key "notice" in the same two places.
     */
    private static final String COMPANY_ID_ARG = "companyId";
    private String companyId;
    private TextView recommendTextView;
    private TextView newProductTextView;
    private RecyclerView newProductRecyclerView;
    private RecyclerView couponRecyclerView;
    private RecyclerView recommendRecyclerView;
    private LinearLayout promotionLayout;
    private ShopMarqueeView marqueeView;
    /**
     * Optional notice text; when non-empty it is placed ahead of the promotions in the marquee,
     * and when null or empty it is left out.
     */
    private String notice;

    /**
     * The only shown way to supply arguments; onCreate calls getArguments() without a null check,
     * so a fragment created with the bare constructor throws there.
     */
    public static ShopHomeFragment newInstance(String companyId, String notice) {
        ShopHomeFragment fragment = new ShopHomeFragment();
        Bundle args = new Bundle();
        args.putString(COMPANY_ID_ARG, companyId);
        args.putString("notice", notice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        companyId = getArguments().getString(COMPANY_ID_ARG);
        notice = getArguments().getString("notice");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_home, container, false);
        bindViews(view);
        // Must follow bindViews: the result handlers write into the view fields it assigns, and
        // those handlers run on the main thread after this method returns.
        loadAll();
        return view;
    }

    /**
     * The four requests are started one after another without waiting for each other, so their
     * results can arrive in any order; each handler touches only its own views.
     */
    private void loadAll() {
        loadPromotions();
        loadCoupons();
        loadNewProducts();
        loadRecommendProducts();
    }

    private void loadPromotions() {
        Subscription subscription = ApiClient.create(ApiUrls.ShopPromotionApi.class, UserSession.GETINSTANCE.getSession())
                .getPromotions(companyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object obj) {
                        handlePromotions((ShopPromotiionResult) obj);
                    }

                    public void handlePromotions(ShopPromotiionResult result) {
                        // Comparing from the literal keeps a null code from throwing; a null code
                        // then falls to the toast branch like any other non-"200" code.
                        if ("200".equals(result.getResult().getCode())) {
                            List<ShopPromotiionResult.DataBean> promotions = result.getData();
                            // The shop notice is shown first in the marquee
                            if (!TextUtils.isEmpty(notice)) {
                                ShopPromotiionResult.DataBean dataBean = new ShopPromotiionResult.DataBean();
                                dataBean.setContent(notice);
                                // The insert goes into the list held by the result itself; with
                                // notice "N" and promotions "A" and "B", the marquee receives
                                // ["N", "A", "B"].
                                promotions.add(0, dataBean);
                            }
                            // The strip is hidden only when there is neither a notice nor a
                            // promotion; a notice alone is enough to show it.
                            if (promotions.size() > 0) {
                                List<String> promotionDescList = new ArrayList<String>();
                                for (int i = 0; i < promotions.size(); i++) {
                                    ShopPromotiionResult.DataBean dataBean = promotions.get(i);
                                    promotionDescList.add(dataBean.getContent());
                                }

                                // Only the content text of each entry is passed on; no other field
                                // of the promotion beans is used here.
                                marqueeView.startWithList(promotionDescList);
                                promotionLayout.setVisibility(View.VISIBLE);
                            } else {
                                promotionLayout.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void loadNewProducts() {
        Subscription subscription = ApiClient.create(ApiUrls.ShopNewProductApi.class, UserSession.GETINSTANCE.getSession())
                .getNewProducts(companyId, 6)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object obj) {
                        handleNewProducts((ShopNewProductResult) obj);
                    }

                    public void handleNewProducts(ShopNewProductResult result) {
                        if ("200".equals(result.getResult().getCode())) {
                            // An empty list hides the section heading; the heading is shown only
                            // once an adapter with at least one product has been set.
                            if (result.getData().size() > 0) {
                                recommendRecyclerView.setAdapter(new ProductAdapter(result.getData()));
                                recommendTextView.setVisibility(View.VISIBLE);
                            } else {
                                recommendTextView.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void loadRecommendProducts() {
        Subscription subscription = ApiClient.create(ApiUrls.ShopRecommendProductApi.class, UserSession.GETINSTANCE.getSession())
                .getRecommendProducts(companyId, 6)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object obj) {
                        handleRecommendProducts((ShopNewProductResult) obj);
                    }

                    public void handleRecommendProducts(ShopNewProductResult result) {
                        if ("200".equals(result.getResult().getCode())) {
                            // Same rule as the other product list: at least one item sets an
                            // adapter and shows the heading, and none hides the heading.
                            if (result.getData().size() > 0) {
                                newProductRecyclerView.setAdapter(new ProductAdapter(result.getData()));
                                newProductTextView.setVisibility(View.VISIBLE);
                            } else {
                                newProductTextView.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void loadCoupons() {
        Subscription subscription = ApiClient.create(ApiUrls.ShopCouponListApi.class, UserSession.GETINSTANCE.getSession())
                .getCoupons(companyId, 1, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object obj) {
                        handleCoupons((ShopCouponListResult) obj);
                    }

                    public void handleCoupons(ShopCouponListResult result) {
                        if ("200".equals(result.getResult().getCode())) {
                            // Here the list itself is hidden when empty, since bindViews finds no
                            // separate heading view for the coupon section.
                            if (result.getData().size() > 0) {
                                couponRecyclerView.setAdapter(new CouponAdapter(result.getData()));
                                couponRecyclerView.setVisibility(View.VISIBLE);
                            } else {
                                couponRecyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Looks up every view the result handlers use and attaches layout managers and decorations
     * once per created view, before any data arrives.
     */
    private void bindViews(View view) {

        recommendTextView = (TextView) view.findViewById(R.id.recommend_text_view);
        newProductTextView = (TextView) view.findViewById(R.id.new_product_text_view);

        newProductRecyclerView = (RecyclerView) view.findViewById(R.id.new_product_recycler_view);
        // A spacing of 5 dp, converted through DensityUtils.dp2px, is paired with 2, the same
        // value as the grid's span count on the next line.
        newProductRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(getActivity(), 5.0F), 2));
        newProductRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        couponRecyclerView = (RecyclerView) view.findViewById(R.id.coupon_recycler_view);
        // Coupons scroll sideways in a single row, using the HPLinearLayoutManager subclass set to
        // horizontal orientation.
        HPLinearLayoutManager linearLayoutManager = new HPLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        couponRecyclerView.setLayoutManager(linearLayoutManager);

        recommendRecyclerView = (RecyclerView) view.findViewById(R.id.recommend_product_recycler_view);
        recommendRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(getActivity(), 5.0F), 2));
        recommendRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        promotionLayout = (LinearLayout) view.findViewById(R.id.promotion_layout);
        marqueeView = (ShopMarqueeView) view.findViewById(R.id.marquee_view);
    }

    /**
     * Binds coupon beans to cards. The list is held by reference and its size is the item count,
     * so it must not change without notifying the adapter.
     */
    class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

        private List<ShopCouponListResult.DataBean> coupons;

        public CouponAdapter(List<ShopCouponListResult.DataBean> coupons) {
            this.coupons = coupons;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * Inflates against the parent for layout parameters but does not attach, leaving
         * attachment to the RecyclerView.
         */
        public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_shop_home_coupon_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * Each bind sets new text and a new click listener, replacing those left from the recycled
         * view's previous coupon.
         */
        public void bindItem(ViewHolder holder, int position) {
            final ShopCouponListResult.DataBean coupon = coupons.get(position);

            // The "#0.00" pattern always shows two decimals and at least one integer digit, so a
            // full price of 100 becomes "100.00" and 0.5 becomes "0.50"; the value is then wrapped
            // in the threshold label text.
            holder.prePriceTextView.setText("【满" + new DecimalFormat("#0.00").format(coupon.getFullPrice()) + "可用】");
            holder.priceTextView.setText("" + new DecimalFormat("#0.00").format(coupon.getDiscount()));

            // The listener captures the final coupon of this bind, so a tap claims the coupon
            // currently shown in that card.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A logged-out user is sent to the login screen and no request is made; the
                    // tap must be repeated after logging in.
                    if (!UserSession.GETINSTANCE.isLogin()) {
                        Intent intent = LoginActivity.createIntent(getActivity());
                        startActivity(intent);
                    } else {
                        // The loading dialog is dismissed on both paths that end the request, in
                        // onError and at the start of the result handler; onCompleted does not
                        // touch it.
                        LoadingDialog.show(getActivity());
                        Subscription subscription = ApiClient.create(ApiUrls.CouponReceiveApi.class, UserSession.GETINSTANCE.getSession())
                                .receiveCoupon(companyId, coupon.getId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        LoadingDialog.dismiss();
                                    }

                                    @Override
                                    public void onNext(Object obj) {
                                        handleReceiveResult((CommonResult) obj);
                                    }

                                    public void handleReceiveResult(CommonResult result) {
                                        LoadingDialog.dismiss();
                                        if ("200".equals(result.getResult().getCode())) {

                                        }
                                        // The server's message is toasted whatever the code, so
                                        // the user sees the text for both a successful and a
                                        // refused claim.
                                        ToastUtils.show(getActivity(), result.getResult().getMessage());
                                    }
                                });

                        // Claim requests join the same inherited subscriptions collection as the
                        // page's loading requests.
                        subscriptions.add(subscription);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return coupons.size();
        }

        /**
         * Caches the views found in the coupon item layout so that bindItem does not search for
         * them on every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private CardView cardView;
            private TextView priceTextView;
            private TextView prePriceTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                priceTextView = (TextView) itemView.findViewById(R.id.price_text_view);
                prePriceTextView = (TextView) itemView.findViewById(R.id.pre_price_text_view);
                cardView = (CardView) itemView.findViewById(R.id.card_view);
            }
        }
    }

    /**
     * Shared by both product sections; each list given to it shows as a two-column grid configured
     * in bindViews.
     */
    class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

        private List<ShopNewProductResult.DataBean> products;

        public ProductAdapter(List<ShopNewProductResult.DataBean> products) {
            this.products = products;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_crop_seed_recycler_view_item, null);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(ViewHolder holder, int position) {
            final ShopNewProductResult.DataBean product = products.get(position);
            holder.nameTextView.setText(product.getOnlineTitle());

            // A zero or negative price shows a fixed placeholder text and hides smallTextView,
            // while a price of 12.5 shows "￥12.50" with smallTextView visible.
            if (product.getPrice() <= 0) {
                holder.priceTextView.setText("价格待定");
                holder.smallTextView.setVisibility(View.GONE);
            } else {
                holder.priceTextView.setText("￥" + new DecimalFormat("#0.00").format(product.getPrice()));
                holder.smallTextView.setVisibility(View.VISIBLE);
            }

            // Load the 400x400 variant of the product image
            String imgUrl = product.getDefaultImg();
            if (!TextUtils.isEmpty(imgUrl)) {
                // The size suffix goes before the part after the last dot, e.g. "a/b.jpg" becomes
                // "a/b.jpg.400x400.jpg"; a value with no dot uses the plain name.
                String[] parts = imgUrl.split("\\.");
                imgUrl = "https://img.shopimages.example/" + imgUrl + (parts.length > 1 ? ".400x400." + parts[parts.length - 1] : "");
            } else {
                imgUrl = "https://img.shopimages.example/" + imgUrl;
            }
            Glide.with(getActivity()).load(imgUrl).dontAnimate().into(holder.imageView);

            // throttleFirst lets the first tap through and drops further taps for 600 ms, so a
            // quick double tap opens the product page once.
            RxView.clicks(holder.itemView)
                    .throttleFirst(600, TimeUnit.MILLISECONDS)
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            // The product id is turned into a String by concatenating it with an
                            // empty string.
                            Intent intent = ProductInfoActivtiy.createIntent(getActivity(), "" + product.getId());
                            startActivity(intent);
                        }
                    });

            // Cards without a promotion icon hide the badge view explicitly, so a recycled card
            // does not keep the badge of an earlier product.
            String promotionIcon = product.getPromotionIcon();
            if (TextUtils.isEmpty(promotionIcon)) {
                holder.actionImageView.setVisibility(View.GONE);
            } else {
                holder.actionImageView.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load("https://img.shopimages.example/" + promotionIcon).dontAnimate().into(holder.actionImageView);
            }
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        /**
         * Holds the five views of one product card, found once when the holder is created and
         * reused on every later bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView nameTextView;
            private TextView priceTextView;
            private ImageView actionImageView;
            private TextView smallTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (android.widget.ImageView) itemView.findViewById(R.id.image_view);
                nameTextView = (TextView) itemView.findViewById(R.id.name_text_view);
                priceTextView = (TextView) itemView.findViewById(R.id.price_text_view);
                actionImageView = (ImageView) itemView.findViewById(R.id.action_image_view);
                smallTextView = (TextView) itemView.findViewById(R.id.small_text_view);
            }
        }
    }
}
