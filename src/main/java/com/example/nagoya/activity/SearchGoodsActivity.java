/*
 * Searches goods by keyword and shows the hits in a two-column grid that loads further pages on
 * demand. search() trims the keyword and, if it is not empty, loadFirstPage() resets page to 1. It
 * then replaces the adapter with a new one holding the first page, or an empty list on failure.
 * Scrolling to the end calls onLoadMore, which advances page before loadNextPage. loadNextPage
 * appends to that same adapter, marks the end on an empty page, or rolls page back on failure.
 * keyword, page and adapter are shared by these paths, so load-more always continues the last
 * submitted search.
 */
package com.example.nagoya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.SearchResult;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.DensityUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.XRecyclerViewSpaceItemDecoration;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.view.ClearEditText;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索商品
 */

public class SearchGoodsActivity extends BaseActivity {

    //返回
    private TextView backTextView;
    //搜索按钮
    private TextView searchTextView;
    //搜索框
    private ClearEditText searchEditText;
    //空布局
    private RelativeLayout emptyLayout;
    private XRecyclerView recyclerView;

    /**
     * Replaced on every first-page load; later pages are appended to whichever adapter is current.
     */
    private SearchGoodsAdapter adapter;
    /**
     * Number of the most recently requested page, starting at 1.
     */
    private int page = 1;
    /**
     * Set only by search(), so load-more keeps using the last submitted keyword even if the box
     * text has since changed.
     */
    private String keyword;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_goods);
        initWindow();
    }

    private void initWindow() {
        backTextView = (TextView) findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchGoodsActivity.this.finish();
            }
        });

        searchTextView = (TextView) findViewById(R.id.search_text_view);
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        searchEditText = (ClearEditText) findViewById(R.id.search_edit_text);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consume = false;
                // The keyboard's search action runs the same search as the button; returning true
                // consumes it, and any other action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    consume = true;
                }
                return consume;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);

        // Both progress styles are stored as string resources and parsed; a non-numeric value
        // would throw NumberFormatException here.
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt((getString(R.string.load_more_style))));
        recyclerView.setRefreshProgressStyle(Integer.parseInt((getString(R.string.refresh_style))));
        recyclerView.setEmptyView(emptyLayout);
        // Pull-to-refresh is off; only the load-more callback onLoadMore() does any work.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request, and it is rolled back if the
                // request fails.
                page += 1;
                loadNextPage();
            }
        });

        // Adds 5dp spacing for 2 columns, matching the span count of the GridLayoutManager below.
        recyclerView.addItemDecoration(new XRecyclerViewSpaceItemDecoration(DensityUtils.dp2px(this, 5f), 2));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

    }

    /**
     * A blank keyword only shows a toast; no request is made and the current results stay on
     * screen.
     */
    private void search() {
        keyword = searchEditText.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.show(this, "请输入商品名称！");
        } else {
            loadFirstPage();
        }
    }

    private void loadFirstPage() {
        // Resetting page and clearing the no-more flag lets load-more work again after a previous
        // search reached its end.
        page = 1;
        recyclerView.setNoMore(false);
        // The dialog is dismissed in both onError and handleFirstPageResult.
        LoadingDialog.show(this);
        Subscription subscription = ApiClient.create(ApiUrls.SearchApi.class, UserSession.GETINSTANCE.getSession())
                .searchIndex(keyword, page, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtils.show(SearchGoodsActivity.this, "搜索失败，请重试！");
                        // On failure an empty adapter replaces the old one, so results from a
                        // previous search are not left showing.
                        adapter = new SearchGoodsAdapter(new ArrayList<SearchResult.DataBean.ItemsBean>());
                        recyclerView.setAdapter(adapter);
                    }

                    @Override
                    public void onNext(Object o) {
                        SearchResult result = (SearchResult) o;
                        handleFirstPageResult(result);
                    }

                    //处理首页结果
                    public void handleFirstPageResult(SearchResult result) {
                        LoadingDialog.dismiss();
                        // Any code other than "200" shows an empty list with no message, unlike
                        // the next-page path, which toasts the server message.
                        if ("200".equals(result.getResult().getCode())) {
                            List<SearchResult.DataBean.ItemsBean> items = result.getData().getItems();
                            adapter = new SearchGoodsAdapter(items);
                            recyclerView.setAdapter(adapter);
                        } else {
                            List<SearchResult.DataBean.ItemsBean> items = new ArrayList<>();
                            adapter = new SearchGoodsAdapter(items);
                            recyclerView.setAdapter(adapter);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Uses the page number that onLoadMore has already advanced. After the first page, for
     * example, this requests page 2 with the same keyword.
     */
    private void loadNextPage() {
        Subscription subscription = ApiClient.create(ApiUrls.SearchApi.class, UserSession.GETINSTANCE.getSession())
                .searchIndex(keyword, page, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Rolling back means the next load-more asks for the same page again
                        // instead of skipping it.
                        page -= 1;
                        recyclerView.loadMoreComplete();
                    }

                    @Override
                    public void onNext(Object o) {
                        SearchResult result = (SearchResult) o;
                        handleNextPageResult(result);
                    }

                    public void handleNextPageResult(SearchResult result) {
                        // The load-more footer is reset first, so it is cleared on every branch
                        // below.
                        recyclerView.loadMoreComplete();
                        if ("200".equals(result.getResult().getCode())) {
                            List<SearchResult.DataBean.ItemsBean> items = result.getData().getItems();
                            if (items.size() > 0) {
                                // appendItems adds to the list the adapter already holds, so the
                                // new rows land after the existing ones.
                                adapter.appendItems(items);
                            } else {
                                // An empty page marks the end; load-more stays off until
                                // loadFirstPage clears the flag.
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            // The page number is rolled back as on a network error, and the
                            // server's message is shown.
                            page -= 1;
                            ToastUtils.show(SearchGoodsActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    //执行一次搜索
    class SearchRunnable implements Runnable {
        @Override
        public void run() {
            search();
        }
    }

    class SearchGoodsAdapter extends RecyclerView.Adapter {

        /**
         * The same list object passed in; appendItems adds to it in place, so it must accept
         * additions.
         */
        private List<SearchResult.DataBean.ItemsBean> items;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public SearchGoodsAdapter(List<SearchResult.DataBean.ItemsBean> items) {
            this.items = items;
        }

        //追加数据
        public void appendItems(List<SearchResult.DataBean.ItemsBean> items) {
            // A null page is ignored; otherwise notifyDataSetChanged redraws every row, not only
            // the new ones.
            if (items != null) {
                this.items.addAll(this.items.size(), items);
                notifyDataSetChanged();
            }
        }

        public ViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SearchGoodsActivity.this).inflate(R.layout.activity_search_goods_item, parent, false);
            return new ViewHolder(view);
        }

        public void bindItem(ViewHolder holder, int position) {
            // Rows map one-to-one onto items, so position indexes the list directly.
            final SearchResult.DataBean.ItemsBean item = items.get(position);

            String url;
            String defaultImg = item.getDefaultImg();
            // With several dots, the last extension is used, so "a.b.png" becomes
            // "a.b.png.400x400.png".
            if (!TextUtils.isEmpty(defaultImg)) {
                // A name with no dot uses the plain name. For "a.jpg" the URL ends in
                // "a.jpg.400x400.jpg".
                url = "https://img.shop.example/" + defaultImg + (defaultImg.split("\\.").length > 1 ? ".400x400." + defaultImg.substring(defaultImg.lastIndexOf(".") + 1) : "");
            } else {
                // An empty name yields the bare base URL; a null name is concatenated as the text
                // "null".
                url = "https://img.shop.example/" + defaultImg;
            }
            Glide.with(SearchGoodsActivity.this).load(url).dontAnimate().into(holder.imageView);

            String promotionIcon = item.getPromotionIcon();
            // Visibility is set in both branches because rows are recycled; a row that showed an
            // icon before must be hidden again.
            if (TextUtils.isEmpty(promotionIcon)) {
                holder.actionImageView.setVisibility(View.GONE);
            } else {
                holder.actionImageView.setVisibility(View.VISIBLE);
                Glide.with(SearchGoodsActivity.this).load("https://img.shop.example/" + promotionIcon).dontAnimate().into(holder.actionImageView);
            }

            double minPrice = item.getMinPrice();
            // Zero or negative prices show a placeholder and hide the small text. Otherwise two
            // decimals are shown, so 3 renders as "￥3.00" and 12.5 as "￥12.50".
            if (minPrice <= 0) {
                holder.priceTextView.setText("价格待定");
                holder.smallTextView.setVisibility(View.GONE);
            } else {
                DecimalFormat df = new DecimalFormat("#0.00");
                holder.priceTextView.setText("￥" + df.format(minPrice));
                holder.smallTextView.setVisibility(View.VISIBLE);
            }

            holder.nameTextView.setText(item.getOnlineTitle());
            // A new listener is set on each bind so it captures this row's item; the id is
            // converted to a String for ProductInfoActivtiy.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ProductInfoActivtiy.createIntent(SearchGoodsActivity.this, "" + item.getId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the child views once per inflated row so bindItem does not look them up on every
         * bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private TextView nameTextView;
            private TextView priceTextView;
            private TextView smallTextView;
            private ImageView actionImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image_view);
                nameTextView = (TextView) itemView.findViewById(R.id.name_text_view);
                priceTextView = (TextView) itemView.findViewById(R.id.price_text_view);
                smallTextView = (TextView) itemView.findViewById(R.id.small_text_view);
                actionImageView = (ImageView) itemView.findViewById(R.id.action_image_view);
            }
        }
    }

}
