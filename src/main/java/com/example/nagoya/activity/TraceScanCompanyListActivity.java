/*
 * Shows, inside a WebView, the list of companies certified on the QR-code traceability platform.
 * onCreate sets the title bar, configures the WebView for zoomable wide-viewport pages with
 * JavaScript, and keeps link navigation inside the view. It then signs the query part of a fixed
 * endpoint address with UrlSigner and loads the endpoint with that signature appended as the sign
 * parameter.
 */
package com.example.nagoya.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.utils.UrlSigner;

/**
 * 二维码追溯认证企业列表页
 */
public class TraceScanCompanyListActivity extends Activity {

    private TextView titleTextView;
    private ImageView backImageView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_trace_scan_company_list);
        titleTextView = (TextView) findViewById(R.id.all_tv);
        titleTextView.setText("青禾农业二维码追溯平台");
        backImageView = (ImageView) findViewById(R.id.all_iv);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings ws = webView.getSettings();
        ws.setBuiltInZoomControls(true);// 设置显示缩放按钮
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        ws.setDisplayZoomControls(false);
        ws.setUseWideViewPort(true);// 自适应屏幕
        ws.setLoadWithOverviewMode(true);
        ws.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //适配5.0不允许http和https混合使用情况
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String url = "https://tsp.qinghe.example/api/trace/showinfo/authcomps?tempkey=aa&token=YOUR_TOKEN";
        // Everything after the first '?' is the string that gets signed, here the tempkey and
        // token pairs.
        String query = url.substring(url.indexOf("?") + 1);
        String sign = UrlSigner.sign(query);
        // the signature covers the token, but the loaded URL carries only the signature
        url = "https://tsp.qinghe.example/api/trace/showinfo/authcomps?tempkey=aa&sign=" + sign;
        webView.loadUrl(url);
    }
}
