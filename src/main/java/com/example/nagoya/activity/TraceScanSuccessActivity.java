/*
 * Shows a certified trace result as a web page whose address arrives in the "url" Intent extra.
 * onCreate reads the current session and the address, configures the WebView with zoom, wide
 * viewport and JavaScript, and keeps followed links inside it. The page is loaded only when both
 * the session and the address are present.
 */
package com.example.nagoya.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.utils.UserSession;

/**
 * 二维码追溯扫描认证成功webView页面
 */
public class TraceScanSuccessActivity extends Activity {

    private WebView webView;
    /**
     * Read once in onCreate and used only to decide whether to load; it is not sent with the page
     * request.
     */
    private String session;
    private TextView titleTextView;
    private ImageView backImageView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_trace_scan_success);
        Intent intent = getIntent();
        session = UserSession.GETINSTANCE.getSession();
        url = intent.getStringExtra("url");
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings ws = webView.getSettings();
        ws.setBuiltInZoomControls(true);// 设置显示缩放按钮
        ws.setDisplayZoomControls(false);
        ws.setUseWideViewPort(true);// 自适应屏幕
        ws.setLoadWithOverviewMode(true);
        ws.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Keeps followed links in this WebView instead of opening an external browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //适配5.0不允许http和https混合使用情况
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // With no session or no address the WebView stays blank; the title and back button are
        // still set up below, so the user can leave.
        if (TextUtils.isEmpty(session) == false && TextUtils.isEmpty(url) == false) {
            webView.loadUrl(url);
        }
        titleTextView = (TextView) findViewById(R.id.all_tv);
        titleTextView.setText("青禾农业二维码追溯平台");
        backImageView = (ImageView) findViewById(R.id.all_iv);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
