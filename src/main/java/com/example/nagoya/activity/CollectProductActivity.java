/*
 * Lists the products the signed-in user follows, page by page, and opens a product's detail screen
 * when a row is tapped. markInitialized loads page 1 into a new CollectProductAdapter. Later
 * scrolls to the end call loadMore, which appends the next page or marks the list as finished, and
 * page is the counter these two paths share. Each row also carries a cart button whose click runs
 * a chain. loadItemDetail fetches the item and checkAndAddToCart validates it and posts the add.
 * loadCart then sums quantities across the cart and pushes the total to MainActivity's badge.
 */
package com.example.nagoya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.CartListResult;
import com.example.nagoya.bean.CollectProductListResult;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.ShowItemsResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.fragment.ProductInfoDetailsFragment;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Subscriber;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CollectProductActivity extends BaseActivity {

    private TextView backTextView;

    private RelativeLayout emptyLayout;

    private XRecyclerView recyclerView;

    private CollectProductAdapter adapter;

    /**
     * The number of the last page requested. markInitialized resets it to 1, and onLoadMore raises
     * it before each loadMore call.
     */
    private int page = 1;
    /**
     * The count reported with the first page; only the first-page load writes it.
     */
    private int totalCount;

    /**
     * The running sum of cart quantities, rebuilt from zero by each loadCart result.
     */
    private int cartCount;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_collect_product);
        initWindow();
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();

        LoadingDialog.show(CollectProductActivity.this);

        // Resetting page here means a later load-more asks for page 2 even if this method runs
        // again after paging.
        page = 1;
        Subscription s = ApiClient.create(ApiUrls.CollectProductListApi.class, UserSession.GETINSTANCE.getSession()).listFollowedProducts(page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onNext(Object object) {
                handleResult((CollectProductListResult) object);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialog.dismiss();
            }

            public void handleResult(CollectProductListResult result) {
                LoadingDialog.dismiss();
                // Putting the literal first sends a null code to the else branch, which shows the
                // server message and creates no adapter.
                if ("200".equals(result.getResult().getCode())) {
                    totalCount = result.getData().getCount();
                    // The first page's list becomes the backing list that loadMore appends to, so
                    // load-more depends on this adapter having been created.
                    adapter = new CollectProductAdapter(result.getData().getList());
                    recyclerView.setAdapter(adapter);
                } else {
                    ToastUtils.show(CollectProductActivity.this, result.getResult().getMessage());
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
        // Both progress styles come from string resources parsed as integers, so those resources
        // must hold plain decimal numbers or parseInt throws NumberFormatException.
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        recyclerView.setEmptyView(emptyLayout);
        // Only load-more is enabled, so the listener's onRefresh() is never expected and does
        // nothing.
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
        recyclerView.setLayoutManager(new HPLinearLayoutManager(CollectProductActivity.this));
    }

    public void loadMore() {
        Subscription s = ApiClient.create(ApiUrls.CollectProductListApi.class, UserSession.GETINSTANCE.getSession()).listFollowedProducts(page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onNext(Object object) {
                handleResult((CollectProductListResult) object);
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

            public void handleResult(CollectProductListResult result) {
                recyclerView.loadMoreComplete();
                if ("200".equals(result.getResult().getCode())) {
                    List<CollectProductListResult.DataBean.ListBean> items = result.getData().getList();
                    // A success that carries a null or empty list is taken as the end of the data.
                    // setNoMore(true) marks the list as having no more pages, and page keeps the
                    // number of that empty page.
                    if (items != null && items.size() > 0) {
                        adapter.appendItems(items);
                    } else {
                        recyclerView.setNoMore(true);
                    }
                } else {
                    page--;
                    ToastUtils.show(CollectProductActivity.this, result.getResult().getMessage());
                }
            }
        });
        subscriptions.add(s);
    }

    class CollectProductAdapter extends RecyclerView.Adapter<CollectProductAdapter.ViewHolder> {

        private List<CollectProductListResult.DataBean.ListBean> items;

        /**
         * Adds a later page to the list the adapter already holds. Both the constructor and this
         * method guard against null.
         */
        public void appendItems(List<CollectProductListResult.DataBean.ListBean> items) {
            if (items != null) {
                // Inserting at this.items.size() appends to the end: with 10 items shown, a page
                // of 10 new items lands at positions 10 to 19. notifyDataSetChanged then rebinds
                // every row, not just the new range.
                this.items.addAll(this.items.size(), items);

                notifyDataSetChanged();
            }
        }

        public CollectProductAdapter(List<CollectProductListResult.DataBean.ListBean> items) {
            // A null list becomes an empty ArrayList, so getItemCount returns 0 and appendItems
            // has a list to add to. A non-null list is stored as given, not copied.
            this.items = items != null ? items : new ArrayList<CollectProductListResult.DataBean.ListBean>();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View contentView = LayoutInflater.from(CollectProductActivity.this).inflate(R.layout.activity_search_product_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(contentView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final CollectProductListResult.DataBean.ListBean item = items.get(position);

            String img = item.getDefaultImg();
            String imgUrl = "";
            // Worked example: for img "a/b.jpg" the split yields two parts, so the URL ends in
            // "a/b.jpg.220x220.jpg". A name with no dot, such as "abc", gets no suffix. Only the
            // text after the last dot is reused.
            if (!TextUtils.isEmpty(img)) {
                // 220x220 thumbnail variant, keeping the original extension
                imgUrl = "https://img.shop-assets.example/" + img + (img.split("\\.").length > 1 ? ".220x220." + img.substring(img.lastIndexOf(".") + 1) : "");
            } else {
                imgUrl = "https://img.shop-assets.example/" + img;
            }
            // Glide loads the URL into the row's image without the default animation and shows
            // R.drawable.error if loading fails.
            Glide.with(CollectProductActivity.this).load(imgUrl).dontAnimate().error(R.drawable.error).into(holder.imageView);

            holder.titleTextView.setText(item.getOnlineTitle());
            // The small label's text is set on every bind; only its visibility depends on the
            // price below.
            holder.smallTextView.setText("起");
            // A minimum price of zero or less shows a fixed placeholder text and hides the small
            // label. Any positive price is formatted with two decimals by "#0.00", e.g. 12.5
            // becomes "￥12.50" and 0.5 becomes "￥0.50".
            if (item.getMinPrice() <= 0) {
                holder.priceTextView.setText("价格待定");
                holder.smallTextView.setVisibility(View.GONE);
            } else {
                holder.priceTextView.setText("￥" + new DecimalFormat("#0.00").format(item.getMinPrice()));
                holder.smallTextView.setVisibility(View.VISIBLE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The numeric id is turned into a String by concatenation with "" before being
                    // passed to createIntent.
                    Intent intent = ProductInfoActivtiy.createIntent(CollectProductActivity.this, item.getId() + "");
                    startActivity(intent);
                }
            });

            // The cart button is set to GONE on every bind. Its listener, set below, would start
            // the add-to-cart chain through loadItemDetail with this row's item id.
            holder.cartButton.setVisibility(View.GONE);
            holder.cartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadItemDetail(item.getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private ImageView actionImageView;
            private TextView titleTextView;
            private TextView priceTextView;
            private TextView smallTextView;
            private final ImageButton cartButton;

            public ViewHolder(View itemView) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(R.id.image_view);
                titleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
                priceTextView = (TextView) itemView.findViewById(R.id.price_text_view);
                actionImageView = (ImageView) itemView.findViewById(R.id.action_image_view);
                smallTextView = (TextView) itemView.findViewById(R.id.small_text_view);
                cartButton = (ImageButton) itemView.findViewById(R.id.gou_wu_che);
            }
        }
    }

    /**
     * Tests the fetched item before adding it to the cart. A getIsOnline value of 1 is checked
     * first, then a getIsRegionSale value of 0, and either one sets a fixed toast message in place
     * of the cart request. When neither applies, it adds the item's first SKU and then refreshes
     * the cart badge.
     */
    private void checkAndAddToCart(ShowItemsResult.DataBean item) {
        LoadingDialog.show(CollectProductActivity.this);

        String msg = "";
        if (item.getIsOnline() == 1) {
            msg = "该商品暂时只展示不能购买";
        } else if (item.getIsRegionSale() == 0) {
            msg = "该商品不在本地区销售";
        }

        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(CollectProductActivity.this, msg);
        } else {
            ApiUrls.CartAddApi cartApi = ApiClient.create(ApiUrls.CartAddApi.class, UserSession.GETINSTANCE.getSession());
            // Only the first entry of getItemSkus() is used, so the item must have at least one
            // SKU or get(0) throws.
            ShowItemsResult.DataBean.ItemSkusBean itemSkusBean = item.getItemSkus().get(0);
            int quantity = 1;
            // For example, a getMoq value of 6 sends quantity 6, while 0 or a negative value keeps
            // quantity 1.
            if (itemSkusBean.getMoq() > 0) {
                quantity = itemSkusBean.getMoq();
            }
            // The cart key joins the company id and SKU id with an underscore, e.g. company 12 and
            // SKU 345 give "12_345".
            Subscription s = cartApi.addOrUpdateCart(item.getCompanyId() + "_" + itemSkusBean.getId(), quantity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                @Override
                public void onNext(Object object) {
                    handleResult((CommonResult) object);
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                    LoadingDialog.dismiss();
                }

                public void handleResult(CommonResult result) {
                    LoadingDialog.dismiss();
                    if ("200".equals(result.getResult().getCode())) {

                    }
                    // The server message is shown whatever the code, and the badge refresh below
                    // also runs after both success and failure.
                    ToastUtils.show(CollectProductActivity.this, result.getResult().getMessage());


                    // A logged-in user gets a full recount from loadCart; otherwise the badge is
                    // set straight to 0.
                    if (UserSession.GETINSTANCE.isLogin()) {
                        loadCart();
                    } else {
                        MainActivity.updateCartBadge(CollectProductActivity.this, 0);
                    }
                }
            });
            subscriptions.add(s);
        }
    }

    /**
     * Fetches the whole cart and recomputes the badge number from it, replacing whatever cartCount
     * held before.
     */
    private void loadCart() {

        Subscription s = ApiClient.create(ApiUrls.CartShowApi.class, UserSession.GETINSTANCE.getSession()).showCarts().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object object) {
                handleResult((CartListResult) object);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialog.dismiss();
            }

            public void handleResult(CartListResult result) {
                LoadingDialog.dismiss();
                // cartCount is zeroed before the code check, so a non-200 reply pushes 0 to the
                // badge through the else branch.
                cartCount = 0;
                if ("200".equals(result.getResult().getCode())) {
                    final List<CartListResult.DataBean> cartItems = result.getData();

                    // Quantities are summed across three nesting levels: result groups, their
                    // MyCarts lists, and each cart's items. For example, one group with two carts
                    // holding items of qty 2 and 3 gives a badge of 5. Every nested list must be
                    // non-null for the loops to run.
                    for (int i = 0; i < cartItems.size(); i++) {
                        CartListResult.DataBean dataBean = cartItems.get(i);
                        List<CartListResult.DataBean.MyCartsBean> items = dataBean.getMyCarts();

                        for (int j = 0; j < items.size(); j++) {
                            CartListResult.DataBean.MyCartsBean subItem = items.get(j);
                            List<CartListResult.DataBean.MyCartsBean.ItemsBean> subItems = subItem.getItems();

                            for (int k = 0; k < subItems.size(); k++) {
                                CartListResult.DataBean.MyCartsBean.ItemsBean itemsBean = subItems.get(k);

                                cartCount += itemsBean.getQty();
                            }
                        }
                    }
                    MainActivity.updateCartBadge(CollectProductActivity.this, cartCount);
                } else {
                    MainActivity.updateCartBadge(CollectProductActivity.this, cartCount);
                }
            }
        });
        subscriptions.add(s);
    }

    /**
     * Fetches a single item by its id, sent as a String through
     * ProductInfoDetailsFragment.ItemService. On a 200 code it passes the item data to
     * checkAndAddToCart; errors and other codes end the chain with no message.
     */
    public void loadItemDetail(int id) {

        Subscription s = ApiClient.create(ProductInfoDetailsFragment.ItemService.class, UserSession.GETINSTANCE.getSession()).fetchItem(id + "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object object) {
                handleResult((ShowItemsResult) object);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            public void handleResult(ShowItemsResult result) {
                if ("200".equals(result.getResult().getCode())) {
                    // After this toast, checkAndAddToCart is still called and runs its own checks
                    // on the same data.
                    if (result.getData().getIsRegionSale() == 0) {
                        ToastUtils.show(CollectProductActivity.this, "该商品不在本地区销售");
                    }
                    checkAndAddToCart(result.getData());
                }
            }
        });
        subscriptions.add(s);
    }
}
