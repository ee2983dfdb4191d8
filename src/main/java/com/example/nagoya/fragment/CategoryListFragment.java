/*
 * Shows the second-level categories of one top-level category as a four-column grid of round icons
 * under a banner header, and opens a product search for the tapped category. onCreateView builds
 * the views in initViews before starting loadCategories and loadBanners, so loadingLayout,
 * recyclerView and banner exist when the main-thread callbacks touch them. Pull-to-refresh and the
 * loading layout's reload action both rerun the two loads. Banner images come from an ad content
 * API whose id is looked up from the category id, and a tapped banner is routed by the first part
 * of its url. CategoryAdapter2 fills the grid, while CategoryAdapter and ProductAdapter form a
 * nested title-plus-grid layout.
 */
package com.example.nagoya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.example.nagoya.R;
import com.example.nagoya.activity.ProductInfoActivtiy;
import com.example.nagoya.activity.SearchProductListActivity;
import com.example.nagoya.activity.ShopDetailInfoActivity;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.bean.ADContentResult;
import com.example.nagoya.bean.SecondResult;
import com.example.nagoya.bean.SecondResult.DataBean;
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

/**
 * Expects arguments from newInstance: loadBanners calls equals on categoryId, which is only set
 * when arguments exist.
 */
public class CategoryListFragment extends BaseFragment {

    private static final String KEY_CATEGORY_ID = "category_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_ICON = "icon";

    private String categoryId;
    private String name;
    private String icon;

    private XRecyclerView recyclerView;
    private Banner banner;
    private LoadingLayout loadingLayout;

