/*
 * Loads one order by id from the server and fills a detail screen with its number, seller,
 * consignee, amounts, product list, delivery method, discounts and status. createIntent passes the
 * order id and a status code, and initParams reads them. initContent binds every view in
 * setupViews, and initData requests the order on an IO thread and hands it to bindOrder on the
 * main thread. The status label comes from the status code in the intent, not from the server
 * data. A loading dialog covers the request and is dismissed on both success and error.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.adapter.OrderDetailsProductAdapter;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.OrderDetailsResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;

import rx.schedulers.Schedulers;
import rx.Observer;
import rx.Subscription;

import java.text.DecimalFormat;

/**
 * 订单详情界面
 */
public class OrderDetailsActivity extends BaseActivity{

    private RecyclerView productRecyclerView;
    private TextView backTextView,orderNumberTextView,orderDateTextView,orderNumPriceTextView;
    private TextView serviceProviderNameTextView,serviceProviderAddressTextView, goPhoneTextView, orderMarkTextView;
    private LinearLayout logisticsCompanyLayout,logisticsIdLayout,logisticsTitleLayout,discountLayout,couponLayout;
    private TextView nameAndPhoneTextView, userAddressTextView, orderFreightTextView, payPriceTextView, logisticsCompanyTextView;
    private TextView logisticsIdTextView, couponTextView, statusTextView, labelTextView, integralTextView, discountTextView;
    private ImageView copyImageView, shouhuoImageView;
    /**
     * Status code passed by the caller; it picks the status label in bindOrder.
     */
    private int orderStatus;
    private String orderId;

    public static Intent createIntent(Context context,String orderId,int orderStatus){
        Intent intent = new Intent(context,OrderDetailsActivity.class);
        intent.putExtra("orderId",orderId);
        intent.putExtra("orderStatus",orderStatus);
        return intent;
    }

