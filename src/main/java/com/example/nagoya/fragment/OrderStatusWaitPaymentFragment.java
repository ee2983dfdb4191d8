/*
 * Shows the first page of the user's orders and lets each one be paid. onCreateView sets up the
 * XRecyclerView and calls loadOrders. loadOrders requests up to 20 orders off the main thread and,
 * on a "200" code, installs a new OrderAdapter over the returned list. Each order row nests an
 * OrderProductAdapter for its items. Its pay button requests pay info for that order, wraps the
 * answer in a SaveOrderResult.DataBean and opens the screen chosen by the order's pay mode. Every
 * request shows a loading dialog first, closes it on result or error, and is added to the
 * inherited subscriptions collection.
 */
package com.example.nagoya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.activity.BankAndPostOfficePayActivtiy;
import com.example.nagoya.activity.OnlinePaymentActivity;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.bean.GetPayNumberResult;
import com.example.nagoya.bean.OrderListResult;
import com.example.nagoya.bean.SaveOrderResult;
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

import java.util.ArrayList;
import java.util.List;

public class OrderStatusWaitPaymentFragment extends BaseFragment {
    private int page = 1;
    private XRecyclerView recyclerView;
    /**
     * Replaced by a new instance on every successful load rather than updated in place.
     */
    private OrderAdapter adapter;
    /**
     * Set from the server's full list size on each successful load; nothing else in this file
     * writes it.
     */
    private int totalSize;