    /**
     * All three values travel as strings in the arguments bundle, so they are restored when the
     * fragment is re-created.
     */
    public static CategoryListFragment newInstance(String categoryId, String name, String icon) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CATEGORY_ID, categoryId);
        args.putString(KEY_NAME, name);
        args.putString(KEY_ICON, icon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getString(KEY_CATEGORY_ID);
            name = getArguments().getString(KEY_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        initViews(view);
        // Both requests run at once and each sets the loading layout's status on its own, so
        // whichever answers last decides what is shown.
        loadCategories();
        loadBanners();
        return view;
    }

    private void loadCategories() {
        Subscription subscription = ApiClient.create(ApiUrls.SecondCategoryApi.class, UserSession
                .GETINSTANCE.getSession())
                .listSecondCategories(categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure sets the same status as a server-side error, but
                        // without any error text.
                        loadingLayout.setStatus(2);
                    }

                    @Override
                    public void onNext(Object result) {
                        handleResult((SecondResult) result);
                    }

                    public void handleResult(SecondResult result) {
                        // The category API reports success as the string "200" from getCode,
                        // unlike the banner API's numeric status.
                        if (!"200".equals(result
                                .getResult().getCode())) {
                            loadingLayout.setStatus(2);
                            loadingLayout.setErrorText(result.getResult().getMessage());
                            return;
                        }

                        loadingLayout.setStatus(0);
                        List<DataBean> categories = result.getData();
                        // A new adapter per response replaces the previous items, so a refresh
                        // does not stack them.
                        recyclerView.setAdapter(new CategoryAdapter2(categories));
                    }
                });
        subscriptions.add(subscription);
    }

    private void initViews(View view) {
        recyclerView = (XRecyclerView) view.findViewById(R.id.xrecycler_view);
        // The grid manager set next replaces this one, so the list lays out in four columns.
        HPLinearLayoutManager layoutManager = new HPLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // 5 dp spacing for a span of four, matching the grid above.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px
                (getActivity(), 5.0F), 4));

        //headerView
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.category_header,
                null);
        // The banner sits in this header, so it scrolls together with the grid.
        recyclerView.addHeaderView(headerView);

        banner = (Banner) headerView.findViewById(R.id.banner);
        banner.setImageLoader(new BannerImageLoader());
        banner.setIndicatorGravity(7);
        //设置recyclerView
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Restarts both requests and ends the refresh indicator at once, without waiting
                // for either response.
                loadCategories();
                loadBanners();
                recyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                // There is no paging: load-more ends immediately and nothing is appended.
                recyclerView.loadMoreComplete();
            }
        });

        /** 为loadingLayout设置重新加载的监听，从而设置相应的业务需求（重新加载时所执行的内容） **/
        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                // The same pair of requests as the initial load.
                loadCategories();
                loadBanners();
            }
        });
    }

    private void loadBanners() {
        // Filled in the callback and handed to banner.setImages after each successful response.
        final List<String> bannerImgs = new ArrayList<>();

        String contentCategoryId = "";

        // Maps the top-level category id to an ad content id; for example, "12" selects "198". Any
        // id outside 11–18 leaves the string empty and no banner request is made. The header then
        // has no images, and the loading status is left to loadCategories.
        if (categoryId.equals("11")) {
            contentCategoryId = "193";
        } else if (categoryId.equals("12")) {
            contentCategoryId = "198";
        } else if (categoryId.equals("13")) {
            contentCategoryId = "199";
        } else if (categoryId.equals("14")) {
            contentCategoryId = "200";
        } else if (categoryId.equals("15")) {
            contentCategoryId = "201";
        } else if (categoryId.equals("16")) {
            contentCategoryId = "194";
        } else if (categoryId.equals("17")) {
            contentCategoryId = "195";
        } else if (categoryId.equals("18")) {
            contentCategoryId = "196";
        }

        if (!contentCategoryId.equals("")) {
            // Set before the request, so the layout shows this status until one of the callbacks
            // replaces it.
            loadingLayout.setStatus(4);

            Subscription subscription = ApiClient.create(ApiUrls.AdContentByTypeApi.class, UserSession
                    .GETINSTANCE.getSession())
                    .getAdContentByType(contentCategoryId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            loadingLayout.setStatus(2);
                        }

                        @Override
                        public void onNext(Object result) {
                            handleResult((ADContentResult) result);
                        }

                        public void handleResult(ADContentResult result) {
                            // Success here is the number 200 from getStatus.
                            if (200 != (result
                                    .getResult().getStatus())) {
                                loadingLayout.setStatus(2);
                                loadingLayout.setErrorText(result.getResult().getMessage());
                                return;
                            }

                            //清理缓存,避免界面刷新重复添加数据
                            bannerImgs.clear();
                            loadingLayout.setStatus(0);
                            // Captured by the click listener, so banner positions index into the
                            // same list whose images were shown.
                            final List<ADContentResult.DataBean> data = result.getData();
                            for (int i = 0; i < data.size(); i++) {
                                bannerImgs.add(data.get(i).getImg());
                            }

                            banner.setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(int position) {
                                    // url holds a type and a target joined by a comma. For
                                    // example, "1,123" opens the shop detail for "123", type 2
                                    // opens a product and type 3 opens a web page with the second
                                    // part. A url with fewer than two parts, type 0 or any other
                                    // type does nothing.
                                    String url = data.get(position).getUrl();
                                    String[] arr = url.split(",");
                                    if (arr.length <= 1) {
                                        return;
                                    }

                                    if (arr[0].equals("0")) {
                                        return;
                                    } else if (arr[0].equals("1")) {
                                        //clicked a shop
                                        Intent intent = ShopDetailInfoActivity.createIntent
                                                (getActivity(), arr[1]);
                                        getActivity().startActivity(intent);
                                    } else if (arr[0].equals("2")) {
                                        //clicked a product
                                        Intent intent = ProductInfoActivtiy.createIntent
                                                (getActivity(), arr[1]);
                                        getActivity().startActivity(intent);
                                    } else if (arr[0].equals("3")) {
                                        //clicked a web page outside
                                        Intent intent = TencentBrowserActivity
                                                .createIntent(getActivity(), arr[1], "wuyong");
                                        getActivity().startActivity(intent);
                                    }
                                }
                            });
                            // The images are set before start, so the carousel begins with this
                            // response's images.
                            banner.setImages(bannerImgs);
                            //开始轮播
                            banner.start();
                        }
                    });
            subscriptions.add(subscription);
        }

    }

    /**
     * Lays out each category as a title above its own four-column product grid. The nested grid is
     * set up once per holder in its constructor, so a recycled holder does not gain another
     * spacing decoration on every bind.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

        private List<DataBean> categories;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private RecyclerView productList;

            public ViewHolder(View itemHolder) {
                super(itemHolder);
                titleView = (TextView) itemHolder.findViewById(R.id.text_view);
                productList = (RecyclerView) itemHolder.findViewById(R.id.product_recycler_view);
                productList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                productList.setNestedScrollingEnabled(false);
                productList.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px
                        (getActivity(), 5.0F), 4));
            }
        }

        public CategoryAdapter(List<DataBean> categories) {
            this.categories = categories;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.category_list_fragment_recycler_view_item,
                    parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The row title comes from getParentName, not from the category's own name.
            DataBean category = categories.get(position);
            holder.titleView.setText(category.getParentName());
            List<DataBean.ListBean> productList = category.getList();

            // Categories with an empty product list clear the adapter of the recycled holder, so
            // they do not show another category's products.
            if (productList != null && productList.size() > 0) {
                holder.productList.setAdapter(new ProductAdapter(productList));
            } else {
                holder.productList.setAdapter(null);
            }

        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    /**
     * Shows one cell per product, with its name and a round icon, and starts a product search by
     * the item's full id when tapped.
     */
    class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

        List<DataBean.ListBean> items;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView textView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image_view);
                textView = (TextView) itemView.findViewById(R.id.text_view);
            }
        }

        public ProductAdapter(List<DataBean.ListBean> items) {
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout
                    .fragment_category_product_recycler_view_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final DataBean.ListBean item = items.get(position);
            holder.textView.setText(item.getName());

            // The icon path from the server is appended to a fixed image host. CircleTransform
            // crops the image to a circle, and dontAnimate skips the fade, so recycled cells swap
            // images without a transition.
            com.bumptech.glide.Glide.with(getActivity())
                    .load("https://img.mall.example/" + item.getIcon())
                    .bitmapTransform(new Transformation[]{new CircleTransform(getContext())})
                    .dontAnimate()
                    .into(holder.imageView);

            // A new listener on each bind replaces the one from the holder's previous item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = SearchProductListActivity.newIntent(getActivity(),
                            item.getFullId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * The adapter that loadCategories sets: one grid cell per second-level category, reusing the
     * product cell layout.
     */
    class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryHolder2> {
        private final List<DataBean> categories;

        public class CategoryHolder2 extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView textView;

            public CategoryHolder2(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image_view);
                textView = (TextView) itemView.findViewById(R.id.text_view);
            }
        }

        public CategoryAdapter2(List<DataBean> categories) {
            this.categories = categories;
        }

        @Override
        public CategoryHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout
                    .fragment_category_product_recycler_view_item, parent, false);
            return new CategoryHolder2(view);
        }

        @Override
        public void onBindViewHolder(CategoryHolder2 holder, final int position) {
            holder.textView.setText(categories.get(position).getName());
            // Same image loading as ProductAdapter: the server's icon path is appended to the
            // fixed host and cropped to a circle.
            com.bumptech.glide.Glide.with(getActivity())
                    .load("https://img.mall.example/" + categories.get(position).getIcon())
                    .bitmapTransform(new Transformation[]{new CircleTransform(getContext())})
                    .dontAnimate()
                    .into(holder.imageView);
            // The position is captured at bind time, and rebinding the holder replaces this
            // listener, so a tap uses the category the cell currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getFullId is concatenated with an empty string, which passes it as a String
                    // whatever its type.
                    Intent intent = SearchProductListActivity.newIntent(getActivity(),
                            categories.get(position).getFullId() + "");
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts only the categories; the banner header is added through addHeaderView, not by
            // this adapter.
            return categories.size();
        }
    }
}
