/*
 * Shows one top-level category as a scrolling list under a banner, with one row per second-level
 * group holding a five-column item grid. The category id from newInstance arguments drives two
 * independent Rx requests, loadCategories and loadBanners, which fetch on the io scheduler and
 * deliver on the main thread. Both run from onCreateView after initViews and again when
 * SwipeRefreshLayout fires. Failures and non-success answers are dropped silently, leaving the
 * previous list and banner on screen. Tapping a grid item opens a product search list, and tapping
 * a banner routes by the type code in the ad's url.
 */
package com.example.nagoya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.example.nagoya.R;
import com.example.nagoya.activity.ProductInfoActivtiy;
import com.example.nagoya.activity.SearchProductListActivity;
import com.example.nagoya.activity.ShopDetailInfoActivity;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.bean.ADContentResult;
import com.example.nagoya.bean.SecondResult;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.BannerImageLoader;
import com.example.nagoya.utils.CircleTransform;
import com.example.nagoya.utils.DensityUtils;
import com.example.nagoya.utils.SpaceItemDecoration;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.x5webview.TencentBrowserActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Observer;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

public class HomeCategoryFragment2 extends BaseFragment {

    private static final String ARG_CATEGORY_ID = "category_id";
    private static final String ARG_NAME = "name";
    private static final String ARG_ICON = "icon";

    /**
     * Used as the request key for the group list and mapped to an ad code in loadBanners, where
     * equals is called on it, so it must be non-null.
     */
    private String categoryId;

    private String name;


