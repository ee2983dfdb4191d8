/*
 * Lists the user's refund orders page by page. The first page loads once when the view is created,
 * and further pages are appended as the list scrolls to its end. Each order row shows the seller,
 * a status label mapped from the refund status, the formatted total and a nested list of products.
 * Tapping the row or releasing a touch on its product list opens order details with a status code
 * derived from the same mapping. Tapping the seller name opens one of two shop screens, chosen by
 * seller type. Requests run on an IO thread, deliver on the main thread, and are kept in the
 * subscriptions list inherited from BaseFragment.
 */
package com.example.nagoya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.activity.LocalShopDetailInfoActivity;
import com.example.nagoya.activity.OrderDetailsActivity;
import com.example.nagoya.activity.ShopDetailInfoActivity;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.bean.OrderRefundListResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.List;

public class OrderStatusRefundingFragment extends BaseFragment {

    private XRecyclerView recyclerView;
    /**
     * XRecyclerView shows this view in place of the list when the adapter has no rows.
     */
    private TextView emptyText;

    private OrderAdapter adapter;

    /**
     * Reset to 1 by loadData whenever the first page is requested again.
     */
    private int page = 1;


    /**
     * Attaches an empty arguments Bundle. The fragment takes no parameters.
     */
    public static OrderStatusRefundingFragment newInstance() {
        OrderStatusRefundingFragment fragment = new OrderStatusRefundingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_order_status_refunding, container, false);

