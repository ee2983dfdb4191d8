/*
 * Builds the home page: a top bar with scan, search, message and address controls, plus a
 * TabLayout bound to a ViewPager of six pages labelled by the fixed titles. init starts a request
 * for first-level categories on an IO thread, collects their ids on the main thread, and only on a
 * "200" code calls setupTabs to create the adapter. The adapter reads those ids by fixed list
 * index, so which category each tab shows depends on the server's ordering. Login state decides
 * whether the message entry or the address text is visible. It is applied when the views are bound
 * and again on every setAddress call. createView must run before init or setAddress, since both
 * reach the bound views.
 */
package com.example.nagoya.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.activity.LoginActivity;
import com.example.nagoya.activity.MessageCenterActivity;
import com.example.nagoya.activity.SearchGoodsActivity;
import com.example.nagoya.activity.SelectedAddressActivity;
import com.example.nagoya.base.BasePage;
import com.example.nagoya.bean.FirstResult;
import com.example.nagoya.fragment.CategoryListTWOFragment22;
import com.example.nagoya.fragment.HomeCategoryFragment2;
import com.example.nagoya.fragment.HomeTowFragment;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.zxing.CaptureActivity;

import rx.Observer;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

public class HomePager2 extends BasePage implements TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    private RelativeLayout searchLayout;
    private LinearLayout messageLayout;
    private TextView addressTextView;
    private ImageView scanImageView;


    /**
     * Tab labels in order: recommended, seeds, fertilizer, pesticide, farm produce, farm
     * machinery. Their count sets both the page count and the offscreen page limit.
     */
    private String[] titles = {"推荐", "种子", "肥料", "农药", "农产品", "农机"};
    /**
     * First-level category ids as strings, in response order. Filled by loadCategories and read by
     * index in getItem; never cleared, so a second successful load appends after the first batch.
     */
    private List<String> categoryIds = new ArrayList<>();
    private List<String> secondaryIds = new ArrayList<>();


    public HomePager2(Activity activity) {
        super(activity);
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.new_home_pager, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        tabLayout = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.my_view_pager);

        // 扫码功能
        scanImageView = view.findViewById(R.id.scan_image_view);
        scanImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap makes a fresh camera permission request; the scanner opens only on a
                // true result, otherwise a toast asks for the permission to be enabled in
                // settings.
                new com.tbruyelle.rxpermissions.RxPermissions(activity).request("android.permission.CAMERA").subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onPermissionResult((Boolean) o);
                    }

                    public void onPermissionResult(Boolean granted) {
                        if (granted) {
                            Intent intent = CaptureActivity.newIntent(activity);
                            activity.startActivity(intent);
                        } else {
                            ToastUtils.show(activity, "请在权限设置中打开相机权限");
                        }
                    }
                });
            }
        });
        // 搜索输入框
        searchLayout = view.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, SearchGoodsActivity.class);
                activity.startActivity(intent);
            }
        });

        // 消息中心
        messageLayout = view.findViewById(R.id.message_image_view);
        // The view bound here must be a LinearLayout, or the assignment above throws
        // ClassCastException.
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests are sent to login instead of the message center.
                if (!UserSession.GETINSTANCE.isLogin()) {
                    Intent intent = LoginActivity.createIntent(activity);
                    activity.startActivity(intent);
                } else {
                    Intent intent = MessageCenterActivity.newIntent(activity);
                    activity.startActivity(intent);
                }
            }
        });

        // 选择地址
        addressTextView = view.findViewById(R.id.address_text_view);
        addressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = SelectedAddressActivity.createIntent(activity);
                // Started for a result with REQUEST_SELECT_ADDRESS (10), so the host activity's
                // onActivityResult receives the chosen address, not this page.
                activity.startActivityForResult(intent, REQUEST_SELECT_ADDRESS);
            }
        });
        // Sets the initial visibility of the message and address controls from the session before
        // the page is shown.
        refreshLoginState();
    }

    @Override
    public void init() {
        super.init();
        // Asynchronous; the tabs and pages appear only after the response arrives and succeeds.
        loadCategories();
        loaded = false;
    }

    private void setupTabs() {
        // The host must be an AppCompatActivity, or this cast throws. Pages are managed by the
        // activity's fragment manager.
        pagerAdapter = new HomePagerAdapter(((AppCompatActivity) activity).getSupportFragmentManager());
        tabLayout.addOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Keeps all six pages alive, so switching tabs does not destroy their views.
        viewPager.setOffscreenPageLimit(titles.length);
        tabLayout.setupWithViewPager(viewPager);
        // Tab labels come from getPageTitle once the adapter is attached.
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * A null or empty address keeps the previous text. Login state is refreshed either way, so
     * when logged in the text set here is cleared and hidden at once; for example, setAddress with
     * a street name while logged in leaves the view empty and gone.
     */
    public void setAddress(String address) {
        if (!TextUtils.isEmpty(address)) {
            addressTextView.setText(address);
        }
        refreshLoginState();
    }

    /**
     * Logged in: message entry shown, address hidden and emptied. Logged out: message hidden,
     * address shown with whatever text it last held.
     */
    private void refreshLoginState() {
        if (UserSession.GETINSTANCE.isLogin()) {
            messageLayout.setVisibility(View.VISIBLE);
            addressTextView.setVisibility(View.GONE);
            addressTextView.setText("");
        } else {
            messageLayout.setVisibility(View.GONE);
            addressTextView.setVisibility(View.VISIBLE);
        }
    }

    public void reload() {

    }

    private void loadCategories() {
        // The request carries the current session, runs on the IO scheduler and delivers on the
        // main thread, so setupTabs can safely touch views.
        Subscription subscription = ApiClient.create(ApiUrls.FirstCategoryApi.class, UserSession.GETINSTANCE.getSession())
                .listFirstCategories().subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        // The raw Observer receives Object, so the value is cast to FirstResult.
                        onResult((FirstResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    public void onResult(FirstResult result) {
                        // Success is judged only by the code inside the nested result object. Any
                        // other code leaves the tabs unbuilt and categoryIds unchanged.
                        if ("200".equals(result.getResult().getCode())) {
                            List<FirstResult.DataBean> data = result.getData();
                            for (int i = 0; i < data.size(); i++) {
                                if (data.get(i).getName().equals("配肥") ||
                                        data.get(i).getName().equals("测土") ||
                                        data.get(i).getName().equals("服务")) {
                                }
                                // Each returned id is appended in response order as its string
                                // form.
                                categoryIds.add(data.get(i).getId() + "");
                            }
                            // Runs once per successful response and builds a new adapter each
                            // time.
                            setupTabs();
                        }
                    }
                });
        // Stored in the base page's subscription list so it is released together with the page's
        // other subscriptions.
        subscriptions.add(subscription);
    }


    /**
     * Maps tab positions to fragments. Every category tab receives its id through the
     * "category_id" argument.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {

        private final FragmentManager fragmentManager;

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        /**
         * Position 0 needs no category. Positions 1 to 5 read categoryIds at indexes 0, 1, 2, 7
         * and 5 respectively, so the response must hold at least eight categories or position 4
         * throws IndexOutOfBoundsException. Example: with ids a through h, the farm produce tab
         * (position 4) gets h and the farm machinery tab gets f.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                // The recommended page takes the activity through its constructor instead of
                // arguments.
                fragment = new HomeTowFragment(activity);
            } else if (position != 0 && position == 1) {
                // The seeds tab uses a different fragment class from the later category tabs.
                fragment = new HomeCategoryFragment2();
                Bundle bundle = new Bundle();
                bundle.putString("category_id", categoryIds.get(0));
                fragment.setArguments(bundle);
            } else if (position != 0 && position != 1 && position == 2) {
                fragment = new CategoryListTWOFragment22();
                Bundle bundle = new Bundle();
                bundle.putString("category_id", categoryIds.get(1));
                fragment.setArguments(bundle);
            } else if (position != 0 && position != 1 && position != 2 && position == 3) {
                fragment = new CategoryListTWOFragment22();
                Bundle bundle = new Bundle();
                bundle.putString("category_id", categoryIds.get(2));
                fragment.setArguments(bundle);
            } else if (position != 0 && position != 1 && position != 2 && position != 3 && position == 4) {
                fragment = new CategoryListTWOFragment22();
                Bundle bundle = new Bundle();
                bundle.putString("category_id", categoryIds.get(7));
                fragment.setArguments(bundle);
            } else if (position != 0 && position != 1 && position != 2 && position != 3 && position == 5) {
                fragment = new CategoryListTWOFragment22();
                Bundle bundle = new Bundle();
                bundle.putString("category_id", categoryIds.get(5));
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Tied to titles, so adding a title also needs a matching branch in getItem.
            return titles.length;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }


    /**
     * Request code for the address picker; the host activity must match it when handling the
     * result.
     */
    public static final int REQUEST_SELECT_ADDRESS = 10;
}
