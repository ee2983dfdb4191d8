/*
 * Lists local shops ten per page and opens a shop's detail screen when an item is tapped.
 * initContent inflates the layout, and initViews wires the back button and the XRecyclerView.
 * markInitialized then calls loadFirstPage, which shows a loading dialog, resets page to 1 and
 * installs a new LocalDealersAdapter over the returned list. Scrolling to the end calls
 * loadNextPage, which raises page, requests that page and appends the rows through addShops. It
 * undoes the increment when the request fails or the server answers with a code other than "200".
 * The inner adapter inflates one item layout per shop, loads the storefront image with Glide and
 * keeps the list it was built with.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.LocalShopListResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Observer;

import java.util.List;

/**
 * 本地商家
 */
public class LocalDealersActivity extends BaseActivity {

    private TextView backTextView;
    private TextView emptyTextView;
    private XRecyclerView shopRecyclerView;

    /**
     * Created only by a successful first-page load; loadNextPage appends into it.
     */
    private LocalDealersAdapter adapter;

    public static Intent newIntent(Context context) {
        return new Intent(context, LocalDealersActivity.class);
    }

    /**
     * Page most recently requested, starting at 1; loadFirstPage and loadNextPage both read and
     * change it.
     */
    private int page = 1;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_local_dealers);

        initViews();
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();

        loadFirstPage();
    }

    private void loadFirstPage() {
        LoadingDialog.show(this);
        page = 1;

        // Sends an empty first argument, the current page and a page size of 10. The work runs on
        // the io scheduler and the callbacks on the main thread, so the observer can update views.
        Subscription subscription = ApiClient.create(ApiUrls.LocalShopListApi.class, UserSession.GETINSTANCE.getSession()).getLocalShopList("", page, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LocalShopListResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(LocalShopListResult result) {
                        LoadingDialog.dismiss();

                        // A code other than "200", including null, shows the server's message and
                        // leaves any existing adapter in place.
                        if (("200").equals(result.getResult().getCode())) {
                            // The adapter keeps this list itself, so later addShops calls grow the
                            // same list that the first page returned.
                            adapter = new LocalDealersAdapter(result.getData());
                            shopRecyclerView.setAdapter(adapter);
                        }else {
                            ToastUtils.show(LocalDealersActivity.this,result.getResult().getMessage());
                        }

                    }
                });

        subscriptions.add(subscription);
    }


    private void loadNextPage() {
        // Raised before the request so the call asks for the next page. For example, after the
        // first page this sends page 2.
        page += 1;

        Subscription subscription = ApiClient.create(ApiUrls.LocalShopListApi.class, UserSession.GETINSTANCE.getSession()).getLocalShopList("", page, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LocalShopListResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Undoes the increment so the next scroll asks for the same page again,
                        // then clears the footer's loading state.
                        page -= 1;
                        shopRecyclerView.loadMoreComplete();
                    }

                    @Override
                    public void onNext(LocalShopListResult super_result) {
                        shopRecyclerView.loadMoreComplete();
                        if (("200").equals(super_result.getResult().getCode())) {
                            List<LocalShopListResult.DataBean> list = super_result.getData();
                            // A non-empty page is appended. An empty page ends paging via
                            // setNoMore(true) and keeps page at its raised value.
                            if (list.size() > 0) {
                                adapter.addShops(list);
                            } else {
                                shopRecyclerView.setNoMore(true);
                            }
                        } else {
                            // Rejected responses are rolled back like errors, so a rejected page 3
                            // leaves page at 2.
                            page -= 1;
                            ToastUtils.show(LocalDealersActivity.this, super_result.getResult().getMessage());
                        }

                    }
                });

        subscriptions.add(subscription);

    }


    private void initViews() {
        backTextView = (TextView) findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyTextView = (TextView) findViewById(R.id.empty_text_view);

        shopRecyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        // Progress styles are read from string resources and must parse as integers, or
        // Integer.parseInt throws.
        shopRecyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        shopRecyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        shopRecyclerView.setEmptyView(emptyTextView);

        // Only load-more paging is enabled here; the refresh callback below does nothing.
        shopRecyclerView.setPullRefreshEnabled(false);
        shopRecyclerView.setLoadingMoreEnabled(true);
        shopRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        shopRecyclerView.setLayoutManager(new HPLinearLayoutManager(this));


    }

    /**
     * Adapter over the list handed in by loadFirstPage. It holds that list by reference rather
     * than copying it, and all binding goes through inflateViewHolder and bindItem.
     */
    class LocalDealersAdapter extends RecyclerView.Adapter<LocalDealersAdapter.ViewHolder> {
        private List<LocalShopListResult.DataBean> shops;

        public LocalDealersAdapter(List<LocalShopListResult.DataBean> shops) {
            this.shops = shops;
        }

        public void addShops(List<LocalShopListResult.DataBean> shops) {
            if (shops != null) {
                // A null list is ignored. Otherwise the rows are added at the end and the whole
                // list is redrawn with notifyDataSetChanged.
                this.shops.addAll(this.shops.size(), shops);
                notifyDataSetChanged();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return shops.size();
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(LocalDealersActivity.this).inflate(R.layout.activity_local_dealers_item, parent, false);

            return new ViewHolder(view);
        }

        public void bindItem(ViewHolder holder, int position) {
            final LocalShopListResult.DataBean shop = shops.get(position);
            // Shops with no image path get the bundled default drawable. Others load from the
            // image host with the path appended, and fall back to R.drawable.error if loading
            // fails.
            if (TextUtils.isEmpty(shop.getAppFrontImg())) {
                holder.imageView.setImageResource(R.drawable.dianzhao);
            } else {
                Glide.with(LocalDealersActivity.this).load("https://img.store.example/" + shop.getAppFrontImg()).dontAnimate().error(R.drawable.error).into(holder.imageView);
            }

            holder.nameView.setText(shop.getName());

            // Each bind replaces the listener with one that captures this position's shop, so a
            // recycled holder opens the shop it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // companyId is turned into a String by concatenation because the detail screen
                    // takes its id extra as a String.
                    Intent intent = LocalShopDetailInfoActivity.newIntent(LocalDealersActivity.this, "" + shop.getCompanyId());
                    startActivity(intent);
                }
            });

        }

        /**
         * Caches the image and name views of one item layout so binding does not repeat
         * findViewById calls.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private TextView nameView;

            public ViewHolder(View itemView) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(R.id.image_view);
                nameView = (TextView) itemView.findViewById(R.id.text_view);
            }
        }
    }
}
