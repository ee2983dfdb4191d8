/*
 * Lists the shops the signed-in user follows, page by page, and opens a shop's detail screen when
 * a row is tapped. markInitialized loads page 1 into a new CollectShopAdapter. Each scroll to the
 * end raises page and calls loadMore, which appends the returned shops or marks the list as having
 * no more pages. page is the state the two load paths share, and loadMore appends to the adapter
 * that the first-page load created.
 */
package com.example.nagoya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.CollectShopListResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CollectShopActivity extends BaseActivity {

    private TextView backTextView;

    private RelativeLayout emptyLayout;

    private XRecyclerView recyclerView;

    private CollectShopAdapter adapter;

    /**
     * The number of the last page requested. markInitialized resets it to 1, onLoadMore raises it,
     * and loadMore steps it back when a request fails.
     */
    private int page = 1;
    /**
     * Set only from the count reported with the first page.
     */
    private int totalCount;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_collect_shop);
        initWindow();
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();

        LoadingDialog.show(CollectShopActivity.this);

        // Resetting before the request keeps the numbering consistent if the first page is loaded
        // again after paging.
        page = 1;
        Subscription s = ApiClient.create(ApiUrls.CollectShopListApi.class, UserSession.GETINSTANCE.getSession()).listFollowedShops(page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onNext(Object object) {
                handleResult((CollectShopListResult) object);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialog.dismiss();
            }

            public void handleResult(CollectShopListResult result) {
                LoadingDialog.dismiss();
                // Putting the literal first sends a null code to the else branch. Any code other
                // than "200" shows the server message and leaves the list without an adapter.
                if ("200".equals(result.getResult().getCode())) {
                    totalCount = result.getData().getCount();
                    // The new adapter wraps the first page's list directly, and loadMore later
                    // appends to that same list, so paging depends on this adapter existing.
                    adapter = new CollectShopAdapter(result.getData().getList());
                    recyclerView.setAdapter(adapter);
                } else {
                    ToastUtils.show(CollectShopActivity.this, result.getResult().getMessage());
                }
            }
        });
        subscriptions.add(s);
    }

    public void loadMore() {
        Subscription s = ApiClient.create(ApiUrls.CollectShopListApi.class, UserSession.GETINSTANCE.getSession()).listFollowedShops(page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onNext(Object object) {
                handleResult((CollectShopListResult) object);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                // loadMoreComplete() is called on both error and result so the load-more
                // indicator always stops.
                recyclerView.loadMoreComplete();
                page--;
            }

            public void handleResult(CollectShopListResult result) {
                recyclerView.loadMoreComplete();
                if ("200".equals(result.getResult().getCode())) {
                    List<CollectShopListResult.DataBean.ListBean> items = result.getData().getList();
                    // A success that carries a null or empty list ends paging through
                    // setNoMore(true), and page keeps the number of that empty page.
                    if (items != null && items.size() > 0) {
                        adapter.appendItems(items);
                    } else {
                        recyclerView.setNoMore(true);
                    }
                } else {
                    page--;
                    ToastUtils.show(CollectShopActivity.this, result.getResult().getMessage());
                }
            }
        });
        subscriptions.add(s);
    }

    private void initWindow() {
        backTextView = (TextView) findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        // parseInt requires both style resources to hold plain integers, or it throws
        // NumberFormatException during setup.
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        recyclerView.setEmptyView(emptyLayout);
        // Only load-more is enabled, so the listener's onRefresh() does nothing.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // page is raised before the request is made; a failed request steps it back so
                // the next scroll asks for the same page again.
                page++;

                loadMore();
            }
        });
        recyclerView.setLayoutManager(new HPLinearLayoutManager(CollectShopActivity.this));
    }

    class CollectShopAdapter extends RecyclerView.Adapter<CollectShopAdapter.ViewHolder> {

        private List<CollectShopListResult.DataBean.ListBean> items;

        private void appendItems(List<CollectShopListResult.DataBean.ListBean> items) {
            if (items != null) {
                // Inserting at this.items.size() appends: with 10 shops shown, a page of 10 lands
                // at positions 10 to 19. notifyDataSetChanged then rebinds every row.
                this.items.addAll(this.items.size(), items);

                notifyDataSetChanged();
            }
        }

        public CollectShopAdapter(List<CollectShopListResult.DataBean.ListBean> items) {
            // A null list becomes an empty ArrayList, so getItemCount is 0 and appendItems has a
            // list to add to. A non-null list is kept as given, not copied.
            this.items = items != null ? items : new ArrayList<CollectShopListResult.DataBean.ListBean>();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View contentView = LayoutInflater.from(CollectShopActivity.this).inflate(R.layout.activity_collect_shop_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(contentView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final CollectShopListResult.DataBean.ListBean item = items.get(position);

            // The image URL is the fixed host prefix plus getFontImg(), with no thumbnail suffix.
            // A failed load shows R.drawable.error.
            Glide.with(CollectShopActivity.this).load("https://img.shop-assets.example/" + item.getFontImg()).dontAnimate().error(R.drawable.error).into(holder.imageView);

            holder.nameTextView.setText(item.getName());
            holder.noticeTextView.setText(item.getNotice());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The numeric shop id is converted to a String by concatenation before being
                    // passed to createIntent.
                    Intent intent = ShopDetailInfoActivity.createIntent(CollectShopActivity.this, item.getId() + "");
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private TextView nameTextView;
            private TextView noticeTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image_view);
                // The shop name goes into the item layout's title view and its notice into the
                // sub-title view.
                nameTextView = (TextView) itemView.findViewById(R.id.title_text_view);
                noticeTextView = (TextView) itemView.findViewById(R.id.sub_title_text_view);
            }
        }
    }
}
