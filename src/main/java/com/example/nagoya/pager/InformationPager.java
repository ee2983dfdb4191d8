/*
 * Shows a paged list of articles below five tabs. Each tab sets a category and type pair and
 * reloads from the first page. loadFirstPage replaces the list contents and creates a new adapter
 * over the shared items list. loadMore requests the next pageNum and appends its rows to that same
 * list, so it relies on an adapter already made by a successful first load. Pull-to-refresh and
 * tab taps both go through init. Tapping a row opens the article's detail page in
 * TencentBrowserActivity.
 */
package com.example.nagoya.pager;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.base.BasePage;
import com.example.nagoya.bean.InformationResult;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.x5webview.TencentBrowserActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

class InformationPager extends BasePage {

    private MyRecyclerViewAdapter adapter;
    private List<InformationResult.Data.MList> items = new ArrayList<>();
    private XRecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private TextView industryTab;
    private TextView policyTab;
    private TextView informationTab;
    private TextView dynamicTab;
    private TextView insuranceTab;
    /**
     * Every request uses the category and type values in place at the moment it is sent. Each tab
     * changes only type; category stays 21.
     */
    private int category = 21;
    private int type = 22;
    /**
     * Pages are numbered from 1, with 10 rows per request. loadMore advances pageNum, and every
     * first-page load sets it back to 1.
     */
    private int pageNum = 1;
    private int pageSize = 10;

    public InformationPager(Activity activity, Boolean loaded) {
        super(activity);
        // The inherited loaded flag is taken from the constructor and later set to false by init.
        this.loaded = loaded;
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_information, null);

