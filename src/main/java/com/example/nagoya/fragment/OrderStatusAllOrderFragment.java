/*
 * Shows a paged list of the signed-in user's orders for one status filter and lets the user act on
 * each order according to its status. loadOrders fetches page 1 and installs a new
 * OrderStatusAdapter over the result. loadMoreOrders appends later pages as the user scrolls, and
 * onActivityResult reloads page 1 when a started screen returns. OrderStatusAdapter turns each
 * order's numeric status into a view type, picks a row layout and holder for it, and wires buttons
 * that cancel, pay, refund, confirm receipt or comment; successful cancel, refund and receipt
 * calls drop the row locally. OrderProductAdapter fills the nested product list of each row with
 * names and thumbnails, and every request subscription is added to the inherited subscriptions
 * collection.
 */
package com.example.nagoya.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.activity.AddCommentActivity;
import com.example.nagoya.activity.BankAndPostOfficePayActivtiy;
import com.example.nagoya.activity.LocalShopDetailInfoActivity;
import com.example.nagoya.activity.OnlinePaymentActivity;
import com.example.nagoya.activity.OrderDetailsActivity;
import com.example.nagoya.activity.ProductCommentActivity;
import com.example.nagoya.activity.ShopDetailInfoActivity;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.bean.CommonResult;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves one status filter, fixed at creation through newInstance; pageNumber, orders
 * and adapter are mutated by both loading methods and by the adapter's action callbacks on the
 * main thread.
 */
public class OrderStatusAllOrderFragment extends BaseFragment {
    /**
     * Bundle key shared by newInstance, which writes the filter, and onCreate, which reads it
     * back.
     */
    private static final String KEY_ORDER_STATUS = "orderStatus";
    private TextView emptyTextView;
    private XRecyclerView recyclerView;
    private OrderStatusAdapter adapter;
    /**
     * 1-based page index sent with every list request; loadOrders resets it to 1, onLoadMore
     * advances it, and a failed load-more steps it back.
     */
    private int pageNumber = 1;
    /**
     * Same list object that the adapter holds, so appends from addOrders and removals done in the
     * adapter's callbacks are visible through this field too.
     */
    private List<OrderListResult.DataBean.ListBean> orders;
    /**
     * Status filter passed as the last argument of every getOrderList call; read once in onCreate
     * and not changed afterwards.
     */
    private int orderStatus;

