/*
 * Completes a bank-transfer or post-office payment by posting the order id, pay mode and pay
 * number as form data to an order page in a WebView. createIntent copies the pay number, amount
 * and first order id into extras. initView reads them back with defaults of 0. initWindow sets the
 * title, configures the WebView, sets the session cookie and only then posts.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.SaveOrderResult;
import com.example.nagoya.utils.UserSession;

import org.apache.http.util.EncodingUtils;

public class BankAndPostOfficePayActivtiy extends BaseActivity {

    private TextView backTextView;
    private TextView titleTextView;
    private WebView webView;
    private String payNumber;
    private int orderId;
    private int  payMode;
    private double price;

    /** The pay number, amount and first order of data, paid by payMode 2 (bank) or 3 (post office). */
    public static Intent createIntent(Context context, SaveOrderResult.DataBean data, int payMode) {
        Intent intent = new Intent(context, BankAndPostOfficePayActivtiy.class);
        intent.putExtra("payNumber", data.getPayNumberid());
        intent.putExtra("num_price", data.getAmount());
        intent.putExtra("order_id", data.getOrders().get(0).getId());
        intent.putExtra("payMode", payMode);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        if (intent != null) {
            payNumber = intent.getStringExtra("payNumber");
            price = intent.getDoubleExtra("num_price", 0);
            payMode = intent.getIntExtra("payMode",0);
            orderId = intent.getIntExtra("order_id",0);
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bank_and_post_office_pay_activtiy);
        initWindow();
    }

    private void initWindow() {
        backTextView = (TextView) findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleTextView = (TextView) findViewById(R.id.page_title_text_view);
        // Mode 2 titles the page as bank transfer and mode 3 as post-office remittance; any other
        // value leaves the layout's title.
        if (payMode == 2){
            titleTextView.setText("银行转账");
        } else if (payMode == 3)titleTextView.setText("邮局汇款");
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        //将图片调整到适合webView大小
        settings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        // Loading the url and returning true keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //设置点击网页里面的链接还是在当前的webView里跳转
                view.loadUrl(url);
                return true;
            }
        });
        // From API 21, mixed content uses compatibility mode, so the page can load some plain http
        // resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The form body looks like orderId=12&payMode=2&payNumber=P1 for order 12 paid by bank
        // transfer.
        String data = "orderId=" + orderId + "&payMode=" + payMode + "&payNumber=" + payNumber;

        String postUrl = "https://mgw.farmstore.example/order/savestep2";

        Log.e("--url---->>",postUrl);

        // The session cookie must be set for the post URL before postUrl, so the request carries
        // the logged-in session. flush on API 21 and later, and CookieSyncManager on older
        // versions, persist it first.
        CookieManager manager = CookieManager.getInstance();
        // setAcceptCookie true  接受cookie
        manager.setAcceptCookie(true);
        // JSESSIONID 为登录时保存的session值
        manager.setCookie(postUrl, "JSESSIONID=" + UserSession.GETINSTANCE.getSession());
        if (Build.VERSION.SDK_INT >= 21) {
            manager.flush();
        }
        //老版本要用
        else {
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
        }
        //  params 通过这种方式来提交数据
        webView.postUrl(postUrl, EncodingUtils.getBytes(data, "BASE64"));
    }
}