    @Override
    protected void initParams() {
        super.initParams();
        orderId = getIntent().getStringExtra("orderId");
        // Falls back to 0 when missing, which matches no case in the status switch and so leaves
        // the label empty.
        orderStatus = getIntent().getIntExtra("orderStatus",0);
    }
    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_details);
        setupViews();

    }
    @Override
    protected void initData() {
        super.initData();
        // Shown before the request and dismissed in onError or handleResult; onCompleted does not
        // touch it.
        LoadingDialog.show(this);
        // The API proxy is built with the current user session. Work runs on Schedulers.io and
        // callbacks arrive on the Android main thread, so onNext can update views directly.
        Subscription s = ApiClient.create(ApiUrls.OrderDetailsApi.class, UserSession.GETINSTANCE.getSession()).showOrderDetails(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderDetailsResult>(){

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only close the dialog; no message is shown, and the views keep
                        // their layout defaults.
                        LoadingDialog.dismiss();

                    }

                    @Override
                    public void onNext(OrderDetailsResult orderDetailsResult) {
                        handleResult(orderDetailsResult);
                    }

                    public void handleResult(OrderDetailsResult result){
                        LoadingDialog.dismiss();
                        // The code is a string, compared with the constant first, so a null code
                        // takes the else branch instead of throwing.
                        if ("200".equals(result.getResult().getCode())){
                            bindOrder(result);
                        }else {
                            ToastUtils.show(OrderDetailsActivity.this,result.getResult().getMessage());
                        }
                    }
                });
        // Added to the inherited subscriptions collection alongside the activity's other requests.
        subscriptions.add(s);
    }

    /**
     * Writes the order data into the views found in setupViews, so it must run after setupViews
     * has assigned them.
     */
    private void bindOrder(OrderDetailsResult result) {
        OrderDetailsResult.DataBean data = result.getData();
        orderNumberTextView.setText("" + data.getId());
        orderDateTextView.setText(data.getAddedTime());
        serviceProviderNameTextView.setText(data.getCompany().getName());
        serviceProviderAddressTextView.setText(data.getSellerFullRegion() + " " + data.getCompany().getAddress());
        orderMarkTextView.setText("" + data.getRemark());
        // Name and phone are separated by two full-width spaces.
        nameAndPhoneTextView.setText(data.getConsignee() + "　　" + data.getMob());
        userAddressTextView.setText("地址：" + data.getRegionName() + data.getAddress());
        // All money values use #0.00, e.g. an amount of 12.5 shows as "￥ 12.50"; the freight line
        // below adds a "+" prefix.
        orderNumPriceTextView.setText("￥ " + new DecimalFormat("#0.00").format(data.getAmount()));
        orderFreightTextView.setText("+￥ " + new DecimalFormat("#0.00").format(data.getFeeAmount()));
        payPriceTextView.setText("实付：￥ " + new DecimalFormat("#0.00").format(data.getRetailPayAmount()));
        integralTextView.setText(data.getGetPoints() + "分");
        // The product list gets its adapter only here, once data has arrived.
        productRecyclerView.setAdapter(new OrderDetailsProductAdapter(this , data.getItem()));

        //自提和发货
        int logisticsId = data.getLogisticsId();
        // Three cases: a positive id is a carrier shipment showing name and tracking number; -1 is
        // self-pickup, which relabels the row and hides the tracking number; any other value (0 or
        // below -1) hides the whole logistics section.
        if (logisticsId > 0){
            logisticsCompanyTextView.setText(data.getLogisticsName());
            logisticsIdTextView.setText(""+data.getLogisticsNo());
        }else if (logisticsId == -1){
            logisticsCompanyTextView.setText("自提");
            labelTextView.setText("收货方式");
            logisticsIdLayout.setVisibility(View.GONE);
        }else {
            logisticsTitleLayout.setVisibility(View.GONE);
            logisticsCompanyLayout.setVisibility(View.GONE);
            logisticsIdLayout.setVisibility(View.GONE);
        }

        //优惠
        double dis = data.getDiscount();
        // Exact comparison: only a discount of exactly 0.0 hides the row, and any other value,
        // negative included, is shown after "-￥".
        if (dis == 0d){
            discountLayout.setVisibility(View.GONE);
        }else {
            discountTextView.setText("-￥" + new DecimalFormat("#0.00").format(dis));
        }
        //优惠券
        double couN = data.getCouponDiscount();
        // Same rule as the discount row, applied to the coupon amount.
        if (couN == 0d){
            couponLayout.setVisibility(View.GONE);
        }else {
            couponTextView.setText("-￥"+new DecimalFormat("#0.00").format(couN));
        }

        //订单状态
        String status_ = "";
        // Maps the caller's status code to a label. Several codes share one label (100, 101 and
        // 102; -2 and -3), and any unlisted code leaves the label empty.
        switch (orderStatus){
            case 101:
            case 102:
            case 100:
                status_ = "交易成功";
                break;
            case 201:
                status_ = "等待买家付款";
                break;
            case 30:
                status_ = "买家已付款";
                break;
            case 40:
                status_ = "卖家已发货";
                break;
            case -1:
                status_ = "已取消";
                break;
            case -3:
            case -2:
                status_ = "已拒绝";
                break;
            case 1:
                status_ = "审核中";
                break;
            case -30:
                status_ = "已退款";
                break;
            case -99:
                status_ = "超时关闭";
                break;
            case -4:
                status_ = "已申请退款";
                break;
            case -20:
                status_ = "退款中";
                break;
            case -5:
                status_ = "线下已退款";
                break;
        }
        statusTextView.setText(status_);
    }

    /**
     * Looks up every view that bindOrder writes and gives the product list its layout manager; the
     * product adapter is set later in bindOrder.
     */
    private void setupViews() {
        backTextView = findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        statusTextView = findViewById(R.id.status_text_view);
        orderNumberTextView = findViewById(R.id.order_number_text_view);
        copyImageView = findViewById(R.id.copy_image_view);
        orderDateTextView = findViewById(R.id.order_date_text_view);
        serviceProviderNameTextView = findViewById(R.id.service_provider_name_text_view);
        serviceProviderAddressTextView = findViewById(R.id.service_provider_address_text_view);
        orderMarkTextView = findViewById(R.id.order_mark_text_view);
        shouhuoImageView = findViewById(R.id.shouhuo_image_view);
        nameAndPhoneTextView = findViewById(R.id.name_and_phone_text_view);
        userAddressTextView = findViewById(R.id.user_address_text_view);
        orderNumPriceTextView = findViewById(R.id.order_num_price_text_view);
        orderFreightTextView = findViewById(R.id.order_freight_text_view);
        payPriceTextView = findViewById(R.id.pay_price_text_view);
        integralTextView = findViewById(R.id.integral_text_view);
        productRecyclerView =findViewById(R.id.product_recycler_view);
        productRecyclerView.setLayoutManager(new HPLinearLayoutManager(this));

        //物流信息
        logisticsTitleLayout = findViewById(R.id.logistics_title_layout);
        logisticsCompanyLayout = findViewById(R.id.logistics_company_layout);
        logisticsCompanyTextView = findViewById(R.id.logistics_company_text_view);
        logisticsIdLayout = findViewById(R.id.logistics_id_layout);
        logisticsIdTextView = findViewById(R.id.logistics_id_text_view);
        //优惠金额
        discountLayout = findViewById(R.id.discount_layout);
        discountTextView = findViewById(R.id.discount_text_view);
        //优惠券
        couponLayout = findViewById(R.id.coupon_layout);
        couponTextView = findViewById(R.id.coupon_text_view);
        //收货或自提的标签
        labelTextView = findViewById(R.id.label_text_view);
        goPhoneTextView = findViewById(R.id.go_phone_text_view);
    }
}
