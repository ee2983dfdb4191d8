/*
 * Shows one product's details as two tabbed pages, each a web view that POSTs the product id to
 * its own endpoint with the user's session cookie attached. newInstance stores the id in the
 * arguments and onCreate reads it back. onCreateView then finds the views and builds the parallel
 * url and post-body lists. The pager adapter indexes those lists by page position when it builds
 * each page. Touches that reach the root view are consumed there.
 */
package com.example.nagoya.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.view.DetailWebView;
import com.example.nagoya.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class ProductInfoGraphicDetailsFragment extends BaseFragment implements View.OnTouchListener {

    /**
     * Key under which newInstance stores the id and onCreate reads it back; both sides must use
     * the same key.
     */
    private static final String billIdKey = "bill_id";

    private String billId;

    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    /**
     * Form bodies aligned by index with urls: entry i is posted to urls.get(i) when page i is
     * built.
     */
    private List<String> postDataList;
    private List<String> urls;

    /**
     * The length of this array sets the page count, so urls and postDataList need at least this
     * many entries.
     */
    private String[] titles = new String[] {"图文详情", "产品参数" };

    public static ProductInfoGraphicDetailsFragment newInstance(String billId) {
        ProductInfoGraphicDetailsFragment fragment = new ProductInfoGraphicDetailsFragment();
        Bundle args = new Bundle();
        args.putString(billIdKey, billId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment was not built through newInstance, billId stays null and both bodies
        // become "itemId=null".
        if (getArguments() != null) {
            billId = getArguments().getString(billIdKey);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_info_graphic_details, container, false);
        initViews(view);
        // Must run after initViews, because it uses the viewPager and tabLayout found there.
        initPages();
        view.setOnTouchListener(this);
        return view;
    }

    private void initPages() {
        urls = new ArrayList<>();
        postDataList = new ArrayList<>();

        // Both pages post the same body, "itemId=<billId>"; only the endpoint differs, with the
        // detail page at index 0 and the attribute page at index 1.
        postDataList.add("itemId=" + billId);
        urls.add(ApiUrls.agriculturalItemDetailUrl);

        postDataList.add("itemId=" + billId);
        urls.add(ApiUrls.agriculturalItemAttrUrl);

        viewPager.setAdapter(new GraphicPagerAdapter());
        // TabLayout creates one tab per adapter page, labelled by getPageTitle, and keeps its
        // selection in step with the pager.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initViews(View view) {
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.web_view_view_pager);
        viewPager.setPagingEnabled(false);
    }


    class GraphicPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the web view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The web view is dropped when the pager releases the page, and a new one is built and
            // reloaded if the page comes back.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DetailWebView webView = new DetailWebView(getActivity());
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            WebSettings webSettings = webView.getSettings();
            // Pages open at 50 percent scale with pinch zoom enabled, but the on-screen zoom
            // buttons are hidden.
            webView.setInitialScale(50);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setUseWideViewPort(false);
            webSettings.setSupportZoom(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setLoadWithOverviewMode(true);

            // The mixed-content setting exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            //同步cookie
            android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // The session cookie is set for this page's exact URL before postUrl, so the POST
            // below carries it.
            cookieManager.setCookie(urls.get(position), "JSESSIONID=" + UserSession.GETINSTANCE.getSession());
            // From API 21, flush writes the cookies to storage. Older versions need
            // CookieSyncManager to sync instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.createInstance(getActivity()).sync();
            }

            webView.postUrl(urls.get(position), EncodingUtils.getBytes(postDataList.get(position), "BASE64"));

            // Adding the view to the container is what puts the page on screen; the same view is
            // returned as the page key.
            container.addView(webView);
            return webView;

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks every touch delivered to the root view as handled, so it does not
        // fall through to the containing views.
        return true;
    }
}
