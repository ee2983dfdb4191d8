/*
 * Lists a shop's promotional products in a two-column grid filled by a single request, with no
 * refresh and no paging. newInstance stores the company id in the arguments, onCreate reads it
 * back, and onCreateView configures the list and then calls loadData. loadData fetches the list on
 * an IO thread and handles the reply on the main thread. On code "200" it installs a new adapter
 * holding the returned items; other codes and errors show a toast. Each cell shows title, price, a
 * label chosen by promotion type, a thumbnail and an optional promotion icon, and opens the
 * product page when tapped.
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
import com.example.nagoya.bean.ShopPromotionProductResult;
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

public class ShopActiveFragment extends BaseFragment {

    private String companyId;
    private RelativeLayout emptyLayout;
    private XRecyclerView recyclerView;
    /**
     * Item count from the last successful reply.
     */
    private int totalCount;

    /**
     * The arguments key here must match the one onCreate reads; ShopAllFragment uses the same key
     * string.
     */
    public static ShopActiveFragment newInstance(String companyId) {
        ShopActiveFragment fragment = new ShopActiveFragment();
        Bundle args = new Bundle();
        args.putString("ShopDetailInfoActivity.companyId", companyId);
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
        View view = inflater.inflate(R.layout.fragment_shop_active, container, false);
        emptyLayout = view.findViewById(R.id.empty_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Progress styles are stored as string resources and parsed to int, so a non-numeric
        // resource value would throw NumberFormatException.
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        recyclerView.setEmptyView(emptyLayout);
        // Pull-to-refresh and load-more are both off, so the whole list comes from the one request
        // in loadData and the listener below does nothing.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

            }
        });
        // 5 dp spacing, given the same column count, 2, as the grid layout manager on the next
        // line.
        recyclerView.addItemDecoration(new XRecyclerViewSpaceItemDecoration(DensityUtils.dp2px(getActivity(), 5.0F), 2));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The request starts as soon as the view exists, and the adapter is set later when the
        // reply arrives.
        loadData();
        return view;
    }

    private void loadData() {
        // The session token from UserSession is passed to the client. The work runs on the IO
        // scheduler and results are observed on the main thread, so handleResult can touch views.
        Subscription subscription = ApiClient.create(ApiUrls.ShopPromotionProductApi.class, UserSession.GETINSTANCE.getSession())
                .listShopPromotionProducts(companyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        // The raw Observer receives Object, so the reply is cast here; a reply of
                        // any other type would throw ClassCastException.
                        handleResult((ShopPromotionProductResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed request only shows a toast, and the list keeps whatever it
                        // showed before, which is nothing on the first load.
                        ToastUtils.show(getActivity(), throwable.getMessage());
                    }

                    public void handleResult(ShopPromotionProductResult result) {
                        // Putting the constant first means a null code takes the else branch
                        // instead of throwing.
                        if ("200".equals(result.getResult().getCode())) {
                            totalCount = result.getData().getCount();
                            // A successful reply replaces the adapter instead of appending to the
                            // old one.
                            ShopActiveAdapter adapter = new ShopActiveAdapter(result.getData().getList());
                            recyclerView.setAdapter(adapter);
                        } else {
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                });
        // Added to the subscriptions collection inherited from BaseFragment, together with the
        // fragment's other requests.
        subscriptions.add(subscription);
    }

    class ShopActiveAdapter extends RecyclerView.Adapter<ShopActiveAdapter.ViewHolder> {

        private List<ShopPromotionProductResult.DataBean.ListBean> items;

        public ShopActiveAdapter(List<ShopPromotionProductResult.DataBean.ListBean> items) {
            // A null list becomes an empty one, so getItemCount and items.get never dereference
            // null.
            this.items = items != null ? items : new ArrayList<ShopPromotionProductResult.DataBean.ListBean>();
        }

        @Override
        public ShopActiveAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ShopActiveAdapter.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent with attachToRoot false applies the layout's root size attributes
            // without adding the view twice; the RecyclerView attaches it later.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_crop_seed_recycler_view_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ShopActiveAdapter.ViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(ShopActiveAdapter.ViewHolder holder, int position) {
            final ShopPromotionProductResult.DataBean.ListBean item = items.get(position);
            holder.nameTextView.setText(item.getOnlineTitle());
            // A zero or negative price shows placeholder text and hides smallTextView. Any other
            // price is formatted with "#0.00": 12.5 gives "￥12.50" and 0.5 gives "￥0.50".
            if (item.getPrice() <= 0) {
                holder.priceTextView.setText("价格待定");
                holder.smallTextView.setVisibility(View.GONE);
            } else {
                holder.priceTextView.setText("￥" + new DecimalFormat("#0.00").format(item.getPrice()));
                holder.smallTextView.setVisibility(View.VISIBLE);
            }
            String activity = "";
            // Types 2 and 3 share a label. Any other type leaves activity empty, which hides the
            // label below.
            switch (item.getTypes()) {
                case 1:
                    activity = "满赠";
                    break;
                case 2:
                    activity = "满减";
                    break;
                case 3:
                    activity = "满减";
                    break;
                case 4:
                    activity = "打包促销";
                    break;
                case 5:
                    activity = "线上专题";
                    break;
            }
            // Visibility is set in both branches because holders are recycled; a cell reused from
            // a labelled item would otherwise keep that label.
            if (TextUtils.isEmpty(activity)) {
                holder.activityTextView.setVisibility(View.GONE);

            } else {
                holder.activityTextView.setVisibility(View.VISIBLE);
                holder.activityTextView.setText(activity);
            }
            // Builds the thumbnail URL from the part after the last dot. For example, "a/b.jpg"
            // becomes "a/b.jpg.400x400.jpg". With no dot in the name, the plain image URL is used.
            // An empty path gives just the host prefix.
            String url = item.getDefaultImg();
            if (!TextUtils.isEmpty(url)) {
                // request the 400x400 thumbnail of the image
                String[] array = url.split("\\.");
                // split drops trailing empty strings, so a name ending in a dot such as "b."
                // yields one part and gets no thumbnail suffix.
                url = "https://images.example/" + url + (array.length > 1 ? ".400x400." + array[array.length - 1] : "");
            } else {
                url = "https://images.example/" + url;
            }
            // dontAnimate shows the image without Glide's default fade-in.
            Glide.with(getActivity())
                    .load(url)
                    .dontAnimate()
                    .into(holder.imageView);


            // throttleFirst passes the first click and drops any further clicks within 600 ms, so
            // a double tap opens the product page once.
            RxView.clicks(holder.itemView)
                    .throttleFirst(600, TimeUnit.MILLISECONDS)

                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            // The numeric id is turned into a string by concatenating it with "".
                            Intent intent = ProductInfoActivtiy.createIntent(getActivity(), item.getId() + "");
                            startActivity(intent);
                        }
                    });
            String actionImagePath = item.getPromotionIcon();
            // As with the label, both branches set visibility so a recycled cell does not show a
            // stale icon.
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
         * Holds the cell's child views, found once when the holder is created, so binding does not
         * look them up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private TextView nameTextView;
            private TextView priceTextView;
            private TextView activityTextView;
            private TextView smallTextView;
            private ImageView actionImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                this.imageView = itemView.findViewById(R.id.image_view);
                this.nameTextView = itemView.findViewById(R.id.name_text_view);
                this.priceTextView = itemView.findViewById(R.id.price_text_view);
                this.activityTextView = itemView.findViewById(R.id.activity_text_view);
                smallTextView = itemView.findViewById(R.id.small_text_view);
                this.actionImageView = itemView.findViewById(R.id.action_image_view);
            }
        }
    }
}
