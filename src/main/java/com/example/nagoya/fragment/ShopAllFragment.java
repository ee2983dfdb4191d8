/*
 * Shows all of a shop's products in a two-column grid with three sort tabs and paged loading.
 * sortType, pageNumber and adapter are shared state between the tab handlers and the two loaders.
 * A tab click clears the tab highlights, sets sortType and calls loadData, which restarts at page
 * 1 and installs a fresh adapter. Scrolling to the end triggers onLoadMore, which increments
 * pageNumber and lets loadMoreData append the next page to that adapter. Repeat clicks on the
 * price tab switch between ascending and descending order. Requests run on an IO thread and their
 * replies are handled on the main thread.
 */
package com.example.nagoya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding.view.RxView;
import com.example.nagoya.R;
import com.example.nagoya.activity.ProductInfoActivtiy;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.bean.ShopAllResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.DensityUtils;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.utils.XRecyclerViewSpaceItemDecoration;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Subscription;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ShopAllFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShopAllFragment extends BaseFragment {

    private String companyId;

    private RelativeLayout emptyLayout;
    private XRecyclerView recyclerView;

    private RelativeLayout priceLayout;
    private TextView allTextView;
    private TextView newTextView;
    private TextView priceTextView;
    /**
     * Adapter created by the latest first-page load; loadMoreData appends to it, so it must be set
     * before any load-more reply arrives.
     */
    private ShopAllAdapter adapter;

    private ImageView priceImageView;

    /**
     * Sort key sent with every request: "def", "new", "price" or "pricedesc". Only the tab click
     * handlers change it.
     */
    private String sortType = "def";

    /**
     * Page most recently requested. loadData resets it to 1, and each load-more adds one, which is
     * undone if that request fails.
     */
    private int pageNumber = 1;

    /**
     * Total reported by the last successful first-page reply.
     */
    private int totalCount;


    public static ShopAllFragment newInstance(String id) {
        ShopAllFragment fragment = new ShopAllFragment();
        Bundle args = new Bundle();
        // Same key string that onCreate reads back and that ShopActiveFragment uses.
        args.putString("ShopDetailInfoActivity.companyId", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment was built through newInstance, so the arguments bundle
        // exists.
        Bundle bundle = getArguments();
        companyId = bundle.getString("ShopDetailInfoActivity.companyId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_all, container, false);
        initViews(view);
        // loadData uses the recyclerView found in initViews, so it must run after initViews.
        loadData();
        return view;
    }

    private void initViews(View view) {
        priceImageView = view.findViewById(R.id.price_image_view);
        allTextView = view.findViewById(R.id.all_text_view);
        // The "all" tab starts selected, matching the initial sortType of "def".
        allTextView.setSelected(true);
        allTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing, so it sends no repeat
                // request.
                if (!allTextView.isSelected()) {
                    resetTabs();
                    sortType = "def";
                    loadData();
                    allTextView.setSelected(true);
                }
            }
        });
        newTextView = view.findViewById(R.id.new_text_view);
        newTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!newTextView.isSelected()) {
                    resetTabs();
                    sortType = "new";
                    loadData();
                    newTextView.setSelected(true);
                }
            }
        });
        priceLayout = view.findViewById(R.id.price_layout);
        priceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Of the three tabs, only price reacts to repeat clicks. From another tab the
                // first click gives "price" with the ascending icon, a second click gives
                // "pricedesc", and a third goes back to "price".
                if (priceTextView.isSelected()) {
                    // toggle between ascending and descending price order
                    if (sortType.equals("price")) {
                        sortType = "pricedesc";
                        priceImageView.setImageResource(R.drawable.jiangxu);
                    } else {
                        sortType = "price";
                        priceImageView.setImageResource(R.drawable.shengxu);
                    }
                } else {
                    // resetTabs sets the price icon to its neutral image, so the ascending icon
                    // has to be set after it.
                    resetTabs();
                    priceTextView.setSelected(true);
                    priceImageView.setImageResource(R.drawable.shengxu);
                    sortType = "price";
                }
                // Every price click reloads from page 1, including the repeat clicks that only
                // flip the order.
                loadData();
            }
        });
        // Found after the price listener is attached. The listener reads it only on click, and by
        // then it is set.
        priceTextView = view.findViewById(R.id.price_text_view);
        emptyLayout = view.findViewById(R.id.empty_layout);
        recyclerView = view.findViewById(R.id.shop_all_recycler_view);
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        recyclerView.setEmptyView(emptyLayout);
        recyclerView.setPullRefreshEnabled(false);
        // Load-more is on and pull-to-refresh is off, so the only reload paths are the tab clicks.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            // Load-more. The page number goes up before the request, and a failed request rolls it
            // back.
            @Override
            public void onLoadMore() {
                pageNumber++;
                loadMoreData();
            }
        });
        recyclerView.addItemDecoration(new XRecyclerViewSpaceItemDecoration(DensityUtils.dp2px(getActivity(), 5.0F), 2));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    }

    /**
     * Clears all three tab highlights and restores the neutral price icon; each caller then
     * selects exactly one tab.
     */
    private void resetTabs() {
        allTextView.setSelected(false);
        newTextView.setSelected(false);
        priceTextView.setSelected(false);
        priceImageView.setImageResource(R.drawable.sahgnxia);

    }

    private void loadMoreData() {
        // Requests 12 items per page using the current sortType and the pageNumber that onLoadMore
        // just incremented, so the first load-more after a fresh load asks for page 2.
        Subscription subscription = ApiClient.create(ApiUrls.ShopAllItemsApi.class, UserSession.GETINSTANCE.getSession())
                .listShopAllItems("", companyId, sortType, pageNumber, 12)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((ShopAllResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Rolls the page back so the next load-more asks for the same page again.
                        // loadMoreComplete ends the footer's loading state so another load-more
                        // can start.
                        pageNumber--;
                        recyclerView.loadMoreComplete();
                    }

                    public void handleResult(ShopAllResult result) {
                        // The loading state ends first, whatever code the reply carries.
                        recyclerView.loadMoreComplete();
                        if ("200".equals(result.getResult().getCode())) {
                            List<ShopAllResult.DataBean.ListBean> list = result.getData().getList();
                            if (list != null && list.size() > 0) {
                                // Appends to the adapter installed by loadData. An empty or null
                                // page sets no-more instead, and that stops further load-more
                                // calls.
                                adapter.addItems(list);
                            } else {
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            // A non-200 reply also rolls the page back, so the same page is
                            // retried.
                            pageNumber--;
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }


    private void loadData() {
        // The dialog opened here is closed in both handleResult and onError.
        LoadingDialog.show(getActivity());
        // Resetting the page and the no-more flag lets load-more work again after a re-sort on a
        // list that had reached its end.
        pageNumber = 1;
        recyclerView.setNoMore(false);
        Subscription subscription = ApiClient.create(ApiUrls.ShopAllItemsApi.class, UserSession.GETINSTANCE.getSession())
                .listShopAllItems("", companyId, sortType, 1, 12)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((ShopAllResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure the old adapter and its items stay on screen.
                        LoadingDialog.dismiss();
                    }

                    public void handleResult(ShopAllResult result) {
                        LoadingDialog.dismiss();
                        if ("200".equals(result.getResult().getCode())) {
                            totalCount = result.getData().getTotalcount();
                            // A new adapter replaces the whole list, and later pages are appended
                            // to this one.
                            adapter = new ShopAllAdapter(result.getData().getList());
                            recyclerView.setAdapter(adapter);
                        } else {
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }


    class ShopAllAdapter extends RecyclerView.Adapter<ShopAllAdapter.ViewHolder> {

        private List<ShopAllResult.DataBean.ListBean> items;

        public ShopAllAdapter(List<ShopAllResult.DataBean.ListBean> items) {
            this.items = items != null ? items : new ArrayList<ShopAllResult.DataBean.ListBean>();
        }

        public void addItems(List<ShopAllResult.DataBean.ListBean> items) {
            if (items != null) {
                // Inserting at size() is the same as appending. notifyDataSetChanged then redraws
                // every cell, not only the new ones.
                this.items.addAll(this.items.size(), items);
                notifyDataSetChanged();
            }
        }


        public ShopAllAdapter.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // With a null parent the layout's root layout_ attributes are ignored, so the
            // RecyclerView's layout manager supplies default layout params.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_crop_seed_recycler_view_item, null);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public ShopAllAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ShopAllAdapter.ViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * Binds a cell the way ShopActiveFragment does, but without a promotion-type label.
         */
        public void bindItem(ShopAllAdapter.ViewHolder holder, int position) {
            final ShopAllResult.DataBean.ListBean item = items.get(position);
            holder.nameTextView.setText(item.getOnlineTitle());
            // A zero or negative price shows placeholder text and hides smallTextView. Otherwise
            // "#0.00" formatting turns 3 into "￥3.00" and 12.5 into "￥12.50".
            if (item.getPrice() <= 0) {
                holder.priceTextView.setText("价格待定");
                holder.smallTextView.setVisibility(View.GONE);
            } else {
                holder.priceTextView.setText("￥" + new DecimalFormat("#0.00").format(item.getPrice()));
                holder.smallTextView.setVisibility(View.VISIBLE);
            }
            // The 400x400 thumbnail reuses the extension after the last dot, e.g. "x.png" becomes
            // "x.png.400x400.png". A path with no dot uses the plain name.
            String url = item.getDefaultImg();
            if (!TextUtils.isEmpty(url)) {
                // request the 400x400 thumbnail of the image
                String[] array = url.split("\\.");
                url = "https://images.example/" + url + (array.length > 1 ? ".400x400." + array[array.length - 1] : "");
            } else {
                url = "https://images.example/" + url;
            }
            Glide.with(getActivity())
                    .load(url)
                    .dontAnimate()
                    .into(holder.imageView);


            // Only the first click within each 600 ms window opens the product page, so a double
            // tap does not start two activities.
            RxView.clicks(holder.itemView)
                    .throttleFirst(600, TimeUnit.MILLISECONDS)

                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            Intent intent = ProductInfoActivtiy.createIntent(getActivity(), item.getId() + "");
                            startActivity(intent);
                        }
                    });
            String actionImagePath = item.getPromotionIcon();
            // Both branches set visibility because holders are recycled, so an icon from an
            // earlier item never lingers.
            if (TextUtils.isEmpty(actionImagePath)) {
                holder.actionImageView.setVisibility(View.GONE);
            } else {
                holder.actionImageView.setVisibility(View.VISIBLE);
                Glide.with(getActivity())
                        .load("https://images.example/" + actionImagePath)
                        .dontAnimate()
                        .into(holder.actionImageView);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the cell's child views, found once when the holder is created, for reuse on each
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
                this.imageView = itemView.findViewById(R.id.image_view);
                this.nameTextView = itemView.findViewById(R.id.name_text_view);
                this.priceTextView = itemView.findViewById(R.id.price_text_view);
                this.smallTextView = itemView.findViewById(R.id.small_text_view);
                this.actionImageView = itemView.findViewById(R.id.action_image_view);
            }
        }
    }
}