        initViews(view);
        return view;
    }

    private void initViews(View view) {
        recyclerView = (XRecyclerView) view.findViewById(R.id.xrecycler_view);

        emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);

        LinearLayoutManager mLlayoutManager = new LinearLayoutManager(activity);
        mLlayoutManager.setSmoothScrollbarEnabled(true);
        mLlayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(mLlayoutManager);
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt("5"));
        recyclerView.setRefreshProgressStyle(Integer.parseInt("5"));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setEmptyView(emptyLayout);
        // This call replaces the LinearLayoutManager set up above. The list therefore uses
        // HPLinearLayoutManager, and the smooth-scrollbar and auto-measure settings no longer
        // apply to it.
        recyclerView.setLayoutManager(new HPLinearLayoutManager(activity));
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // These resets repeat what loadFirstPage does itself. A refresh always starts
                // again from page 1.
                pageNum = 1;
                pageSize = 10;
                InformationPager.this.init();
            }

            @Override
            public void onLoadMore() {
                // pageNum is raised before the request is sent. For example, after the first page
                // the next load-more asks for page 2, then page 3.
                pageNum++;
                InformationPager.this.loadMore();
            }
        });
        industryTab = (TextView) view.findViewById(R.id.industry);
        industryTab.setSelected(true);
        category = 21;
        type = 22;
        // The first request is sent while the view is still being built, inside createView, with
        // the industry tab's values.
        init();
        industryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab click follows the same order: clear every highlight, set the request
                // values, reload page 1, then highlight the tapped tab.
                resetTabs();
                category = 21;
                type = 22;
                init();
                industryTab.setSelected(true);
            }
        });

        policyTab = (TextView) view.findViewById(R.id.policy);
        policyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTabs();
                category = 21;
                type = 23;
                init();
                policyTab.setSelected(true);
            }
        });

        informationTab = (TextView) view.findViewById(R.id.information);
        informationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTabs();
                category = 21;
                type = 30;
                init();
                informationTab.setSelected(true);
            }
        });

        dynamicTab = (TextView) view.findViewById(R.id.dynamic);
        dynamicTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTabs();
                category = 21;
                type = 31;
                init();
                dynamicTab.setSelected(true);
            }
        });

        insuranceTab = (TextView) view.findViewById(R.id.insurance);
        insuranceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTabs();
                category = 21;
                type = 49;
                init();
                insuranceTab.setSelected(true);
            }
        });
    }

    /**
     * Clears the highlight on all five tabs, so that exactly one tab is lit after each click
     * handler runs.
     */
    private void resetTabs() {
        industryTab.setSelected(false);
        policyTab.setSelected(false);
        informationTab.setSelected(false);
        dynamicTab.setSelected(false);
        insuranceTab.setSelected(false);
    }

    @Override
    public void init() {
        super.init();
        loadFirstPage();
        // loaded is cleared right after the first-page request has been subscribed, not when its
        // response arrives.
        loaded = false;
    }

    private void loadMore() {
        Subscription subscribe = ApiClient.create(ApiUrls.ArticleListApi.class, UserSession.GETINSTANCE.getSession())
                .listArticles(category, type, pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // loadMoreComplete() ends the load-more spinner; it is called on both
                        // error and response.
                        recyclerView.loadMoreComplete();
                    }

                    @Override
                    public void onNext(Object result) {
                        handleResult((InformationResult) result);
                    }

                    public void handleResult(InformationResult result) {
                        recyclerView.loadMoreComplete();
                        // Only code "200" changes the list. Any other code leaves the rows already
                        // shown and displays the server's message.
                        if (result.getResult().getCode().equals("200")) {
                            List<InformationResult.Data.MList> mList = result.getData().getList();
                            // A non-empty page is appended after the existing rows. Because the
                            // adapter wraps this same items list, notifyDataSetChanged is enough
                            // to show them.
                            if (mList != null && mList.size() > 0) {
                                items.addAll(mList);
                                adapter.notifyDataSetChanged();
                            } else {
                                // A null or empty page marks the end of the list. For example, a
                                // page of 4 rows is still appended, and the next load-more that
                                // returns 0 rows triggers this branch.
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            ToastUtils.show(activity, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscribe);
    }

    private void loadFirstPage() {
        // The page values are reset here as well, so tab taps that reach init without a refresh
        // also restart at page 1.
        pageNum = 1;
        pageSize = 10;
        Subscription subscribe = ApiClient.create(ApiUrls.ArticleListApi.class, UserSession.GETINSTANCE.getSession())
                .listArticles(category, type, pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // refreshComplete() ends the refresh spinner.
                        recyclerView.refreshComplete();
                    }

                    @Override
                    public void onNext(Object articleResult) {
                        handleResult((InformationResult) articleResult);
                    }

                    public void handleResult(InformationResult result) {
                        recyclerView.refreshComplete();
                        if (result.getResult().getCode().equals("200")) {
                            // The shared list is cleared only on success. A failed or non-200
                            // first load leaves the previous rows in place.
                            items.clear();
                            // If getList() returns null here, the page is shown empty.
                            List<InformationResult.Data.MList> mList = result.getData().getList();
                            if (mList != null) {
                                items.addAll(mList);
                            }
                            // A new adapter is made on each successful first load. It wraps the
                            // same items list that loadMore appends to later.
                            adapter = new MyRecyclerViewAdapter(items);
                            recyclerView.setAdapter(adapter);
                        }
                    }
                });
        subscriptions.add(subscribe);
    }

    private class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyHolder> {
        private final List<InformationResult.Data.MList> data;

        public MyRecyclerViewAdapter(List<InformationResult.Data.MList> list) {
            data = list;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @NonNull
        public MyHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_plant_guide_details, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(@NonNull final MyHolder holder, final int position) {
            holder.titleText.setText(data.get(position).getTitle());
            holder.sourceText.setText(data.get(position).getSource());

            // The cover URL is the image host followed by the article's default image path. If the
            // image fails to load, Glide shows the error drawable.
            String imgUrl = "https://img.shop.example/" + data.get(position).getDefaultImg();
            Glide.with(activity).load(imgUrl).error(R.drawable.error).centerCrop().crossFade().into(holder.coverImage);
            // The divider is made visible on every row except the last. For example, with 3 rows,
            // rows 0 and 1 show it.
            if (data.size() - 1 != position) {
                holder.dividerLayout.setVisibility(View.VISIBLE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the article detail page, identified by the article id with
                    // iswebview=1. The browser activity also receives the host name as its third
                    // argument.
                    Intent intent = TencentBrowserActivity.createIntent(activity, "http://service.shop.example/news/detail?articleId=" + data.get(position).getId() + "&iswebview=1", "service.shop.example");
                    activity.startActivity(intent);
                }
            });

        }

        public class MyHolder extends RecyclerView.ViewHolder {
            private final ImageView coverImage;
            private final TextView titleText;
            public TextView tagText;
            private final TextView sourceText;
            private final LinearLayout dividerLayout;


            /**
             * The holder looks up its views once so that binds can reuse them. tagText is not
             * assigned here.
             */
            public MyHolder(View view) {
                super(view);
                titleText = (TextView) view.findViewById(R.id.title);
                sourceText = (TextView) view.findViewById(R.id.source);
                coverImage = (ImageView) view.findViewById(R.id.image_view);
                dividerLayout = (LinearLayout) view.findViewById(R.id.line_layout);

            }
        }
    }
}
