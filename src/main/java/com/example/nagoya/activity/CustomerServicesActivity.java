/*
 * Shows a customer-service chat page in a WebView for one SKU. Callers build the launch intent
 * with createIntent, initView reads the SKU id from it, and initWindow wires the back button,
 * configures the WebView and loads the chat URL built from that id. The URL uses the skuId field,
 * so the id must already be read before initWindow runs.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;

public class CustomerServicesActivity extends BaseActivity {
    /**
     * Intent extra key that both createIntent and initView use; if the two disagree, the id never
     * arrives.
     */
    public final static String EXTRA_SKU_ID = "skuid";

    private TextView backTextView;
    private WebView webView;
    private String skuId;

    public static Intent createIntent(Context context, String skuId) {
        Intent intent = new Intent(context, CustomerServicesActivity.class);
        intent.putExtra(EXTRA_SKU_ID, skuId);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();

        // This is null when the activity was started without the extra, and String.format then
        // writes the text "null" into the URL.
        skuId = getIntent().getStringExtra(EXTRA_SKU_ID);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_customer_services);

        initWindow();
    }

    @SuppressWarnings("deprecation")
    private void initWindow() {
        backTextView = (TextView) findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        // Colour 0 is fully transparent, so the layout behind the view shows until the page
        // paints.
        webView.setBackgroundColor(0);

        /*
         * 设置支持JavaScript
         */
        webSettings.setJavaScriptEnabled(true);
        /*
         * 设置可以支持缩放
         */
        webSettings.setBuiltInZoomControls(true);
        /*
         * 隐藏缩放工具
         */
        webSettings.setDisplayZoomControls(false);
        /*
         * 重写webview中的一些方法, shouldOverrideUrlLoading执行此方法, 使得所有含有url的网页均用webview打开
         */
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading each link in this same view and returning true keeps all navigation
                // inside this activity instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        /*
         * 允许https页面中加载http混合内容
         */
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        /*
         * 设置初始化页面
         */
        String url = String.format("https://chat16.live800.com/live800/chatClient/chatbox.jsp?jid=YOUR_JID&companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&skillId=%s", skuId);
        // The SKU id fills the skillId query parameter of the chat page.
        webView.loadUrl(url);
    }
}
