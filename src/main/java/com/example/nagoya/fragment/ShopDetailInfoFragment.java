/*
 * Shows the shop introduction page in a WebView. The company id arrives as a fragment argument in
 * onCreate. onCreateView then configures the WebView, stores the session id as a JSESSIONID cookie
 * for the page's URL, and posts "companyId=…" to that URL. The cookie must be set before postUrl
 * so the request carries the user's session.
 */
package com.example.nagoya.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.UserSession;

import org.apache.http.util.EncodingUtils;

/**
 * 企业简介: the shop's introduction page, posted with the company id to
 * ApiUrls.groupIntroductionUrl the way ProductInfoGraphicDetailsFragment posts the item id.
 */
public class ShopDetailInfoFragment extends BaseFragment {

    private static final String COMPANY_ID_ARG = "ShopDetailInfoActivity.companyId";
    /**
     * Null when the fragment was created without arguments; the post body then reads
     * "companyId=null".
     */
    private String companyId;

    public static Fragment newInstance(String companyId) {
        Fragment fragment = new ShopDetailInfoFragment();
        Bundle args = new Bundle();
        args.putString(COMPANY_ID_ARG, companyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards against a fragment built without newInstance, which has no arguments Bundle.
        if (getArguments() != null) {
            companyId = getArguments().getString(COMPANY_ID_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_detail_info, container, false);
        WebView webView = (WebView) view.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        // JavaScript plus a wide viewport with overview mode lets the page lay itself out at its
        // own width, scaled down to fit the screen.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // setMixedContentMode exists only from Lollipop, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(ApiUrls.groupIntroductionUrl, "JSESSIONID=" + UserSession.GETINSTANCE.getSession());
        // Writes the cookie store out so the session cookie is in place when postUrl runs.
        cookieManager.flush();
        webView.postUrl(ApiUrls.groupIntroductionUrl, EncodingUtils.getBytes("companyId=" + companyId, "BASE64"));
        return view;
    }
}