        //bind ui
        emptyText = (TextView) contentView.findViewById(R.id.empty_text_view);
        recyclerView = (XRecyclerView) contentView.findViewById(R.id.recycler_view);

        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));

        recyclerView.setEmptyView(emptyText);
        recyclerView.setLayoutManager(new HPLinearLayoutManager(getActivity()));

        // Pull-to-refresh is off, and loading happens only in onCreateView. Returning to this
        // fragment without recreating its view therefore keeps the pages already loaded.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

                // Incremented before the request and rolled back when the request fails with
                // an error or a code other than "200".
                page++;

                loadMore();
            }
        });

        //request data
        loadData();


        return contentView;

    }

    /**
     * Requests page 1 behind a loading dialog. On "200" a new OrderAdapter is built from the reply
     * and attached, replacing any earlier adapter. A network error only closes the dialog; any
     * other code shows the server's message. Both requests pass the empty string as the first
     * argument of listRefundOrders.
     */
    private void loadData() {

        page = 1;

        LoadingDialog.show(getActivity());

        Subscription subscription = ApiClient.create(ApiUrls.OrderRefundListApi.class, UserSession.GETINSTANCE.getSession())
                .listRefundOrders("", page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object target) {

                        handleResult(((OrderRefundListResult) target));
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        LoadingDialog.dismiss();
                    }

                    public void handleResult(OrderRefundListResult result) {

                        LoadingDialog.dismiss();

                        if ("200".equals(result.getResult().getCode())) {

                            adapter = new OrderAdapter(result.getData());
                            recyclerView.setAdapter(adapter);
                        } else {
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }

                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * Trace: page 1 is shown and a scroll asks for page 2. A non-empty reply is appended and page
     * stays 2. An empty reply keeps page at 2 and calls setNoMore(true). An error or a code other
     * than "200" sets page back to 1. Nothing in this file calls setNoMore(false), so once set it
     * stays for this view. list.size() relies on the data list being non-null.
     */
    private void loadMore() {

        Subscription subscription = ApiClient.create(ApiUrls.OrderRefundListApi.class, UserSession.GETINSTANCE.getSession())
                .listRefundOrders("", page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object target) {

                        handleResult(((OrderRefundListResult) target));
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        page--;
                        recyclerView.loadMoreComplete();
                    }

                    public void handleResult(OrderRefundListResult result) {

                        recyclerView.loadMoreComplete();

                        if ("200".equals(result.getResult().getCode())) {

                            List<OrderRefundListResult.DataBean> list = result.getData();
                            if (list.size() > 0) {

                                adapter.addOrders(list);
                            } else {
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            page--;
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);

    }

    class OrderAdapter extends RecyclerView.Adapter {

        private List<OrderRefundListResult.DataBean> orders;

        /**
         * Appends the new orders to the end of the backing list and refreshes every row. A null
         * list is ignored.
         */
        public void addOrders(List<OrderRefundListResult.DataBean> orders) {

            if (orders != null) {
                this.orders.addAll(this.orders.size(), orders);

                notifyDataSetChanged();
            }
        }

        public OrderAdapter(List<OrderRefundListResult.DataBean> orders) {

            // The reply's list becomes the backing list that addOrders appends into, so it must be
            // mutable.
            this.orders = orders;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createOrderViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindOrderViewHolder((ViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView shopNameText;

            private TextView statusText;

            /**
             * Nested list of the order's products. Its layout manager is set once per holder, so
             * each bind only swaps its adapter.
             */
            private RecyclerView productList;

            private TextView priceText;

            public ViewHolder(View itemView) {
                super(itemView);

                shopNameText = (TextView) itemView.findViewById(R.id.shop_name_text_view);

                statusText = (TextView) itemView.findViewById(R.id.status_info_text_view);

                productList = (RecyclerView) itemView.findViewById(R.id.recycler_view);
                productList.setLayoutManager(new HPLinearLayoutManager(getActivity()));

                priceText = (TextView) itemView.findViewById(R.id.price_text_view);
            }
        }

        public ViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.include_order_status_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;

        }

        public void bindOrderViewHolder(ViewHolder holder, int position) {


            final OrderRefundListResult.DataBean item = orders.get(position);

            holder.shopNameText.setText(item.getSellerName());
            //为店铺名称添加监听器
            holder.shopNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Seller type 1 opens the shop detail and type 2 opens the local shop detail.
                    // Both receive the seller id as a string built with + "". Any other type does
                    // nothing.
                    int sellertype = item.getSellerType();
                    if (sellertype == 1) {
                        Intent intent = ShopDetailInfoActivity.createIntent(getActivity(), item.getSeller() + "");
                        startActivity(intent);
                    } else if (sellertype == 2) {
                        Intent intent = LocalShopDetailInfoActivity.newIntent(getActivity(), item.getSeller() + "");
                        startActivity(intent);
                    }
                }
            });

            String orderStatusRawValue = "";
            int orderStatus = 0;

            // Status 1 gives the refunding label and code -20; status 2 gives the refunded label
            // and code -30. Any other status leaves the label empty and the code 0, and that code
            // is still passed to the details screen.
            switch (item.getStatus()) {
                case 1:
                    orderStatusRawValue = "退款中";
                    orderStatus = -20;
                    break;
                case 2:
                    orderStatusRawValue = "已退款";
                    orderStatus = -30;
                    break;
            }
            // Copied to a final local so the anonymous listeners below can capture it.
            final int orderStatus1 = orderStatus;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = OrderDetailsActivity.createIntent(getActivity(), item.getOrderId() + "", orderStatus1);
                    startActivity(intent);
                }
            });

            holder.statusText.setText(orderStatusRawValue);
            // The "#0.00" pattern always prints two decimals and at least one integer digit, so
            // 12.5 shows as "12.50" and 0.5 as "0.50".
            holder.priceText.setText("合计：￥" + (new DecimalFormat("#0.00").format(item.getAmount())));

            // A new product adapter is built on every bind from this order's items.
            OrderProductAdapter adapter = new OrderProductAdapter(item.getItem());

            holder.productList.setAdapter(adapter);
            // Any finger release on the product list opens the same details screen as a row tap,
            // including a release that ends a scroll. Returning false lets the nested list still
            // handle the event.
            holder.productList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            Intent intent = OrderDetailsActivity.createIntent(getActivity(), item.getOrderId() + "", orderStatus1);
                            startActivity(intent);
                            break;
                    }

                    return false;
                }
            });


        }
    }

    /**
     * Adapter for the products of one order. Each row shows the item's name and an image loaded
     * from a fixed image host.
     */
    class OrderProductAdapter extends RecyclerView.Adapter {

        private List<OrderRefundListResult.DataBean.ItemBean> products;

        public OrderProductAdapter(List<OrderRefundListResult.DataBean.ItemBean> products) {

            this.products = products;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createProductViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindProductViewHolder((ViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView productImage;
            private TextView productNameText;

            public ViewHolder(View itemView) {
                super(itemView);

                productImage = (ImageView) itemView.findViewById(R.id.product_image_view);
                productNameText = (TextView) itemView.findViewById(R.id.product_name_text_view);
            }
        }

        public ViewHolder createProductViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.include_order_status_recycler_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        public void bindProductViewHolder(ViewHolder holder, int position) {

            OrderRefundListResult.DataBean.ItemBean item = products.get(position);
            holder.productNameText.setText(item.getItemName());

            String imageUrl = null;
            String imgUrlSuffix = item.getImg();
            if (!TextUtils.isEmpty(imgUrlSuffix)) {
                // The image name is split at dots and the last part is taken as the extension,
                // e.g. "a/b.jpg" gives ".220x220.jpg". A name with no dot uses the plain name.
                String[] components = imgUrlSuffix.split("\\.");
                imageUrl = "https://img.mall.example/" + imgUrlSuffix
                        + (components.length > 1 ? ".220x220." + components[components.length - 1] : "");
            } else {
                imageUrl = "https://img.mall.example/" + imgUrlSuffix;
            }
            // Glide.with(getActivity()) ties the load to the activity's lifecycle. dontAnimate
            // shows the image without Glide's default transition.
            Glide.with(getActivity()).load(imageUrl).dontAnimate().into(holder.productImage);
        }
    }
}
