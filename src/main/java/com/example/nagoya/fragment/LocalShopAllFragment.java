/*
 * Shows one shop's products in a two-column grid, ten per request, fetched from the channel
 * product list API with the shop id and a sort key. newInstance puts both values into the fragment
 * arguments, onCreate reads them back, and onCreateView builds the list before requesting page 1.
 * Each scroll to the end raises page and fetches the next page, whose items the inner adapter
 * appends to the list it was created with. A cell shows the title, a two-decimal price and a
 * thumbnail, and a tap opens the product detail screen.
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
import com.example.nagoya.bean.ChannelProductListResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.DensityUtils;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.utils.XRecyclerViewSpaceItemDecoration;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Observer;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocalShopAllFragment extends BaseFragment {
    /**
     * Argument key for the sort order, written by newInstance and read by onCreate.
     */
    public static final String ORDER_BY_KEY = "orderBy";
    private XRecyclerView recyclerView;
    private LocalShopProductAdapter adapter;
    private String companyId;
    /**
     * The "def" value lasts only until onCreate replaces it with the argument; Bundle.getString
     * returns null for a key that was never put.
     */
    private String orderBy = "def";
    /**
     * 1-based number of the last page asked for; onLoadMore raises it before a request and the
     * failure paths lower it again.
     */
    private int page = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one newInstance writes. The id stays a string and is parsed with
        // Integer.parseInt on each request, so a non-numeric id throws NumberFormatException
        // there.
        companyId = getArguments().getString("ShopDetailInfoActivity.companyId");
        orderBy = getArguments().getString(ORDER_BY_KEY);
    }

    public static LocalShopAllFragment newInstance(String companyId, String orderBy) {
        LocalShopAllFragment fragment = new LocalShopAllFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ShopDetailInfoActivity.companyId", companyId);
        bundle.putString(ORDER_BY_KEY, orderBy);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_shop_all, container, false);
        // initViews must run first, because the response handlers write to recyclerView.
        initViews(view);
        loadFirstPage();

        return view;
    }

    /**
     * Asks for page 1 with size 10 and resets page to match, so later load-more requests continue
     * from 2. The loading dialog is dismissed both on error and in the result handler.
     */
    private void loadFirstPage() {
        LoadingDialog.show(getActivity());
        page = 1;
        subscriptions.add(ApiClient.create(ApiUrls.ChannelProductListApi.class, UserSession.GETINSTANCE.getSession())
                .listChannelProducts(Integer.parseInt(companyId), orderBy, 1, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Object commonResultObject) {
                        // The subscriber is untyped, so the response is cast here; any other type
                        // throws ClassCastException.
                        handleResult((ChannelProductListResult) commonResultObject);
                    }
                    private void handleResult(ChannelProductListResult result) {
                        LoadingDialog.dismiss();
                        // The result code is compared as the string "200"; any other code shows
                        // the server message as a toast and leaves the list as it was.
                        if ("200".equals(result.getResult().getCode())) {
                            List<ChannelProductListResult.DataBean.ListBean> dataList = result.getData().getList();
                            if (dataList.size() > 0) {
                                // A new adapter replaces any earlier one and keeps the response
                                // list itself, which appendItems later grows in place.
                                adapter = new LocalShopProductAdapter(dataList);
                                recyclerView.setAdapter(adapter);
                            } else {
                                // An empty first page turns off further load-more requests.
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                }));
    }
    /**
     * Requests the page that onLoadMore has already incremented. A failed request rolls page
     * back, so the next scroll asks for the same page again.
     */
    private void loadNextPage() {
        subscriptions.add(ApiClient.create(ApiUrls.ChannelProductListApi.class, UserSession.GETINSTANCE.getSession())
                .listChannelProducts(Integer.parseInt(companyId), orderBy, page, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        page--;
                        // Ends the footer's loading state so a later scroll can trigger another
                        // load-more.
                        recyclerView.loadMoreComplete();
                    }

                    @Override
                    public void onNext(Object commonResultObject) {
                        handleResult((ChannelProductListResult) commonResultObject);
                    }
                    private void handleResult(ChannelProductListResult result) {
                        recyclerView.loadMoreComplete();
                        if ("200".equals(result.getResult().getCode())) {
                            List<ChannelProductListResult.DataBean.ListBean> dataList = result.getData().getList();
                            if (dataList.size() > 0) {
                                // Needs the adapter that a non-empty first page created.
                                adapter.appendItems(dataList);
                            } else {
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            // A non-200 code also rolls page back: a refused page 3 leaves page at
                            // 2, so the next scroll asks for 3 again.
                            page--;
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                }));
    }

    private RelativeLayout emptyLayout;
    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.empty_layout);

        recyclerView = view.findViewById(R.id.local_all_recycler_view);
        // Both progress styles come from string resources parsed as ints; a non-numeric value
        // throws when the view is built.
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        recyclerView.setEmptyView(emptyLayout);
        // Pull-to-refresh is switched off, so only load-more drives requests and onRefresh does
        // nothing.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Raised before the request, so after page 1 the first scroll requests page 2.
                page++;
                loadNextPage();
            }
        });

        // 5 dp of spacing is converted to pixels, and the 2 matches the GridLayoutManager span
        // count set below.
        recyclerView.addItemDecoration(new XRecyclerViewSpaceItemDecoration(DensityUtils.dp2px(getActivity(), 5.0F), 2));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    }

    class LocalShopProductAdapter extends RecyclerView.Adapter<LocalShopProductAdapter.ViewHolder> {
        private List<ChannelProductListResult.DataBean.ListBean> items;

        public LocalShopProductAdapter(List<ChannelProductListResult.DataBean.ListBean> items) {
            this.items = items;
        }
        /**
         * Adds the new items after the last existing one and redraws the whole list; a null list
         * is ignored.
         */
        public void appendItems(List<ChannelProductListResult.DataBean.ListBean> appendItems) {
            if (appendItems != null) {
                this.items.addAll(items.size(), appendItems);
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
            return items.size();
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_crop_seed_recycler_view_item,null);
            return new ViewHolder(view);
        }
        public void bindItem(ViewHolder holder, int position) {
            final ChannelProductListResult.DataBean.ListBean item = items.get(position);
            holder.nameText.setText(item.getOnlineTitle());
            // Two fixed decimals, so a price of 12.5 shows as "￥12.50".
            holder.priceText.setText("￥" + new DecimalFormat("#0.00").format(item.getPrice()));
            String imgId = item.getDefaultImg();
            final String imgURL;
            if (!TextUtils.isEmpty(imgId)) {
                // Thumbnail URL is built from the image name plus a size suffix and the part after
                // the last dot. For example, "a.jpg" becomes "a.jpg.400x400.jpg". A name with no
                // dot uses the plain name.
                String[] fileNamePartList = imgId.split("\\.");
                // split takes a regex, hence the escaped dot, and only the last part is repeated:
                // "a.b.png" splits into three parts and becomes "a.b.png.400x400.png".
                String endPart = fileNamePartList.length > 1 ? ".400x400." + fileNamePartList[fileNamePartList.length - 1] : "";
                imgURL = "https://img.seedshop.example/" + imgId + endPart;

            } else {
                // An empty name gets no size suffix.
                imgURL = "https://img.seedshop.example/" + imgId;
            }
            // Glide is tied to the activity, and dontAnimate skips the fade when the image
            // arrives.
            Glide.with(getActivity()).load(imgURL).dontAnimate().into(holder.image);
            // Clicks are throttled: only the first tap in each 600 ms window opens the detail
            // screen, so a quick double tap opens it once.
            RxView.clicks(holder.itemView)
                    .throttleFirst(600L, TimeUnit.MILLISECONDS)
                    .subscribe(new rx.functions.Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            // The numeric id is turned into a string by concatenating it with an
                            // empty string.
                            Intent intent = ProductInfoActivtiy.createIntent(getActivity(),item.getId()+"");
                            startActivity(intent);
                        }
                    });
        }

        /**
         * Caches the three child views, looked up once per inflated cell.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView nameText;
            private TextView priceText;
            public ViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image_view);
                nameText = itemView.findViewById(R.id.name_text_view);
                priceText = itemView.findViewById(R.id.price_text_view);
            }
        }
    }
}
