/*
 * Shows a shop's coupons as a paged list and lets the user claim a coupon by tapping it.
 * newInstance stores the company id, onCreate reads it back, and onCreateView builds the list and
 * requests the first page. loadCoupons resets page to 1 and installs a new adapter; each scroll to
 * the end increments page, and loadMoreCoupons appends that page to the same adapter, stepping
 * page back when the request fails. Every request subscribes on the io scheduler, delivers on the
 * main thread and is added to the inherited subscriptions collection.
 */
package com.example.nagoya.fragment;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.ShopCouponListResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.Subscription;

import java.text.DecimalFormat;
import java.util.List;

public class CouponFragment extends BaseFragment {

    /**
     * Read from the arguments in onCreate and sent with every list request and every claim
     * request.
     */
    private String companyId;

    private CouponAdapter adapter;

    private RelativeLayout emptyLayout;

    private XRecyclerView recyclerView;

    /**
     * Number of the last page requested; onLoadMore raises it before the request, and a failed
     * load-more lowers it again.
     */
    private int page = 1;


    public static CouponFragment newInstance(String companyId) {
        CouponFragment fragment = new CouponFragment();
        Bundle bundle = new Bundle();
        // This key string must match the one read in onCreate exactly, or companyId comes back
        // null.
        bundle.putString("ShopDetailInfoActivity.companyId", companyId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        companyId = getArguments().getString("ShopDetailInfoActivity.companyId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);
        // initViews must run first, because the result handler writes into recyclerView.
        initViews(view);
        loadCoupons();
        return view;
    }

    private void loadCoupons() {
        LoadingDialog.show(getActivity());
        // Starting again from page 1 keeps page in step with the new adapter, which holds only
        // this first response.
        page = 1;
        Subscription subscription = ApiClient.create(ApiUrls.ShopCouponListApi.class, UserSession.GETINSTANCE.getSession())
                .getCoupons(companyId, page, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Dismissed on error too, so the dialog shown before the request does not
                        // stay up, and the failure is told apart from a shop with no coupons.
                        LoadingDialog.dismiss();
                        ToastUtils.show(getActivity(), "网络错误，请稍后重试");
                    }

                    @Override
                    public void onNext(Object o) {
                        // The cast assumes the list API emits ShopCouponListResult; any other type
                        // throws ClassCastException here.
                        ShopCouponListResult result = (ShopCouponListResult) o;
                        handleResult(result);
                    }

                    public void handleResult(ShopCouponListResult result) {
                        LoadingDialog.dismiss();
                        // Only the code "200" counts as success; any other code leaves the current
                        // list as it is and shows the server's message.
                        if ("200".equals(result.getResult().getCode())) {
                            // A new adapter replaces any earlier one, so a reload drops the pages
                            // that load-more appended.
                            adapter = new CouponAdapter(result.getData());
                            recyclerView.setAdapter(adapter);
                        } else {
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    public void loadMoreCoupons() {
        Subscription subscription = ApiClient.create(ApiUrls.ShopCouponListApi.class, UserSession.GETINSTANCE.getSession())
                .getCoupons(companyId, page, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stepping back makes the next scroll ask for the same page again: if page
                        // 3 fails, page returns to 2 and the next onLoadMore raises it to 3.
                        page--;
                        recyclerView.loadMoreComplete();
                    }

                    @Override
                    public void onNext(Object o) {
                        ShopCouponListResult result = (ShopCouponListResult) o;
                        handleResult(result);
                    }

                    public void handleResult(ShopCouponListResult result) {

                        // Called before the code check, so the load-more footer stops on success,
                        // on an empty page and on an error code alike.
                        recyclerView.loadMoreComplete();
                        if ("200".equals(result.getResult().getCode())) {
                            // An empty page is taken as the end of the data, and the list is
                            // marked as having nothing more to load.
                            if (result.getData().size() <= 0) {
                                recyclerView.setNoMore(true);
                            } else {
                                // Appends to the adapter created by loadCoupons, so a first page
                                // must have loaded successfully before this runs.
                                adapter.addCoupons(result.getData());
                            }
                        } else {
                            page--;
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void initViews(View rootView) {
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.empty_layout);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.coupon_recycler_view);
        // Both styles are stored as string resources and parsed here; a non-numeric value would
        // throw NumberFormatException.
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        recyclerView.setEmptyView(emptyLayout);
        // 禁用下拉刷新
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The increment must happen before the call, because loadMoreCoupons reads the
                // page field rather than taking a parameter.
                page++;
                loadMoreCoupons();
            }
        });
        HPLinearLayoutManager mLayoutManager = new HPLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
    }



    class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

        /**
         * This is the list instance from the first response; addCoupons grows it in place.
         */
        private List<ShopCouponListResult.DataBean> coupons;

        public CouponAdapter(List<ShopCouponListResult.DataBean> coupons) {
            this.coupons = coupons;
        }

        public void addCoupons(List<ShopCouponListResult.DataBean> coupons) {
            if (coupons != null) {
                // Appending at size() adds to the end, and notifyDataSetChanged rebinds every row.
                // A null page is ignored.
                this.coupons.addAll(this.coupons.size(), coupons);
                notifyDataSetChanged();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_order_coupon_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ShopCouponListResult.DataBean coupon = coupons.get(position);
            // The pattern "#0.00" always gives two decimals and at least one integer digit, so 100
            // shows as "100.00" and 0.5 as "0.50".
            holder.prePriceText.setText("【满" + new DecimalFormat("#0.00").format(coupon.getFullPrice()) + "可用】");
            holder.priceText.setText("" + new DecimalFormat("#0.00").format(coupon.getDiscount()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row sends a claim for that coupon's id under the fragment's
                    // companyId.
                    LoadingDialog.show(getActivity());
                    Subscription subscription = ApiClient.create(ApiUrls.CouponReceiveApi.class, UserSession.GETINSTANCE.getSession())
                            .receiveCoupon(companyId, coupon.getId())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    LoadingDialog.dismiss();
                                }

                                @Override
                                public void onNext(Object o) {
                                    CommonResult result = (CommonResult) o;
                                    handleResult(result);
                                }

                                public void handleResult(CommonResult result) {
                                    LoadingDialog.dismiss();
                                    if ("200".equals(result.getResult().getCode())) {
                                    }
                                    // The server's message is shown whatever the code, so the user
                                    // sees both success and refusal. A network error only closes
                                    // the dialog.
                                    ToastUtils.show(getActivity(), result.getResult().getMessage());
                                }
                            });
                    subscriptions.add(subscription);
                }
            });
        }

        @Override
        public int getItemCount() {
            return coupons.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView priceText;

            private TextView prePriceText;

            private CardView cardView;

            public ViewHolder(View itemView) {
                super(itemView);
                priceText = (TextView) itemView.findViewById(R.id.price_text_view);
                prePriceText = (TextView) itemView.findViewById(R.id.pre_price_text_view);
                cardView = (CardView) itemView.findViewById(R.id.card_view);
            }
        }
    }
}