    /**
     * No arguments are needed, so no Bundle is attached.
     */
    public static OrderStatusWaitPaymentFragment newInstance() {
        return new OrderStatusWaitPaymentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_status_wait_payment, container, false);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recycler_view);
        // Both progress styles are stored as string resources and parsed to int, so a non-numeric
        // resource value throws NumberFormatException while the view is being created.
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));

        recyclerView.setLayoutManager(new HPLinearLayoutManager(getActivity()));
        recyclerView.setLoadingMoreEnabled(true);
        // Both callbacks have empty bodies, so pulling to refresh or reaching the end starts no
        // request from this fragment.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
            }
        });
        // Runs on every onCreateView, so a recreated view fetches the list again.
        loadOrders();
        return view;
    }

    /**
     * 获取订单列表
     */
    private void loadOrders() {
        // The dialog opened here is closed in handleOrderList or onError, whichever runs.
        LoadingDialog.show(getActivity());
        // Request is fixed to the first 20 orders; work runs on the Schedulers.io() scheduler and results
        // come back through AndroidSchedulers.mainThread() before touching views.
        Subscription subscription = ApiClient.create(ApiUrls.OrderListApi.class, UserSession.GETINSTANCE.getSession())
                .getOrderList("", 1, "", 0, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The Subscriber is untyped, so each emission is cast here; a response of
                        // another type throws ClassCastException.
                        handleOrderList((OrderListResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure the dialog is closed and a message is shown; the list keeps
                        // its previous content or stays empty.
                        LoadingDialog.dismiss();
                        ToastUtils.show(getActivity(), "订单加载失败，请稍后重试");
                    }

                    // Dismisses the dialog first so it closes on both branches. Only the code
                    // string "200" counts as success. Any other code shows the server message and
                    // leaves the current adapter and list as they were.
                    public void handleOrderList(OrderListResult orderListResult) {
                        LoadingDialog.dismiss();
                        if ("200".equals(orderListResult.getResult().getCode())) {
                            totalSize = orderListResult.getData().getFullListSize();
                            // The adapter keeps this list by reference, so later appends go into
                            // the same list object.
                            adapter = new OrderAdapter(orderListResult.getData().getList());
                            recyclerView.setAdapter(adapter);
                        } else {
                            ToastUtils.show(getActivity(), orderListResult.getResult().getMessage());
                        }
                    }
                });
        // Kept with the other subscriptions this fragment starts, in the inherited collection.
        subscriptions.add(subscription);
    }

    /**
     * Shows one row per order; onCreateViewHolder and onBindViewHolder only delegate to
     * createOrderViewHolder and bindOrderViewHolder.
     */
    class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {
        private List<OrderListResult.DataBean.ListBean> orders;

        public OrderAdapter(List<OrderListResult.DataBean.ListBean> orders) {
            this.orders = orders;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindOrderViewHolder(holder, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createOrderViewHolder(parent, viewType);
        }

        /**
         * Inserts at index size(), which is the end, so this is an append. For example, 20 orders
         * plus 5 new ones go in at 20 to 24, making 25. A null list is ignored, and
         * notifyDataSetChanged rebinds every row.
         */
        public void appendOrders(List<OrderListResult.DataBean.ListBean> newData) {
            if (newData != null) {
                int position = orders.size();
                orders.addAll(position, newData);
                notifyDataSetChanged();
            }
        }

        public ViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_status_wait_payment_item, parent, false);
            return new ViewHolder(view);
        }

        public void bindOrderViewHolder(OrderAdapter.ViewHolder holder, int position) {
            // Declared final so the pay button's listener can capture this order.
            final OrderListResult.DataBean.ListBean order = orders.get(position);

            holder.shopName.setText(order.getSaleName());

            // Status arrives as a string code. Each listed code maps to a label, e.g. "20" gives
            // 待付款. Any other code leaves status empty, which blanks the text view.
            String status = "";
            switch (order.getStatus()) {
                case "10":
                    status = "待付预售首付款";
                    break;
                case "5":
                    status = "待付预售余款";
                    break;
                case "1":
                    status = "审核中";
                    break;
                case "20":
                    status = "待付款";
                    break;
                case "30":
                    status = "待发货";
                    break;
                case "31":
                    status = "备货中";
                    break;
                case "40":
                    status = "配送";
                    break;
                case "100":
                    status = "已完成";
                    break;
                case "-1":
                    status = "已取消";
                    break;
                case "-2":
                    status = "已拒绝";
                    break;
                case "-4":
                    status = "退款订单";
                    break;
            }

            holder.statusText.setText(status);

            // Shows the amount exactly as returned, after the total label and yuan sign.
            holder.priceText.setText("合计：￥" + order.getAmount());

            // A fresh nested adapter on every bind makes sure a recycled row never shows the
            // previous order's items.
            holder.productList.setAdapter(new OrderProductAdapter(order.getItem()));

            // Each bind sets a new listener, replacing the one for whatever order the row showed
            // before.
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadingDialog.show(getActivity());
                    // Sends the order id and a fixed second argument "3"; the response is handled
                    // on the main thread.
                    Subscription subscription = ApiClient.create(ApiUrls.PayInfoApi.class, UserSession.GETINSTANCE.getSession()).getPayInfo(order.getId(), "3")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onNext(Object o) {
                                    handlePayNumber((com.example.nagoya.bean.GetPayNumberResult) o);
                                }

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    // On failure only the dialog is closed; no message is shown
                                    // and no screen opens.
                                    LoadingDialog.dismiss();
                                }

                                public void handlePayNumber(GetPayNumberResult payNumberResult) {
                                    LoadingDialog.dismiss();

                                    // Success needs the code string "200". On success this builds
                                    // a DataBean holding only the pay amount, the pay number and a
                                    // one-element order list with the returned order id.
                                    if ("200".equals(payNumberResult.getResult().getCode()))
                                        //收钱去哟。。。
                                    {
                                        SaveOrderResult.DataBean data = new SaveOrderResult.DataBean();
                                        data.setAmount(payNumberResult.getData().getPayAmount());
                                        data.setPayNumberid(payNumberResult.getData().getPayNumber());
                                        SaveOrderResult.DataBean.OrdersBean ordersBean = new SaveOrderResult.DataBean.OrdersBean();
                                        ordersBean.setId(payNumberResult.getData().getOrderId());
                                        List<SaveOrderResult.DataBean.OrdersBean> ordersBeen = new ArrayList<>();
                                        ordersBeen.add(ordersBean);
                                        data.setOrders(ordersBeen);
                                        // The pay mode picks the destination. "1" passes the whole
                                        // data to OnlinePaymentActivity.createIntent. "2" and "3"
                                        // both open BankAndPostOfficePayActivtiy with the same
                                        // extras and differ only in the integer payMode. Any other
                                        // mode opens nothing, and the dialog is already closed.
                                        switch (order.getPayMode()) {
                                            case "1": {
                                                Intent intent = OnlinePaymentActivity.createIntent(getActivity(), data);
                                                startActivity(intent);
                                            }
                                            break;

                                            case "2": {
                                                Intent intent = new Intent(getActivity(), BankAndPostOfficePayActivtiy.class);

                                                intent.putExtra("payNumber", data.getPayNumberid());
                                                intent.putExtra("num_price", data.getAmount());
                                                // get(0) reads the single order added to the list
                                                // above.
                                                intent.putExtra("order_id", data.getOrders().get(0).getId());
                                                intent.putExtra("payMode", 2);

                                                startActivity(intent);
                                            }
                                            break;

                                            case "3": {
                                                Intent intent = new Intent(getActivity(), BankAndPostOfficePayActivtiy.class);

                                                intent.putExtra("payNumber", data.getPayNumberid());
                                                intent.putExtra("num_price", data.getAmount());
                                                intent.putExtra("order_id", data.getOrders().get(0).getId());
                                                intent.putExtra("payMode", 3);
                                                startActivity(intent);
                                            }
                                            break;
                                        }

                                    } else {
                                        ToastUtils.show(getActivity(), payNumberResult.getResult().getMessage());
                                    }
                                }
                            });
                    subscriptions.add(subscription);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the list given at construction plus anything appended to it.
            return orders.size();
        }

        /**
         * Looks up the row's views once per holder. The nested list's layout manager is also set
         * here once, so binding only swaps its adapter.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView shopName;
            private TextView statusText;
            private RecyclerView productList;
            private TextView payButton;
            private TextView priceText;

            public ViewHolder(View itemView) {
                super(itemView);
                shopName = (TextView) itemView.findViewById(R.id.shop_name_text_view);
                statusText = (TextView) itemView.findViewById(R.id.status_info_text_view);
                productList = (RecyclerView) itemView.findViewById(R.id.recycler_view);
                productList.setLayoutManager(new HPLinearLayoutManager(getActivity()));
                payButton = (TextView) itemView.findViewById(R.id.promptly_pay_text_view);
                priceText = (TextView) itemView.findViewById(R.id.price_text_view);
            }
        }
    }

    /**
     * Lists the products of a single order, each with a name and an image.
     */
    class OrderProductAdapter extends RecyclerView.Adapter<OrderProductAdapter.ViewHolder> {
        private List<OrderListResult.DataBean.ListBean.ItemBean> items;

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public OrderProductAdapter(List<OrderListResult.DataBean.ListBean.ItemBean> items) {
            this.items = items;
        }

        public void bindItemViewHolder(ViewHolder holder, int position) {
            OrderListResult.DataBean.ListBean.ItemBean item = items.get(position);
            holder.productName.setText(item.getItemName());

            // The image URL is a fixed base address followed by the item's img path; dontAnimate
            // shows the image without Glide's transition.
            Glide.with(getActivity())
                    .load("https://img.shop.example/" + item.getImg())
                    .dontAnimate()
                    .into(holder.productImage);
        }

        public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.include_order_status_recycler_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView productImage;
            private TextView productName;

            public ViewHolder(View itemView) {
                super(itemView);
                productImage = (ImageView) itemView.findViewById(R.id.product_image_view);
                productName = (TextView) itemView.findViewById(R.id.product_name_text_view);
            }
        }
    }
}