    private RecyclerView recyclerView;
    private Banner banner;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Stores the values as arguments, so they survive the system recreating the fragment; only the
     * id and the name are read back in onCreate.
     */
    public static HomeCategoryFragment2 newInstance(String categoryId, String name, String icon){
        HomeCategoryFragment2 fragment = new HomeCategoryFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putString(ARG_NAME, name);
        args.putString(ARG_ICON, icon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            categoryId = getArguments().getString(ARG_CATEGORY_ID);
            name = getArguments().getString(ARG_NAME);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs first, because both load handlers write to recyclerView and banner, which
        // it assigns.
        View view = inflater.inflate(R.layout.fragment_category_list2, container, false);
        initViews(view);
        loadCategories();
        loadBanners();
        return view;
    }


    /**
     * 获取栏目开始数据
     */
    private void loadCategories() {
        // The group list for this category is fetched on the io scheduler and handled on the main
        // thread.
        Subscription subscribe = ApiClient.create(ApiUrls.SecondCategoryApi.class, UserSession.GETINSTANCE.getSession()).listSecondCategories(categoryId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((SecondResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // Errors are swallowed, so the previous rows stay visible and nothing signals
                    // the failure.
                    @Override
                    public void onError(Throwable e) {
                    }

                    public void handleResult(SecondResult homeResult) {
                        // Only the string code "200" replaces the adapter; any other code keeps
                        // the current rows.
                        if (!"200".equals(homeResult.getResult().getCode())) {
                            return;
                        }
                        List<SecondResult.DataBean> data = homeResult.getData();
                        // A fresh adapter on each success rebuilds every row from the new list.
                        recyclerView.setAdapter(new CategoryAdapter(data));
                    }
                });
        // Every load adds another subscription to the inherited collection.
        subscriptions.add(subscribe);
    }

    private void initViews(View view) {

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                loadCategories();
                loadBanners();
                // The indicator is cleared right after both requests are started.
                refreshLayout.setRefreshing(false);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //banner
        banner = (Banner) view.findViewById(R.id.banner);
        banner.setImageLoader(new BannerImageLoader());
        banner.setIndicatorGravity(7);

    }

    /**
     * Builds one row per second-level group: a tab shown only for parent ids starting with "21",
     * plus a nested grid from ProductAdapter.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

        private List<SecondResult.DataBean> beans;

        public CategoryAdapter(List<SecondResult.DataBean> beans) {
            this.beans = beans;
        }

        @Override
        public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_category_fragment_recycler_view_item, parent, false);

            return new CategoryAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryAdapter.ViewHolder holder, final int position) {
            SecondResult.DataBean bean = beans.get(position);

            // Appending an empty string turns the parent id into text for the prefix test. For
            // example, 2103 shows the tab with the parent name, and 2301 hides it.
            String code = bean.getParentId() + "";

            if (code.startsWith("21")) {
                holder.tabLayout.setVisibility(View.VISIBLE);
                holder.titleView.setText(bean.getParentName());
            } else {
                holder.tabLayout.setVisibility(View.GONE);
            }

            List<SecondResult.DataBean.ListBean> data =  bean.getList();
            // An empty group clears the recycled holder's old adapter, so no stale products appear
            // in it.
            if (data != null && data.size() > 0) {
                holder.productRecyclerView.setAdapter(new ProductAdapter(data));
            } else {
                holder.productRecyclerView.setAdapter(null);
            }
        }

        @Override
        public int getItemCount() {
            return beans.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            private TextView titleView;
            private RecyclerView productRecyclerView;
            /**
             * Its visibility is set on every bind, so recycled holders never carry over the
             * previous group's tab state.
             */
            private final LinearLayout tabLayout;

            public ViewHolder(View itemView) {
                super(itemView);

                tabLayout = (LinearLayout) itemView.findViewById(R.id.tab);

                titleView = (TextView) itemView.findViewById(R.id.text_view);

                productRecyclerView = (RecyclerView) itemView.findViewById(R.id.product_recycler_view);

                // The grid settings are applied once per holder, because adding the decoration
                // again on each bind would stack spacing on recycled rows.
                productRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
                productRecyclerView.setNestedScrollingEnabled(false);
                // 5 dp is converted to pixels for the screen density; the second argument equals
                // the 5 grid columns.
                productRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(getActivity(), 5.0F), 5));

            }
        }
    }

    /**
     * Fills one group's grid: each cell shows the name and the icon, and a tap opens the search
     * list for the item's full id.
     */
    class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

        List<SecondResult.DataBean.ListBean> items;

        public ProductAdapter(List<SecondResult.DataBean.ListBean> items){
            this.items = items;
        }

        @Override
        public ProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_category_product_recycler_view_item, parent, false);
            return new ProductAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ProductAdapter.ViewHolder holder, int position) {
            final SecondResult.DataBean.ListBean item = items.get(position);
            holder.titleView.setText(item.getName());

            RequestManager requestManager = com.bumptech.glide.Glide.with(getActivity());

            // The item's icon path is appended to a fixed image host.
            String url =  "https://img.shop.example/" + item.getIcon();

            // R.drawable.error is shown whenever the icon fails to load, so a cell never stays
            // empty after a failed load.
            requestManager.load(url).bitmapTransform(new CircleTransform(getContext())).dontAnimate()
                    .error(R.drawable.error)
                    .into(holder.imageView);

            // The listener is replaced on each bind, so a recycled cell opens the item it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //此处需要跳转到商品列表
                    Intent intent = SearchProductListActivity.newIntent(getActivity(), item.getFullId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            private ImageView imageView;
            private TextView titleView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image_view);
                titleView = (TextView) itemView.findViewById(R.id.text_view);
            }
        }

    }

    /**
     * Maps the category to an ad slot through fixed pairs. For example, "21" gives "151", and "28"
     * gives "157". Unlisted ids send an empty code.
     */
    private void loadBanners() {
        final List<String> data = new ArrayList<>();
        String adCode = "";

        if (categoryId.equals("21")) {
            adCode = "151";
        } else if (categoryId.equals("22")) {
            adCode = "152";
        } else if (categoryId.equals("23")) {
            adCode = "153";
        } else if (categoryId.equals("24")) {
            adCode = "154";
        } else if (categoryId.equals("25")) {
            adCode = "155";
        } else if (categoryId.equals("27")) {
            adCode = "156";
        } else if (categoryId.equals("28")) {
            adCode = "157";
        } else if (categoryId.equals("29")) {
            adCode = "159";
        } else {
            adCode = "";
        }

        Subscription subscribe = ApiClient.create(ApiUrls.AdContentByTypeApi.class, UserSession.GETINSTANCE.getSession()).getAdContentByType(adCode)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        handleAdResult((ADContentResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // Errors are ignored, so the banner keeps whatever images it showed before.
                    @Override
                    public void onError(Throwable e) {
                    }


                    public void handleAdResult(ADContentResult homeResult) {
                        // A status other than 200 returns before the banner is touched.
                        if (200 != homeResult.getResult().getStatus()) {
                            return;
                        }

                        data.clear();


                        List<ADContentResult.DataBean> adContentResultList = homeResult.getData();

                        // Images are added in response order, so banner position i matches index i
                        // of adContentResultList when a tap is handled.
                        for (int i = 0; i < adContentResultList.size(); i++) {
                            data.add(adContentResultList.get(i).getImg());
                        }

                        //设置图片集合

                        banner.setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(int position) {
                                Log.e("banner--->", "dianji");
                                String forwardUrl = adContentResultList.get(position).getUrl();
                                // For example, "1,45" splits into ["1","45"] and opens shop detail
                                // "45". With no comma, the split leaves one element and the tap is
                                // ignored.
                                String[] array = forwardUrl.split(",");
                                if(array.length <= 1) {
                                    return;
                                }

                                // Type "2" opens a product page, "3" TencentBrowserActivity with
                                // array[1], and "0" or an unknown type does nothing.
                                if(array[0].equals("0")){
                                    //do nothing
                                }else if(array[0].equals("1")){
                                    Intent intent = ShopDetailInfoActivity.createIntent(getActivity(), array[1]);
                                    getActivity().startActivity(intent);
                                }else if(array[0].equals("2")){
                                    Intent intent = ProductInfoActivtiy.createIntent(getActivity(), array[1]);
                                    getActivity().startActivity(intent);
                                }else if(array[0].equals("3")){
                                    Intent intent = TencentBrowserActivity.createIntent(getActivity(), array[1], "wuyong");
                                    getActivity().startActivity(intent);
                                }
                            }
                        });


                        // The images and the click listener are both in place before start builds
                        // the banner.
                        banner.setImages(data);

                        banner.start();

                    }


                });
        subscriptions.add(subscribe);
    }

}