    /**
     * Factory that stores the filter in the fragment arguments rather than a constructor
     * parameter, so the value is available again when Android recreates the fragment and runs
     * onCreate.
     */
    public static OrderStatusAllOrderFragment newInstance(int orderStatus) {

        Bundle args = new Bundle();
        args.putInt(KEY_ORDER_STATUS, orderStatus);
        OrderStatusAllOrderFragment fragment = new OrderStatusAllOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Expects the fragment to have been built by newInstance; getArguments returns null for a
        // plainly constructed fragment, and getInt yields 0 when the key is absent.
        orderStatus = args.getInt(KEY_ORDER_STATUS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_order_status_all_order, container, false);
        emptyTextView = (TextView) view.findViewById(R.id.empty_text_view);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recycler_view);
        // The progress styles live in string resources as numbers and are parsed here, so a
        // non-numeric resource value throws NumberFormatException while the view is being created.
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        // Registers emptyTextView as the view the XRecyclerView shows instead of rows when the
        // adapter has no items.
        recyclerView.setEmptyView(emptyTextView);
        recyclerView.setLayoutManager(new HPLinearLayoutManager(getActivity()));
        // Pull-to-refresh is off, so onRefresh below is never triggered by a gesture; page 1 is
        // reloaded only by onCreateView and onActivityResult.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        // Scroll-to-bottom callbacks from XRecyclerView drive paging through loadMoreOrders.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The page number is advanced before the request is sent and rolled back when the
                // request fails with an error or a code other than "200".
                pageNumber++;
                loadMoreOrders();
            }
        });
        // Runs on every view creation, which also resets paging to page 1 and replaces the adapter
        // once the response arrives.
        loadOrders();
        return view;
    }

    /**
     * Fetches page 1 for the current filter and rebuilds the list from scratch. Unlike
     * loadMoreOrders it blocks the screen with LoadingDialog, and on success it replaces both the
     * orders list and the adapter, so any pages appended earlier are dropped.
     */
    private void loadOrders() {
        // Blocking progress dialog; both onError and handleResult dismiss it, so each request path
        // closes it exactly once.
        LoadingDialog.show(getActivity());
        // Reset before the request so the next onLoadMore asks for page 2, whatever page the list
        // had reached.
        pageNumber = 1;
        // Builds the list service with the current session and sends the empty-string and zero
        // arguments unchanged with the page and status filter; work runs on the IO scheduler and
        // results come back on the main thread so handleResult can touch views.
        Subscription subscription = ApiClient.create(ApiUrls.OrderListApi.class, UserSession.GETINSTANCE.getSession())
                .getOrderList("", pageNumber, "", 0, orderStatus)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((OrderListResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    public void handleResult(OrderListResult orderListResult) {
                        LoadingDialog.dismiss();
                        // The server code is compared as text; putting the literal first means a
                        // null code takes the else branch instead of throwing.
                        if ("200".equals(orderListResult.getResult().getCode())) {
                            // The fragment field and the new adapter share this list object, which
                            // is what lets later appends and removals stay in sync.
                            orders = orderListResult.getData().getList();
                            adapter = new OrderStatusAdapter(orders);
                            recyclerView.setAdapter(adapter);
                            // Clears a no-more flag set by an earlier empty page, so scrolling to
                            // the bottom can load page 2 again after a reload.
                            recyclerView.setNoMore(false);
                        } else {
                            // The server's own message is shown for any non-200 code, and the
                            // current list is left untouched.
                            ToastUtils.show(getActivity(), orderListResult.getResult().getMessage());
                        }
                    }
                });
        // Kept with the fragment's other subscriptions in the collection inherited from
        // BaseFragment.
        subscriptions.add(subscription);
    }

    /**
     * Requests the page that onLoadMore has already advanced to and appends it. There is no
     * blocking dialog here; the XRecyclerView footer shows progress, and each path calls
     * loadMoreComplete to stop it. It relies on the adapter created by a successful loadOrders.
     */
    private void loadMoreOrders() {
        Subscription subscription = ApiClient.create(ApiUrls.OrderListApi.class, UserSession.GETINSTANCE.getSession())
                .getOrderList("", pageNumber, "", 0, orderStatus)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((OrderListResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        pageNumber--;
                        recyclerView.loadMoreComplete();
                    }

                    public void handleResult(OrderListResult orderListResult) {
                        // The footer is stopped before the code is checked, so it also stops when
                        // the server replies with an error.
                        recyclerView.loadMoreComplete();
                        if ("200".equals(orderListResult.getResult().getCode())) {
                            // Local list that shadows the fragment field; it holds only the new
                            // page.
                            List<OrderListResult.DataBean.ListBean> orders = orderListResult.getData().getList();
                            // A successful but empty page is taken as the end of the data, and
                            // setNoMore(true) stops further onLoadMore calls until loadOrders
                            // clears it; pageNumber stays at the empty page's number.
                            if (orders.size() > 0) {
                                // Appends into the list shared with the fragment field and
                                // refreshes all rows.
                                adapter.addOrders(orders);
                            } else {
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            // A non-200 reply rolls the page back the same way a transport error
                            // does, so the same page is asked for again later.
                            pageNumber--;
                            ToastUtils.show(getActivity(), orderListResult.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadOrders();
    }

    /**
     * Adapter over the fragment's order list. getItemViewType condenses each order's status into a
     * small set of view types; onCreateViewHolder picks a layout and holder per type;
     * onBindViewHolder fills the common parts and wires the actions that belong to that holder
     * class. Action callbacks that succeed remove the bound position from the shared list.
     */
    class OrderStatusAdapter extends android.support.v7.widget.RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<OrderListResult.DataBean.ListBean> orders;

        /**
         * Keeps the caller's list by reference, not a copy, so changes made through the fragment's
         * orders field show up here.
         */
        public OrderStatusAdapter(List<OrderListResult.DataBean.ListBean> orders) {
            this.orders = orders;
        }

        /**
         * Appends a page at the end, since inserting at index size() is a plain append. A null
         * page is ignored, and notifyDataSetChanged rebinds every row, not only the new ones.
         */
        public void addOrders(List<OrderListResult.DataBean.ListBean> orders) {
            if (orders != null) {
                this.orders.addAll(this.orders.size(), orders);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemViewType(int position) {
            int status = Integer.parseInt(orders.get(position).getStatus());
            int viewType;
            // The ranges are checked from low to high, and each status falls into at most one of
            // them; statuses between the ranges, such as 0, 24 to 29, 32 to 39 and above 100, drop
            // through to the final else.
            if (1 <= status && status <= 9) {
                viewType = 1;
            } else if (10 <= status && status <= 23) {
                viewType = 201;
            } else if (status == 30 || status == 31) {
                viewType = 30;
            } else if (40 <= status && status <= 99) {
                viewType = 40;
            } else if (status == 100) {
                // Completed orders are split by comment status: 0 and any unrecognised value share
                // type 100, which gets the comment button; 1 gives 101, which gets the add-comment
                // button; and 2 gives 102, which is shown in the common row with no action.
                switch (orders.get(position).getCommentStatus()) {
                    case 0:
                        viewType = 100;//未评论
                        break;
                    case 1:
                        viewType = 101;
                        break;
                    case 2:
                        viewType = 102;
                        break;
                    default:
                        viewType = 100;
                        break;
                }
            } else {
                // The order of these checks matters: -99, -4, -2/-3 and -5 are matched before the
                // generic negative test, so only the remaining negatives, for example -1 or -6,
                // become -1. A non-negative status that missed every range gets -1000.
                if (status == -99) {
                    viewType = -99;//超时关闭
                } else if (status == -4) {
                    viewType = -4;//已申请退款
                } else if (status == -2 || status == -3) {
                    viewType = -2;//已拒绝
                } else if (status == -5) {
                    viewType = -5;//线下已退款
                } else if (status < 0) {
                    viewType = -1;//已取消
                } else {
                    viewType = -1000;
                }
            }
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            switch (viewType) {
                // The cases -1, 1, -2, -5, -4, -99 and 102 differ only in the label chosen later;
                // they build the same common row.
                case -1:
                    viewHolder = new CommonViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.include_order_status_item, parent, false));
                    break;
                case 1:
                    viewHolder = new CommonViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.include_order_status_item, parent, false));
                    break;
                case 201:
                    viewHolder = new WaitPaymentViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_status_wait_payment_item, parent, false));
                    break;
                case 30:
                    viewHolder = new WaitDeliverViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_status_wait_deliver_item, parent, false));
                    break;
                case 40:
                    viewHolder = new WaitReceiverViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_status_wait_receiver_item, parent, false));
                    break;
                case -2:
                    viewHolder = new CommonViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.include_order_status_item, parent, false));
                    break;
                case -5:
                    viewHolder = new CommonViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.include_order_status_item, parent, false));
                    break;
                case -4:
                    viewHolder = new CommonViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.include_order_status_item, parent, false));
                    break;
                case 100:
                    viewHolder = new WaitCommentHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_status_wait_comment_item, parent, false));
                    break;
                case -99:
                    viewHolder = new CommonViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.include_order_status_item, parent, false));
                    break;
                case 102:
                    viewHolder = new CommonViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.include_order_status_item, parent, false));
                    break;
                case 101:
                    viewHolder = new AddCommentHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_status_add_comment_item, parent, false));
                    break;
                // Reached by -1000 and by any type not listed above.
                default:
                    viewHolder = new CommonViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.include_order_status_item, parent, false));
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final android.support.v7.widget.RecyclerView.ViewHolder holder, final int position) {
            // order and position are captured as finals by the listeners below, so a click acts on
            // the order and index that were bound here.
            final OrderListResult.DataBean.ListBean order = orders.get(position);
            // A tap anywhere on the row opens the order details, passing the order id and the view
            // type computed at click time rather than the raw status.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = OrderDetailsActivity.createIntent(getActivity(), order.getId(), getItemViewType(position));
                    startActivity(intent);
                }
            });
            // View type 201, statuses 10 to 23: the row has pay and cancel buttons.
            if (holder instanceof WaitPaymentViewHolder) {
                final WaitPaymentViewHolder viewHolder = (WaitPaymentViewHolder) holder;
                viewHolder.shopName.setText(order.getSaleName());
                viewHolder.shopName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sale type 1 opens ShopDetailInfoActivity and 2 opens
                        // LocalShopDetailInfoActivity, each with the seller converted to a string
                        // by concatenation; any other sale type makes the tap do nothing.
                        switch (order.getSaleType()) {
                            case 1:
                                Intent detailIntent = ShopDetailInfoActivity.createIntent(getActivity(), order.getSeller() + "");
                                startActivity(detailIntent);
                                break;
                            case 2:
                                Intent localIntent = LocalShopDetailInfoActivity.newIntent(getActivity(), order.getSeller() + "");
                                startActivity(localIntent);
                                break;
                        }
                    }
                });
                // The label is fixed because every order reaching this holder has a status from 10
                // to 23.
                viewHolder.statusInfo.setText("待付款");
                // The "#0.00" pattern always prints two decimals and at least one integer digit: 5
                // becomes "5.00", 0.5 becomes "0.50" and 12.3 becomes "12.30"; the result is put
                // after the total prefix.
                DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                String moneyInfo = decimalFormat.format(order.getAmount());
                viewHolder.price.setText("合计：￥" + moneyInfo);
                // A fresh nested adapter is built on each bind from the order's item list, so a
                // recycled row never shows another order's products.
                OrderProductAdapter productAdapter = new OrderProductAdapter(order.getItem());
                viewHolder.productList.setAdapter(productAdapter);
                // The nested list receives its own touches, so this listener opens the details on
                // any ACTION_UP, including the end of a scroll inside it. Returning false leaves
                // the gesture to the nested list as well.
                viewHolder.productList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                Intent intent = OrderDetailsActivity.createIntent(getActivity(), order.getId(), getItemViewType(position));
                                startActivity(intent);
                                break;
                        }
                        return false;
                    }
                });
                // Cancelling asks for confirmation first; the negative button has no listener and
                // only closes the dialog.
                viewHolder.cancelOrderText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getActivity()).setCancelable(true).setMessage("确定要取消订单？")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The request starts only after the positive button is
                                        // pressed, with a blocking dialog that both result paths
                                        // dismiss.
                                        LoadingDialog.show(getActivity());
                                        // Calls the order removal service with this order's id
                                        // under the current session, on the IO scheduler, with
                                        // results on the main thread.
                                        Subscription subscription = ApiClient.create(ApiUrls.OrderRemoveApi.class, UserSession.GETINSTANCE.getSession())
                                                .removeOrder(order.getId())
                                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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

                                                    public void handleResult(CommonResult commonResult) {
                                                        LoadingDialog.dismiss();
                                                        // On success the row at the captured position is
                                                        // removed from the shared list and all rows are
                                                        // rebound; the server message is shown whether or
                                                        // not the call succeeded.
                                                        if ("200".equals(commonResult.getResult().getCode())) {
                                                            orders.remove(position);
                                                            notifyDataSetChanged();
                                                        }
                                                        ToastUtils.show(getActivity(), commonResult.getResult().getMessage());
                                                    }
                                                });
                                        subscriptions.add(subscription);
                                        // The confirmation closes as soon as the request is sent,
                                        // without waiting for the reply.
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                });
                // Paying first fetches payment details for this order, sending the order id and
                // the fixed "3" argument, then opens the screen that matches the order's pay mode.
                viewHolder.promptlyPayText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadingDialog.show(getActivity());
                        Subscription subscription = ApiClient.create(ApiUrls.PayInfoApi.class, UserSession.GETINSTANCE.getSession())
                                .getPayInfo(order.getId(), "3")
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber() {
                                    @Override
                                    public void onNext(Object o) {
                                        handleResult((GetPayNumberResult) o);
                                    }

                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        LoadingDialog.dismiss();
                                    }

                                    public void handleResult(GetPayNumberResult getPayNumberResult) {
                                        LoadingDialog.dismiss();
                                        if ("200".equals(getPayNumberResult.getResult().getCode())) {
                                            // Repackages the reply into a SaveOrderResult.DataBean
                                            // holding the amount, the pay number and a one-element
                                            // order list with the order id, which is the form
                                            // OnlinePaymentActivity.createIntent accepts.
                                            SaveOrderResult.DataBean dataBean = new SaveOrderResult.DataBean();
                                            GetPayNumberResult.DataBean data = getPayNumberResult.getData();
                                            dataBean.setAmount(data.getPayAmount());
                                            dataBean.setPayNumberid(data.getPayNumber());
                                            SaveOrderResult.DataBean.OrdersBean ordersBean = new SaveOrderResult.DataBean.OrdersBean();
                                            ordersBean.setId(data.getOrderId());
                                            List<SaveOrderResult.DataBean.OrdersBean> ordersBeanList = new ArrayList<>();
                                            ordersBeanList.add(ordersBean);
                                            dataBean.setOrders(ordersBeanList);

                                            // Pay mode "1" goes to online payment. "2" and "3"
                                            // both open BankAndPostOfficePayActivtiy with the same
                                            // extras and differ only in the payMode integer. Any
                                            // other mode opens nothing after the dialog closes.
                                            switch (order.getPayMode()) {
                                                case "1":
                                                    Intent onlineIntent = OnlinePaymentActivity.createIntent(getActivity(), dataBean);
                                                    startActivity(onlineIntent);
                                                    break;
                                                case "2":
                                                    Intent bankIntent = new Intent(getActivity(), BankAndPostOfficePayActivtiy.class);
                                                    bankIntent.putExtra("payNumber", dataBean.getPayNumberid());
                                                    bankIntent.putExtra("num_price", dataBean.getAmount());
                                                    // get(0) is safe here because the list was built
                                                    // just above with exactly one entry.
                                                    bankIntent.putExtra("order_id", dataBean.getOrders().get(0).getId());
                                                    bankIntent.putExtra("payMode", 2);
                                                    startActivity(bankIntent);
                                                    break;
                                                case "3":
                                                    Intent expressIntent = new Intent(getActivity(), BankAndPostOfficePayActivtiy.class);
                                                    expressIntent.putExtra("payNumber", dataBean.getPayNumberid());
                                                    expressIntent.putExtra("num_price", dataBean.getAmount());
                                                    expressIntent.putExtra("order_id", dataBean.getOrders().get(0).getId());
                                                    expressIntent.putExtra("payMode", 3);
                                                    startActivity(expressIntent);
                                                    break;
                                            }
                                        } else {
                                            ToastUtils.show(getActivity(), getPayNumberResult.getResult().getMessage());
                                        }
                                    }
                                });
                        subscriptions.add(subscription);
                    }
                });
            } else if (holder instanceof WaitDeliverViewHolder) {
                final WaitDeliverViewHolder viewHolder = (WaitDeliverViewHolder) holder;
                viewHolder.shopName.setText(order.getSaleName());
                viewHolder.shopName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (order.getSaleType()) {
                            case 1:
                                Intent detailIntent = ShopDetailInfoActivity.createIntent(getActivity(), order.getSeller() + "");
                                startActivity(detailIntent);
                                break;
                            case 2:
                                Intent localIntent = LocalShopDetailInfoActivity.newIntent(getActivity(), order.getSeller() + "");
                                startActivity(localIntent);
                                break;
                        }
                    }
                });
                // The status is parsed again because two statuses share this holder and need
                // different labels; since getItemViewType sends only 30 and 31 here, the empty
                // default label is not reached.
                int orderStatus = Integer.parseInt(order.getStatus());
                String status = "";
                switch (orderStatus) {
                    case 30:
                        status = "待发货";
                        break;
                    case 31:
                        status = "备货中";
                        break;
                }
                viewHolder.statusInfo.setText(status);
                DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                String moneyInfo = decimalFormat.format(order.getAmount());
                viewHolder.price.setText("合计：￥" + moneyInfo);
                OrderProductAdapter productAdapter = new OrderProductAdapter(order.getItem());
                viewHolder.productList.setAdapter(productAdapter);
                viewHolder.productList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                Intent intent = OrderDetailsActivity.createIntent(getActivity(), order.getId(), getItemViewType(position));
                                startActivity(intent);
                                break;
                        }
                        return false;
                    }
                });
                // This confirm button asks for refund confirmation and calls refundOrder; on
                // success the row leaves the list, following the same remove-and-toast pattern as
                // cancellation.
                viewHolder.confirmText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getActivity()).setCancelable(true).setMessage("确定退款？")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LoadingDialog.show(getActivity());
                                        Subscription subscription = ApiClient.create(ApiUrls.OrderRefundApi.class, UserSession.GETINSTANCE.getSession())
                                                .refundOrder(order.getId())
                                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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

                                                    public void handleResult(CommonResult commonResult) {
                                                        LoadingDialog.dismiss();
                                                        if ("200".equals(commonResult.getResult().getCode())) {
                                                            orders.remove(position);
                                                            notifyDataSetChanged();
                                                        }
                                                        ToastUtils.show(getActivity(), commonResult.getResult().getMessage());
                                                    }
                                                });
                                        subscriptions.add(subscription);
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                });
            } else if (holder instanceof WaitReceiverViewHolder) {
                final WaitReceiverViewHolder viewHolder = (WaitReceiverViewHolder) holder;
                viewHolder.shopName.setText(order.getSaleName());
                viewHolder.shopName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (order.getSaleType()) {
                            case 1:
                                Intent detailIntent = ShopDetailInfoActivity.createIntent(getActivity(), order.getSeller() + "");
                                startActivity(detailIntent);
                                break;
                            case 2:
                                Intent localIntent = LocalShopDetailInfoActivity.newIntent(getActivity(), order.getSeller() + "");
                                startActivity(localIntent);
                                break;
                        }
                    }
                });
                viewHolder.statusInfo.setText("待收货");
                DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                String moneyInfo = decimalFormat.format(order.getAmount());
                viewHolder.price.setText("合计：￥" + moneyInfo);
                OrderProductAdapter productAdapter = new OrderProductAdapter(order.getItem());
                viewHolder.productList.setAdapter(productAdapter);
                viewHolder.productList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                Intent intent = OrderDetailsActivity.createIntent(getActivity(), order.getId(), getItemViewType(position));
                                startActivity(intent);
                                break;
                        }
                        return false;
                    }
                });
                viewHolder.confirmText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getActivity()).setCancelable(true).setMessage("确定收货？")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LoadingDialog.show(getActivity());
                                        // Confirms receipt through signOrder with the order id; a
                                        // 200 reply removes the row at the captured position, and
                                        // the message is shown either way.
                                        Subscription subscription = ApiClient.create(ApiUrls.OrderSignApi.class, UserSession.GETINSTANCE.getSession())
                                                .signOrder(order.getId())
                                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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

                                                    public void handleResult(CommonResult commonResult) {
                                                        LoadingDialog.dismiss();
                                                        if ("200".equals(commonResult.getResult().getCode())) {
                                                            orders.remove(position);
                                                            notifyDataSetChanged();
                                                        }
                                                        ToastUtils.show(getActivity(), commonResult.getResult().getMessage());
                                                    }
                                                });
                                        subscriptions.add(subscription);
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                });
            } else if (holder instanceof RefundingViewHolder) {
                final RefundingViewHolder viewHolder = (RefundingViewHolder) holder;
                viewHolder.shopName.setText(order.getSaleName());
                viewHolder.shopName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (order.getSaleType()) {
                            case 1:
                                Intent detailIntent = ShopDetailInfoActivity.createIntent(getActivity(), order.getSeller() + "");
                                startActivity(detailIntent);
                                break;
                            case 2:
                                Intent localIntent = LocalShopDetailInfoActivity.newIntent(getActivity(), order.getSeller() + "");
                                startActivity(localIntent);
                                break;
                        }
                    }
                });
                viewHolder.statusInfo.setText("已退款");
                DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                String moneyInfo = decimalFormat.format(order.getAmount());
                viewHolder.price.setText("合计：￥" + moneyInfo);
                OrderProductAdapter productAdapter = new OrderProductAdapter(order.getItem());
                viewHolder.productList.setAdapter(productAdapter);
                viewHolder.productList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                Intent intent = OrderDetailsActivity.createIntent(getActivity(), order.getId(), getItemViewType(position));
                                startActivity(intent);
                                break;
                        }
                        return false;
                    }
                });
            } else if (holder instanceof WaitCommentHolder) {
                final WaitCommentHolder viewHolder = (WaitCommentHolder) holder;
                viewHolder.shopName.setText(order.getSaleName());
                viewHolder.shopName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (order.getSaleType()) {
                            case 1:
                                Intent detailIntent = ShopDetailInfoActivity.createIntent(getActivity(), order.getSeller() + "");
                                startActivity(detailIntent);
                                break;
                            case 2:
                                Intent localIntent = LocalShopDetailInfoActivity.newIntent(getActivity(), order.getSeller() + "");
                                startActivity(localIntent);
                                break;
                        }
                    }
                });
                viewHolder.statusInfo.setText("交易成功");
                DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                String moneyInfo = decimalFormat.format(order.getAmount());
                viewHolder.price.setText("合计：￥" + moneyInfo);
                OrderProductAdapter productAdapter = new OrderProductAdapter(order.getItem());
                viewHolder.productList.setAdapter(productAdapter);
                viewHolder.productList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                Intent intent = OrderDetailsActivity.createIntent(getActivity(), order.getId(), getItemViewType(position));
                                startActivity(intent);
                                break;
                        }
                        return false;
                    }
                });
                // Starts the comment screen for result with request code 1, passing the order id
                // and the row position; when it returns, onActivityResult reloads page 1, so the
                // row picks up its new comment status.
                viewHolder.commentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = ProductCommentActivity.createIntent(getActivity(), order.getId(), position);
                        startActivityForResult(intent, 1);
                    }
                });
            } else if (holder instanceof AddCommentHolder) {
                final AddCommentHolder viewHolder = (AddCommentHolder) holder;
                viewHolder.shopName.setText(order.getSaleName());
                viewHolder.shopName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (order.getSaleType()) {
                            case 1:
                                Intent detailIntent = ShopDetailInfoActivity.createIntent(getActivity(), order.getSeller() + "");
                                startActivity(detailIntent);
                                break;
                            case 2:
                                Intent localIntent = LocalShopDetailInfoActivity.newIntent(getActivity(), order.getSeller() + "");
                                startActivity(localIntent);
                                break;
                        }
                    }
                });
                viewHolder.statusInfo.setText("交易成功");
                DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                String moneyInfo = decimalFormat.format(order.getAmount());
                viewHolder.price.setText("合计：￥" + moneyInfo);
                OrderProductAdapter productAdapter = new OrderProductAdapter(order.getItem());
                viewHolder.productList.setAdapter(productAdapter);
                viewHolder.productList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                Intent intent = OrderDetailsActivity.createIntent(getActivity(), order.getId(), getItemViewType(position));
                                startActivity(intent);
                                break;
                        }
                        return false;
                    }
                });
                viewHolder.commentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Also started with request code 1, so returning from it triggers the same
                        // full reload through onActivityResult.
                        Intent intent = AddCommentActivity.createIntent(getActivity(), order.getId(), position);
                        startActivityForResult(intent, 1);
                    }
                });
            } else {
                final CommonViewHolder viewHolder = (CommonViewHolder) holder;
                viewHolder.shopName.setText(order.getSaleName());
                viewHolder.shopName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (order.getSaleType()) {
                            case 1:
                                Intent detailIntent = ShopDetailInfoActivity.createIntent(getActivity(), order.getSeller() + "");
                                startActivity(detailIntent);
                                break;
                            case 2:
                                Intent localIntent = LocalShopDetailInfoActivity.newIntent(getActivity(), order.getSeller() + "");
                                startActivity(localIntent);
                                break;
                        }
                    }
                });
                String status = "";
                // The label comes from the recomputed view type rather than the raw status: for
                // example status -3 maps to -2 and gets the rejected label. The catch-all -1000
                // matches no case and leaves the label empty.
                switch (getItemViewType(position)) {
                    case -1:
                        status = "已取消";
                        break;
                    case 1:
                        status = "审核中";
                        break;
                    case -2:
                        status = "已拒绝";
                        break;
                    case -5:
                        status = "线下已退款";
                        break;
                    case -4:
                        status = "已申请退款";
                        break;
                    case 102:
                        status = "交易成功";
                        break;
                    case -99:
                        status = "超时关闭";
                        break;
                    case 100:
                        status = "交易成功";
                        break;
                }
                viewHolder.statusInfo.setText(status);
                // Same two-decimal price formatting as the other branches, for example 7 becomes
                // "7.00".
                DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                String moneyInfo = decimalFormat.format(order.getAmount());
                viewHolder.price.setText("合计：￥" + moneyInfo);
                OrderProductAdapter productAdapter = new OrderProductAdapter(order.getItem());
                viewHolder.productList.setAdapter(productAdapter);
                viewHolder.productList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                Intent intent = OrderDetailsActivity.createIntent(getActivity(), order.getId(), getItemViewType(position));
                                startActivity(intent);
                                break;
                        }
                        return false;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        /**
         * Row holder for every status that has no action buttons. It looks up its views once, when
         * the holder is created, so binding only sets text and listeners.
         */
        public class CommonViewHolder extends RecyclerView.ViewHolder {
            private TextView shopName;
            private TextView statusInfo;
            private RecyclerView productList;
            private TextView price;
            private RelativeLayout goShopLayout;

            public CommonViewHolder(View itemView) {
                super(itemView);
                shopName = (TextView) itemView.findViewById(R.id.shop_name_text_view);
                statusInfo = (TextView) itemView.findViewById(R.id.status_info_text_view);
                productList = (RecyclerView) itemView.findViewById(R.id.recycler_view);
                // A RecyclerView cannot lay out its children without a layout manager, so the
                // nested product list gets one here, once per holder rather than on every bind.
                productList.setLayoutManager(new HPLinearLayoutManager(getActivity()));
                price = (TextView) itemView.findViewById(R.id.price_text_view);
                goShopLayout = (RelativeLayout) itemView.findViewById(R.id.go_shop_layout);
            }
        }

        /**
         * Holder for the payment row; besides the shared views it has the pay and cancel buttons
         * that onBindViewHolder wires up.
         */
        public class WaitPaymentViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout goShopLayout;
            private TextView shopName;
            private TextView statusInfo;
            private RecyclerView productList;
            private TextView price;
            private TextView promptlyPayText;
            private TextView cancelOrderText;

            public WaitPaymentViewHolder(View itemView) {
                super(itemView);
                goShopLayout = (RelativeLayout) itemView.findViewById(R.id.go_shop_layout);
                shopName = (TextView) itemView.findViewById(R.id.shop_name_text_view);
                statusInfo = (TextView) itemView.findViewById(R.id.status_info_text_view);
                productList = (RecyclerView) itemView.findViewById(R.id.recycler_view);
                // Each holder type sets up its own nested list the same way, because each comes
                // from a different layout.
                productList.setLayoutManager(new HPLinearLayoutManager(getActivity()));
                price = (TextView) itemView.findViewById(R.id.price_text_view);
                promptlyPayText = (TextView) itemView.findViewById(R.id.promptly_pay_text_view);
                cancelOrderText = (TextView) itemView.findViewById(R.id.cancel_order_text_view);
            }
        }

        /**
         * Holder for statuses 30 and 31; confirmText is wired to the refund request.
         */
        public class WaitDeliverViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout goShopLayout;
            private TextView shopName;
            private TextView statusInfo;
            private RecyclerView productList;
            private TextView price;
            private TextView confirmText;

            public WaitDeliverViewHolder(View itemView) {
                super(itemView);
                goShopLayout = (RelativeLayout) itemView.findViewById(R.id.go_shop_layout);
                shopName = (TextView) itemView.findViewById(R.id.shop_name_text_view);
                statusInfo = (TextView) itemView.findViewById(R.id.status_info_text_view);
                productList = (RecyclerView) itemView.findViewById(R.id.recycler_view);
                productList.setLayoutManager(new HPLinearLayoutManager(getActivity()));
                price = (TextView) itemView.findViewById(R.id.price_text_view);
                confirmText = (TextView) itemView.findViewById(R.id.confirm_text_view);
            }
        }

        /**
         * Holder for statuses 40 to 99; confirmText is wired to the receipt confirmation.
         */
        public class WaitReceiverViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout goShopLayout;
            private TextView shopName;
            private TextView statusInfo;
            private RecyclerView productList;
            private TextView price;
            private TextView confirmText;

            public WaitReceiverViewHolder(View itemView) {
                super(itemView);
                goShopLayout = (RelativeLayout) itemView.findViewById(R.id.go_shop_layout);
                shopName = (TextView) itemView.findViewById(R.id.shop_name_text_view);
                statusInfo = (TextView) itemView.findViewById(R.id.status_info_text_view);
                productList = (RecyclerView) itemView.findViewById(R.id.recycler_view);
                productList.setLayoutManager(new HPLinearLayoutManager(getActivity()));
                price = (TextView) itemView.findViewById(R.id.price_text_view);
                confirmText = (TextView) itemView.findViewById(R.id.confirm_text_view);
            }
        }

        /**
         * Holder whose bind branch shows only the shared row parts under a fixed refunded label.
         */
        public class RefundingViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout goShopLayout;
            private TextView shopName;
            private TextView statusInfo;
            private RecyclerView productList;
            private TextView price;

            public RefundingViewHolder(View itemView) {
                super(itemView);
                goShopLayout = (RelativeLayout) itemView.findViewById(R.id.go_shop_layout);
                shopName = (TextView) itemView.findViewById(R.id.shop_name_text_view);
                statusInfo = (TextView) itemView.findViewById(R.id.status_info_text_view);
                productList = (RecyclerView) itemView.findViewById(R.id.recycler_view);
                productList.setLayoutManager(new HPLinearLayoutManager(getActivity()));
                price = (TextView) itemView.findViewById(R.id.price_text_view);
            }
        }

        /**
         * Holder for completed orders awaiting a first comment; commentText opens
         * ProductCommentActivity.
         */
        public class WaitCommentHolder extends RecyclerView.ViewHolder {
            private RelativeLayout goShopLayout;
            private TextView shopName;
            private TextView statusInfo;
            private RecyclerView productList;
            private TextView price;
            private TextView commentText;

            public WaitCommentHolder(View itemView) {
                super(itemView);
                goShopLayout = (RelativeLayout) itemView.findViewById(R.id.go_shop_layout);
                shopName = (TextView) itemView.findViewById(R.id.shop_name_text_view);
                statusInfo = (TextView) itemView.findViewById(R.id.status_info_text_view);
                productList = (RecyclerView) itemView.findViewById(R.id.recycler_view);
                productList.setLayoutManager(new HPLinearLayoutManager(getActivity()));
                price = (TextView) itemView.findViewById(R.id.price_text_view);
                commentText = (TextView) itemView.findViewById(R.id.comment_text_view);
            }
        }

        /**
         * Holder for completed orders with comment status 1; commentText opens AddCommentActivity.
         */
        public class AddCommentHolder extends RecyclerView.ViewHolder {
            private RelativeLayout goShopLayout;
            private TextView shopName;
            private TextView statusInfo;
            private RecyclerView productList;
            private TextView price;
            private TextView commentText;

            public AddCommentHolder(View itemView) {
                super(itemView);
                goShopLayout = (RelativeLayout) itemView.findViewById(R.id.go_shop_layout);
                shopName = (TextView) itemView.findViewById(R.id.shop_name_text_view);
                statusInfo = (TextView) itemView.findViewById(R.id.status_info_text_view);
                productList = (RecyclerView) itemView.findViewById(R.id.recycler_view);
                productList.setLayoutManager(new HPLinearLayoutManager(getActivity()));
                price = (TextView) itemView.findViewById(R.id.price_text_view);
                commentText = (TextView) itemView.findViewById(R.id.comment_text_view);
            }
        }
    }

    /**
     * Adapter for the nested product list inside each order row: it shows each item's name and
     * loads a thumbnail built from the item's image name with Glide.
     */
    class OrderProductAdapter extends RecyclerView.Adapter<OrderProductAdapter.ViewHolder> {
        private List<OrderListResult.DataBean.ListBean.ItemBean> items;

        /**
         * Keeps the order's item list by reference; getItemCount calls size on it, so the list is
         * expected to be non-null.
         */
        public OrderProductAdapter(List<OrderListResult.DataBean.ListBean.ItemBean> items) {
            this.items = items;
        }

        @Override
        public OrderProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates one product row per item; there is only one view type, so viewType is not
            // consulted.
            return new OrderProductAdapter.ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.include_order_status_recycler_item, parent, false));
        }

        @Override
        public void onBindViewHolder(OrderProductAdapter.ViewHolder holder, int position) {
            // Items are read by position on each bind; nothing is cached between binds.
            OrderListResult.DataBean.ListBean.ItemBean itemBean = items.get(position);
            holder.productName.setText(itemBean.getItemName());
            // The image name from the server is appended to the fixed base address below.
            String imgString = itemBean.getImg();
            String imgUrl = "https://img.mall.example/";
            // TextUtils.isEmpty is true for both null and "", so either kind of missing name skips
            // the thumbnail rewrite.
            if (!TextUtils.isEmpty(imgString)) {
                // thumbnail variant: <name>.220x220.<extension>
                String[] temp = imgString.split("\\.");
                // The last part is the one after the last dot. For example "shoe.jpg" becomes
                // "shoe.jpg.220x220.jpg". A name with no dot uses the plain name.
                imgUrl += imgString + (temp.length > 1 ? ".220x220." + temp[temp.length - 1] : "");

            } else {
                // An empty name leaves the bare base address; for a null name, Java string
                // concatenation appends the text "null".
                imgUrl += imgString;
            }
            // Glide ties the request to the activity's lifecycle through with(getActivity()), and
            // dontAnimate shows the image without the default transition, which avoids flicker
            // when rows are rebound.
            Glide.with(getActivity()).load(imgUrl).dontAnimate().into(holder.productImage);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the product image and name views, looked up once when the holder is created.
         */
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
