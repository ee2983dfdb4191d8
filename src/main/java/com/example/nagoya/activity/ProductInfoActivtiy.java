/*
 * Shows one product as three fragment pages that change only through the tabs, all created from
 * the item id in the intent. The bottom buttons forward to the first page's fragment, held in
 * detailsFragment, which opens the shop or customer service and shows the spec dialogs. The cart,
 * add-to-cart and buy-now buttons first require a login. Add and buy switch to the first tab
 * before showing a dialog, so the dialog appears over the product page.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.fragment.ProductCommentFragment;
import com.example.nagoya.fragment.ProductInfoDetailsFragment;
import com.example.nagoya.fragment.ProductInfoGraphicDetailsFragment;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情页: the product, its picture pages and its comments as three tabs, with the shop,
 * customer service, cart, add-to-cart and buy-now entries below.
 */
public class ProductInfoActivtiy extends BaseActivity {
    private static final String EXTRA_ITEM_ID = "item_id";

    private String itemId;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    /**
     * Points at the fragment actually attached at page 0; instantiateItem replaces the one created
     * in initContent when the fragment manager hands back a restored instance.
     */
    private ProductInfoDetailsFragment detailsFragment;
    private List<Fragment> fragments = new ArrayList<>();
    private String[] titles = new String[]{"商品", "详情", "评价"};

    public static Intent createIntent(Context context, String itemId) {
        Intent intent = new Intent(context, ProductInfoActivtiy.class);
        intent.putExtra(EXTRA_ITEM_ID, itemId);
        return intent;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_product_info);
        itemId = getIntent().getStringExtra(EXTRA_ITEM_ID);

        findViewById(R.id.back_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        detailsFragment = ProductInfoDetailsFragment.newInstance(itemId);
        fragments.add(detailsFragment);
        fragments.add(ProductInfoGraphicDetailsFragment.newInstance(itemId));
        fragments.add(ProductCommentFragment.newInstance(itemId));

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        // Pages change through the tabs only, so the product's image pager keeps its swipes.
        viewPager.setPagingEnabled(false);
        // Keeps all three pages alive, so switching tabs never recreates a fragment or loses what
        // it loaded.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new ProductPagerAdapter(getSupportFragmentManager()));
        // Tabs take their labels from getPageTitle, and selecting one changes the pager's current
        // item.
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.customer_service_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailsFragment.openCustomerService();
            }
        });
        findViewById(R.id.shop_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailsFragment.openShop();
            }
        });
        findViewById(R.id.cart_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in goes to the login screen and the cart is not opened.
                if (checkLogin()) {
                    startActivity(new Intent(ProductInfoActivtiy.this, CartListActivity.class));
                }
            }
        });
        findViewById(R.id.add_cart_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    switchToProductTab();
                    detailsFragment.showStandardDialog();
                }
            }
        });
        findViewById(R.id.buy_now_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    switchToProductTab();
                    detailsFragment.showSkuDialog();
                }
            }
        });
    }

    /**
     * Sends a user who is not logged in to the login screen.
     */
    private boolean checkLogin() {
        if (!UserSession.GETINSTANCE.isLogin()) {
            startActivity(LoginActivity.createIntent(this));
            return false;
        }
        return true;
    }

    private void switchToProductTab() {
        viewPager.setCurrentItem(0);
    }

    /**
     * Public for callers outside this class; index 1 is the 详情 page and 2 the 评价 page, matching
     * titles.
     */
    public void switchToDetailsTab() {
        viewPager.setCurrentItem(1);
    }

    public void switchToCommentsTab() {
        viewPager.setCurrentItem(2);
    }

    /**
     * Serves the fragments list in order; count and titles index the same positions, so titles
     * must stay as long as fragments.
     */
    class ProductPagerAdapter extends FragmentPagerAdapter {
        ProductPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                detailsFragment = (ProductInfoDetailsFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
