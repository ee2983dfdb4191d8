/*
 * Pays for a saved order through either the WeChat SDK or the UnionPay plug-in. The order bean and
 * an optional type come in through the intent, and initWindow shows the amount and decides whether
 * the UnionPay option appears. Each option first asks the server for payment parameters, a prepay
 * record or a transaction number, then hands them to the matching SDK. The WeChat path closes the
 * screen right after sending. The UnionPay path returns through onActivityResult, which turns the
 * plug-in's result string into a message and opens the result screen.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.CartNotifyRxBean;
import com.example.nagoya.bean.GetTnResult;
import com.example.nagoya.bean.SaveOrderResult;
import com.example.nagoya.bean.WeChatPayResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.RxBus;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscription;

import java.text.DecimalFormat;

public class OnlinePaymentActivity extends BaseActivity {
    /**
     * Without the type extra, initView falls back to -1, which keeps the UnionPay option visible.
     */
    public static Intent createIntent(Context context, SaveOrderResult.DataBean data) {
        Intent intent = new Intent(context, OnlinePaymentActivity.class);
        intent.putExtra("data", data);
        return intent;
    }

    public static Intent createIntent(Context context, SaveOrderResult.DataBean data,int type) {
        Intent intent = new Intent(context, OnlinePaymentActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        // A non-null order bean is required here, because initWindow formats its amount as soon as
        // the layout is set.
        if (intent != null) {
            payOrder = (SaveOrderResult.DataBean) intent.getSerializableExtra("data");
            payType= intent.getIntExtra("type",-1);
        }
    }


    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_online_payment);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        initWindow();
    }

    @Override
    protected void markInitialized() {
        // Only the base behaviour runs. No request is made when the screen opens; each payment
        // request starts from a tap.
        super.markInitialized();
    }

    private TextView backButton, pageTitleView, priceView;
    private RelativeLayout chatLayout,unionPayLayout;
    private ImageView chatImageView, payImageView;
    private  SaveOrderResult.DataBean payOrder;
    private  int payType=-1;

    private void initWindow() {
        backButton = (TextView) findViewById(R.id.back_text_view);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        pageTitleView = (TextView) findViewById(R.id.page_title_text_view);
        priceView = (TextView) findViewById(R.id.price_text_view);
        // The pattern gives at least one integer digit and exactly two decimals, followed by the
        // yuan sign. For example, 12.5 becomes "12.50元" and 0.3 becomes "0.30元".
        priceView.setText(new DecimalFormat("#0.00").format(payOrder.getAmount())+"元");
        chatImageView = (ImageView) findViewById(R.id.chat_image_view);
        payImageView = (ImageView) findViewById(R.id.pay_image_view);
        chatLayout = (RelativeLayout) findViewById(R.id.chat_relative_layout);
        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payByWeChat();
            }
        });
        unionPayLayout= (RelativeLayout) findViewById(R.id.unionpay_relative_layout);
        //银联支付
        unionPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payByUnionPay();
            }
        });
        // Type 1 offers only WeChat. Any other value, including the -1 default, shows both
        // options.
        if (payType==1){
            unionPayLayout.setVisibility(View.GONE);
        }else{
            unionPayLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CartNotifyRxBean cartRxBean = new CartNotifyRxBean();
        cartRxBean.setInitData(true);
        RxBus.getInstance().post(cartRxBean);
    }

    //微信支付
    private void payByWeChat() {
        LoadingDialog.show(this);
        // This asks for WeChat prepay parameters for the order's pay number. Code "200" passes
        // them to startWeChatPay, any other code shows the server message, and an error only
        // closes the dialog.
        Subscription subscription = ApiClient.create(ApiUrls.WeChatPayApi.class, UserSession.GETINSTANCE.getSession())
                .payWeChat(payOrder.getPayNumberid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WeChatPayResult>() {
                    @Override
                    public void onNext(WeChatPayResult result) {
                        handleResult(result);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    public void handleResult(WeChatPayResult result) {
                        LoadingDialog.dismiss();
                        if ("200".equals(result.getResult().getCode())) {
                            startWeChatPay(result.getData());
                        } else {
                            ToastUtils.show(OnlinePaymentActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Created in initContent, once the activity has its context, with the activity itself as the
     * context. It is registered there and again before each send.
     */
    private IWXAPI wxApi;//微信注册；

    private void startWeChatPay(WeChatPayResult.DataBean authResponse) {
        // If WeChat is not installed, only a toast is shown and the screen stays open so the user
        // can pick another option.
        if (isWeChatInstalled()) {
            PayReq payReq = new PayReq();
            // Fixed app and partner ids and the fixed package value are combined with the prepay
            // id, nonce, timestamp and signature, which are copied unchanged from the server
            // response.
            payReq.appId = "YOUR_WECHAT_APP_ID";
            payReq.partnerId = "YOUR_WECHAT_PARTNER_ID";
            payReq.prepayId = authResponse.getPrepayId();
            payReq.packageValue = "Sign=WXPay";
            payReq.nonceStr = authResponse.getNonceStr();
            payReq.timeStamp = authResponse.getTimeStamp();
            payReq.sign = authResponse.getWxSign();
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            wxApi.sendReq(payReq);
            // The screen closes as soon as the request is handed to WeChat, so this activity never
            // receives the WeChat payment outcome.
            finish();
        } else {
            ToastUtils.show(this, "您当前没有安装微信！");
        }
    }

    /**
     * 判断用户是否安装微信客户端
     */
    private boolean isWeChatInstalled() {
        // This uses a separate API instance, created without an app id and registered before
        // asking whether the client is installed.
        final IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        return api.isWXAppInstalled();// 微信是否安装
    }
    //银联支付
    private void payByUnionPay(){
        LoadingDialog.show(this);
        // This asks for a transaction number for the order's amount and pay number. On success the
        // UnionPay plug-in is started with that number and a fixed mode string, and its outcome
        // comes back through onActivityResult.
        Subscription subscription = ApiClient.create(ApiUrls.PayTokenApi.class, UserSession.GETINSTANCE.getSession())
                .getPayToken(payOrder.getAmount(),payOrder.getPayNumberid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetTnResult>() {
                    @Override
                    public void onNext(GetTnResult result) {
                        handleResult(result);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    public void handleResult(GetTnResult result) {
                        LoadingDialog.dismiss();
                        if ("200".equals(result.getResult().getCode())) {
                         UPPayAssistEx.startPay(OnlinePaymentActivity.this, null, null, result.getData().getTn(), "00");
                        } else {
                            ToastUtils.show(OnlinePaymentActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data is ignored, and the screen stays open.
        if (data == null) {
            return;
        }
        // Matching is case-insensitive. For a string other than success, fail or cancel, msg stays
        // empty, and that empty message still goes to the result screen.
        String msg = "";
        /*****************************************************
         *
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         *
         ******************************************************/
        String  payResult = data.getExtras().getString("pay_result");
        // Throws if pay_result is missing, because payResult would be null here.
        if (payResult.equalsIgnoreCase("success")) {
            if (data.hasExtra("result_data")) {
                msg = "支付成功";
                data.getExtras().getString("result_data");

            } else {
                msg = "支付成功";
            }

        } else if (payResult.equalsIgnoreCase("fail")) {
            msg = "支付失败,请重试";

        } else if (payResult.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }
        // Every result that has data opens the result screen with its message and closes this one.
        startActivity( PayResultActivity.createIntent(this, msg));
        finish();
    }

}
