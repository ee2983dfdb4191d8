/*
 * Reads the URL and the cookie host from its intent and sets up a WebView that keeps navigation
 * inside itself and copies each page title into the title bar. It then sets the session cookie for
 * the host and only after that loads the URL. Back walks the page history before the screen
 * closes, and the WebView is destroyed together with the activity.
 */
package com.example.nagoya.x5webview;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.utils.UserSession;

/**
 * The app's browser page: shows one URL in a WebView under a title bar whose title is the page's
 * own title. The second argument names the host that gets the user's session cookie (callers pass
 * "wuyong", i.e. unused, for pages that need none).
 */
public class TencentBrowserActivity extends BaseActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_DOMAIN = "domain";

    private WebView webView;
    private TextView titleTextView;

    /**
     * Callers build the intent here so that its extras use the same keys that initContent reads.
     */
    public static Intent createIntent(Context context, String url, String domain) {
        Intent intent = new Intent(context, TencentBrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_DOMAIN, domain);
        return intent;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tencent_browser);
        String url = getIntent().getStringExtra(EXTRA_URL);
        String domain = getIntent().getStringExtra(EXTRA_DOMAIN);

        findViewById(R.id.back_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so that the title bar's back button walks the web
                // history just as the system back does.
                onBackPressed();
            }
        });
        titleTextView = (TextView) findViewById(R.id.title_text_view);

        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded into this same WebView and true is returned, so navigation
                // never leaves the screen.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleTextView.setText(title);
            }
        });

        String session = UserSession.GETINSTANCE.getSession();
        // The cookie is set only when both a host and a session are present, and before loadUrl so
        // that the first request can already carry it.
        if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(session)) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // The session goes out as the JSESSIONID cookie of the given host.
            cookieManager.setCookie(domain, "JSESSIONID=" + session);
            cookieManager.flush();
        }
        // With no URL the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView when the screen ends.
        webView.destroy();
        super.onDestroy();
    }
}
