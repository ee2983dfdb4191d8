/*
 * Shows one top-level category as a pull-to-refresh list with a banner header on top and, below
 * it, one row per second-level group, each holding a five-column grid of items. The category id
 * comes in through newInstance arguments and drives two independent Rx requests, loadCategories
 * and loadBanners. Both run on the io scheduler and deliver on the main thread. Both start from
 * onCreateView after initViews, and again on pull-to-refresh or a reload tap. Both write the
 * shared loadingLayout status, so whichever answer arrives last decides what it shows; their
 * subscriptions go into the inherited subscriptions collection.
 */
package com.example.nagoya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.SpaceItemDecoration;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.x5webview.TencentBrowserActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.weavey.loading.lib.LoadingLayout;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Observer;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

public class HomeCategoryFragment extends BaseFragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them; the
     * two must use the same strings or the values come back null.
     */
    private static final String ARG_CATEGORY_ID = "category_id";
    private static final String ARG_NAME = "name";
    private static final String ARG_ICON = "icon";

    /**
     * Sent as-is to the second-category request and mapped to an ad code in loadBanners, which
     * calls equals on it, so it must be non-null before the first load.
     */
    private String categoryId;

    private String name;

    private String icon;
    private XRecyclerView recyclerView;
    private LoadingLayout loadingLayout;
    private Banner banner;

    /**
     * Stores the values as fragment arguments rather than fields, so they are restored when the
     * system recreates the fragment through its no-argument constructor.
     */
    public static HomeCategoryFragment newInstance(String categoryId, String name, String icon){
        HomeCategoryFragment fragment = new HomeCategoryFragment();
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

        // Arguments are absent only when the fragment was not built through newInstance;
        // categoryId and name then stay null.
        if (getArguments() != null) {
            categoryId = getArguments().getString(ARG_CATEGORY_ID);
            name = getArguments().getString(ARG_NAME);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before the two loads, because their handlers write to recyclerView,
        // loadingLayout and banner, which it assigns.
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        initViews(view);
        loadCategories();
        loadBanners();
        return view;
    }


    /**
     * 获取栏目开始数据
     */
    private void loadCategories() {
        // The request runs on the scheduler given to subscribeOn (Schedulers.io()) and delivers
        // on the one given to observeOn (AndroidSchedulers.mainThread()). The result is cast to
        // SecondResult in onNext.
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

                    @Override
                    public void onError(Throwable e) {
                        // Any network or parsing failure sets loadingLayout to status 2, the same
                        // status a non-200 code gets below, but without an error text.
                        loadingLayout.setStatus(2);
                    }

                    public void handleResult(SecondResult homeResult) {
                        // Only the string code "200" counts as success; any other code shows the
                        // server's message and returns early, leaving the current adapter and its
                        // rows in place.
                        if (!"200".equals(homeResult.getResult().getCode())) {
                            loadingLayout.setStatus(2);
                            loadingLayout.setErrorText(homeResult.getResult().getMessage());
                            return;
                        }
                        loadingLayout.setStatus(0);
                        List<SecondResult.DataBean> data = homeResult.getData();
                        // A fresh CategoryAdapter replaces the previous one on every successful
                        // load, so a refresh rebuilds every row from the new list instead of
                        // merging it.
                        recyclerView.setAdapter(new CategoryAdapter(data));
                    }
                });
        // Each call adds one more subscription, so every refresh or reload grows the collection by
        // one entry for this request.
        subscriptions.add(subscribe);
    }

    private void initViews(View view) {
        recyclerView = (XRecyclerView) view.findViewById(R.id.xrecycler_view);
        recyclerView.setLayoutManager(new HPLinearLayoutManager(getActivity()));

        // Only pull-to-refresh is active, because the whole list comes from a single request with
        // no paging.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(true);

        // The progress styles are stored as string resources and parsed here, so a non-numeric
        // value throws NumberFormatException while the view is built.
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));


        //banner
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header, null);
        // The banner lives in a header added to the recycler, so it scrolls away with the rows and
        // is looked up in header rather than in the fragment layout.
        recyclerView.addHeaderView(header);

        banner = (Banner) header.findViewById(R.id.banner);
        banner.setImageLoader(new BannerImageLoader());
        banner.setIndicatorGravity(7);

        // A pull repeats both requests, the same pair that onCreateView starts.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadCategories();
                loadBanners();
                recyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                // Loading more is disabled above; this callback only closes any load-more state at
                // once.
                recyclerView.loadMoreComplete();
            }
        });

        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        // The reload action of loadingLayout repeats both requests, so a failed screen can recover
        // without a pull.
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener()
        {
            @Override
            public void onReload(View v)
            {
                loadCategories();
                loadBanners();
            }
        });
    }

    /**
     * Builds one row per second-level group: an optional title tab and a nested grid of that
     * group's items, filled by ProductAdapter.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

        private List<SecondResult.DataBean> beans;

        /**
         * Keeps the list by reference; a null list from the response makes getItemCount throw.
         */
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

            // Appending an empty string turns the parent id into text, whatever its type, so the
            // prefix test works on its digits.
            String code = bean.getParentId() + "";

            // For example, parent id 2101 gives "2101", which shows the tab with the parent name,
            // while 2201 hides it. The title is set only in the visible branch, so a hidden
            // recycled row keeps stale text that never shows.
            if (code.startsWith("21")) {
                Log.e("11111__--->", code);
                holder.tabLayout.setVisibility(View.VISIBLE);
                holder.titleView.setText(bean.getParentName());
            } else {
                Log.e("11111__--->", code);
                holder.tabLayout.setVisibility(View.GONE);
            }

            List<SecondResult.DataBean.ListBean> data =  bean.getList();
            // An empty or null list clears the adapter on the recycled holder, so a reused row
            // does not show the products of an earlier group.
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
             * Its visibility is set on every bind, so a recycled holder never keeps the previous
             * group's tab state.
             */
            private final LinearLayout tabLayout;

            public ViewHolder(View itemView) {
                super(itemView);

                tabLayout = (LinearLayout) itemView.findViewById(R.id.tab);

                titleView = (TextView) itemView.findViewById(R.id.text_view);

                productRecyclerView = (RecyclerView) itemView.findViewById(R.id.product_recycler_view);

                // The layout manager and the decoration are set once per holder, not on bind,
                // because addItemDecoration adds another decoration on every call and would pile
                // up spacing on recycled rows.
                productRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
                // The grid does not scroll by itself, so vertical drags are handled by the outer
                // list.
                productRecyclerView.setNestedScrollingEnabled(false);
                // 6 dp is converted to pixels for the screen density; the second argument equals
                // the span count of 5 used above.
                productRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(getActivity(), 6.0F), 5));

            }
        }
    }

    /**
     * Fills one group's grid: each cell shows the item name and its icon loaded through Glide with
     * CircleTransform, and a tap opens the product search list.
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

            // The Glide request is bound to the host activity's lifecycle, so loads stop with it.
            RequestManager requestManager = com.bumptech.glide.Glide.with(getActivity());

            // The icon field is a relative path appended to a fixed image host.
            String url =  "https://img.shop.example/" + item.getIcon();

            requestManager.load(url).bitmapTransform(new CircleTransform(getContext())).dontAnimate()
                    .into(holder.imageView);

            // A new listener is set on every bind, replacing the one from the holder's previous
            // item, so a tap always uses the item now shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //此处需要跳转e 到商品列表
                    Intent intent = SearchProductListActivity.newIntent(getActivity(), item.getFullId());
                    // The item's full id is the search key passed to SearchProductListActivity.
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
     * Maps this category to an ad code and loads that slot's images into the banner. For example,
     * category "22" gives "152", and "29" gives "159". A category not in the list, such as "26",
     * gets an empty code, which is still sent.
     */
    private void loadBanners() {
        // Final so that the observer can fill it; it is a new list on each call.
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

        // Because both answers are delivered later on the main thread, this status 4 is set before
        // either request's handler runs.
        loadingLayout.setStatus(4);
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

                    @Override
                    public void onError(Throwable e) {
                        // Failures set status 2 here too, overriding any success the category
                        // request reported.
                        loadingLayout.setStatus(2);
                    }


                    public void handleAdResult(ADContentResult homeResult) {
                        // Success here is the numeric status 200, unlike the string code "200"
                        // that the category request checks.
                        if (200 != homeResult.getResult().getStatus()) {
                            loadingLayout.setStatus(2);
                            loadingLayout.setErrorText(homeResult.getResult().getMessage());
                            return;
                        }
                        loadingLayout.setStatus(0);

                        data.clear();


                        List<ADContentResult.DataBean> adContentResultList = homeResult.getData();

                        // One image per ad in response order, so banner position i matches index i
                        // of adContentResultList in the click handler.
                        for (int i = 0; i < adContentResultList.size(); i++) {
                            data.add(adContentResultList.get(i).getImg());
                        }

                        //设置图片集合

                        banner.setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(int position) {
                                Log.e("banner--->", "dianji");
                                // The ad url holds a target type and an id joined by a comma. For
                                // example, "2,123" splits into ["2","123"] and opens
                                // ProductInfoActivtiy with "123".
                                String forwardUrl = adContentResultList.get(position).getUrl();
                                String[] array = forwardUrl.split(",");
                                // A url without a comma yields a single element, and the tap is
                                // ignored.
                                if(array.length <= 1) {
                                    return;
                                }

                                // Type "1" opens a shop detail, "2" a product page and "3"
                                // TencentBrowserActivity with array[1]; "0" and any other value do
                                // nothing.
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


                        // The listener and the images are set before start, so the banner is built
                        // from this response's list.
                        banner.setImages(data);

                        banner.start();

                    }


                });
        subscriptions.add(subscribe);
    }

}
