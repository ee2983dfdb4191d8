/*
 * Lists one shop's packages, each a group of products, ten per request from the channel package
 * API, paged on scroll like the product grid. Each row nests a list of the package's products and
 * shows the package total and the saving against retail prices. Its pay button opens a dialog for
 * choosing how many packages to buy; confirming multiplies each item quantity in the package by
 * that count, sends the package to the order screen, then divides the quantities back. The count
 * set with the plus and minus buttons lives in one fragment field shared by every row's dialog.
 */
package com.example.nagoya.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.activity.PlaceOrderActivity;
import com.example.nagoya.activity.ProductInfoActivtiy;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.bean.CartListResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.PriceCalculator;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Observer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocalShopCouponFragment extends BaseFragment {
    /**
     * Unlike the product grid, the id is passed to the API as a string without parsing.
     */
    private String companyId;
    private LocalShopCouponAdapter adapter;
    private XRecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one newInstance writes.
        companyId = getArguments().getString("ShopDetailInfoActivity.companyId");
    }

    public static LocalShopCouponFragment newInstance(String companyId) {
        LocalShopCouponFragment fragment = new LocalShopCouponFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ShopDetailInfoActivity.companyId", companyId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_shop_coupon, container, false);
        initViews(view);
        // initViews must run first, because the handlers use recyclerView.
        loadFirstPage();
        return view;
    }

    /**
     * Resets page to 1 and requests it. A 200 response always gets a new adapter, even with no
     * packages, and the loading dialog is dismissed on both outcomes.
     */
    private void loadFirstPage() {
        LoadingDialog.show(getActivity());
        page = 1;
        subscriptions.add(ApiClient.create(ApiUrls.ChannelCartListApi.class, UserSession.GETINSTANCE.getSession())
                .listChannelPackages(companyId,page, 10)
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
                        handleResult((CartListResult) commonResultObject);
                    }
                    private void handleResult(CartListResult result) {
                        LoadingDialog.dismiss();
                        if ("200".equals(result.getResult().getCode())) {
                            // Only the first element of data is read, cast to DataBean, and its
                            // myCarts list becomes the rows.
                            List<CartListResult.DataBean.MyCartsBean> dataList = ((CartListResult.DataBean) result.getData().get(0)).getMyCarts();
                            adapter = new LocalShopCouponAdapter(dataList);
                            // The adapter keeps this list itself, and appendCarts later grows it
                            // in place.
                            recyclerView.setAdapter(adapter);
                        } else {
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                }));
    }

    /**
     * 1-based number of the last page asked for; onLoadMore raises it and a failed next-page
     * request lowers it.
     */
    private int page = 1;
    private RelativeLayout emptyLayout;
    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.empty_layout);

        recyclerView = view.findViewById(R.id.local_coupon_recycler_view);
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        recyclerView.setEmptyView(emptyLayout);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Raised before the request, so after page 1 the first scroll asks for page 2.
                page++;
                loadNextPage();
            }
        });
        recyclerView.setLayoutManager(new HPLinearLayoutManager(getActivity()));
    }
    /**
     * Package count prefilled when a pay dialog opens. It starts at 1 and only the plus and minus
     * buttons change it, so the value left by one row's dialog is prefilled in the next, whichever
     * row it belongs to.
     */
    private int quantity = 1;

    /**
     * The load-more footer is ended here when a page arrives or the request fails, as in
     * LocalShopAllFragment.
     */
    public void loadNextPage() {
        subscriptions.add(ApiClient.create(ApiUrls.ChannelCartListApi.class, UserSession.GETINSTANCE.getSession())
                .listChannelPackages(companyId,page, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        // Lowers page so the next scroll asks for the same page again: a failed
                        // page 2 leaves page at 1.
                        LoadingDialog.dismiss();
                        page--;
                        recyclerView.loadMoreComplete();
                        ToastUtils.show(getActivity(), "加载失败");
                    }

                    @Override
                    public void onNext(Object commonResultObject) {
                        handleResult((CartListResult) commonResultObject);
                    }
                    private void handleResult(CartListResult result) {
                        LoadingDialog.dismiss();
                        recyclerView.loadMoreComplete();
                        if ("200".equals(result.getResult().getCode())) {
                            List<CartListResult.DataBean.MyCartsBean> dataList = ((CartListResult.DataBean) result.getData().get(0)).getMyCarts();
                            // An empty page stops further load-more requests; a non-empty one is
                            // appended to the existing adapter's list.
                            if (dataList.size() > 0) {
                                adapter.appendCarts(dataList);
                            } else {
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                }));
    }
    class LocalShopCouponAdapter extends RecyclerView.Adapter<LocalShopCouponAdapter.ViewHolder> {
        private List<CartListResult.DataBean.MyCartsBean> carts;

        public LocalShopCouponAdapter(List<CartListResult.DataBean.MyCartsBean> carts) {
            this.carts = carts;
        }
        /**
         * Adds after the last existing row and redraws the whole list; null is ignored.
         */
        public void appendCarts(List<CartListResult.DataBean.MyCartsBean> appendCarts) {
            if (appendCarts != null) {
                this.carts.addAll(carts.size(), appendCarts);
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
            return carts.size();
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.local_shop_coupon_item, null);
            return new ViewHolder(view);
        }
        public void bindItem(ViewHolder holder, int position) {
            final CartListResult.DataBean.MyCartsBean cart = carts.get(position);
            holder.shopTitleText.setText(cart.getName());
            // Each bind builds a nested adapter over the cart's own item list, the same list the
            // confirm handler scales and restores.
            LocalProductAdapter itemAdapter = LocalShopCouponFragment.this.new LocalProductAdapter(cart.getItems());
            holder.productRecyclerView.setAdapter(itemAdapter);
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_local_shop_modify_num, null);

                    // show() builds and displays the dialog in one step; the reference is kept so
                    // cancel and confirm can close it.
                    final AlertDialog dialog = builder
                            .setView(dialogView)
                            .show();
                    final EditText text = dialogView.findViewById(R.id.product_num_edit_text);
                    // Prefilled with the shared count and fully selected, so typing replaces it.
                    text.setText("" + quantity);
                    text.selectAll();
                    // Open the soft keyboard once the dialog has been laid out
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager)text.getContext().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(text, 0);
                        }
                    }, 200);

                    dialogView.findViewById(R.id.subtract_image_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The field is reparsed on each tap, so manual edits are included. An
                            // empty field is reported, and a non-numeric one makes parseInt throw
                            // NumberFormatException.
                            if (TextUtils.isEmpty(text.getText())) {
                                ToastUtils.show(getActivity(), "商品数量不能为空");
                                return;
                            }
                            quantity = Integer.parseInt(String.valueOf(text.getText()));
                            // Lower bound: a field of "1" or less only shows a toast, while "5"
                            // becomes 4.
                            if (quantity <= 1) {
                                ToastUtils.show(getActivity(), "数量不能小于1");
                            } else {
                                quantity --;
                                text.setText(quantity + "");
                                // Moves the cursor after the last digit, to position 2 for "10".
                                text.setSelection(("" + quantity).length());
                            }
                        }
                    });

                    dialogView.findViewById(R.id.add_image_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(text.getText())) {
                                ToastUtils.show(getActivity(), "商品数量不能为空");
                                return;
                            }
                            quantity = Integer.parseInt(String.valueOf(text.getText()));
                            // Upper bound: "9999" or more only shows a toast, while "42" becomes
                            // 43.
                            if (quantity >= 9999) {
                                ToastUtils.show(getActivity(), "最大购买量为9999");
                            } else {
                                quantity ++;
                                text.setText(quantity + "");
                                text.setSelection(("" + quantity).length());
                            }
                        }
                    });
                    dialogView.findViewById(R.id.cancel_text_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialogView.findViewById(R.id.confirm_text_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks the field rather than the shared count. It must be non-empty
                            // and within 1 to 9999, so "0" and "10000" are refused with a toast
                            // and the dialog stays open.
                            if (TextUtils.isEmpty(text.getText())) {
                                ToastUtils.show(getActivity(), "商品数量不能为空");
                            } else {
                                // This local shadows the field, so a value typed and then
                                // confirmed is not carried into the next dialog.
                                int quantity = Integer.parseInt(String.valueOf(text.getText()));
                                if (quantity < 1) {
                                    ToastUtils.show(getActivity(), "商品数量不能小于1");
                                } else if (quantity > 9999) {
                                    ToastUtils.show(getActivity(), "超出最大购买量");
                                } else {
                                    // Scale the package quantities for the order, then restore them afterwards
                                    CartListResult.DataBean dataBean = new CartListResult.DataBean();
                                    List<CartListResult.DataBean.MyCartsBean> cartList = new ArrayList<>();
                                    List<CartListResult.DataBean.MyCartsBean.ItemsBean> itemsBeans = cart.getItems();
                                    for (int i = 0; i < itemsBeans.size(); i++) {
                                        CartListResult.DataBean.MyCartsBean.ItemsBean itemsBean = itemsBeans.get(i);
                                        // Scaling happens in place on the cart's items: an item
                                        // with qty 2 and a count of 3 goes out as 6.
                                        itemsBean.setQty(itemsBean.getQty() * quantity);
                                    }
                                    // The row's own cart object is wrapped in a fresh DataBean
                                    // with a one-element list.
                                    cartList.add(cart);
                                    dataBean.setMyCarts(cartList);
                                    Intent intent = PlaceOrderActivity.createIntent(getActivity());
                                    // The order screen gets the wrapped package under "myCarts"
                                    // and a true "product_details" flag.
                                    intent.putExtra("myCarts", dataBean);
                                    intent.putExtra("product_details", true);
                                    startActivity(intent);
                                    List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = cart.getItems();
                                    for (int i = 0; i < items.size(); i++) {
                                        CartListResult.DataBean.MyCartsBean.ItemsBean item = items.get(i);
                                        // Divides by the same count after startActivity, so 6 / 3
                                        // gives back 2 and the list the nested adapter reads holds
                                        // per-package quantities again.
                                        item.setQty(item.getQty() / quantity);
                                    }

                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                }
            });
            // Totals are summed per item from unit values and quantity: for price 8, retail price
            // 10 and qty 3 the two terms are PriceCalculator.multiply(8, 3) and multiply(2, 3).
            double totalPrice = 0;
            double totalSavePrice = 0;
            for (CartListResult.DataBean.MyCartsBean.ItemsBean itemsBean : cart.getItems()) {
                totalPrice += PriceCalculator.multiply(itemsBean.getPrice(), itemsBean.getQty());
                totalSavePrice += PriceCalculator.multiply(itemsBean.getRetailPrice() - itemsBean.getPrice(), itemsBean.getQty());
            }
            // Both totals use two fixed decimals, so 24 shows as "￥24.00".
            holder.numPriceText.setText("￥" + new DecimalFormat("#0.00").format(totalPrice));
            holder.saveText.setText("立即节省:  ￥" + new DecimalFormat("#0.00").format(totalSavePrice));
        }
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView numPriceText;
            private TextView shopTitleText;
            private RecyclerView productRecyclerView;
            private TextView payButton;
            private TextView saveText;
            public ViewHolder(View itemView) {
                super(itemView);
                numPriceText = itemView.findViewById(R.id.num_price_text_view);
                shopTitleText = itemView.findViewById(R.id.shop_title_text_view);
                productRecyclerView = itemView.findViewById(R.id.product_recycler_view);
                // Each holder sets its layout manager once, so rebinding only swaps the nested
                // adapter.
                productRecyclerView.setLayoutManager(new HPLinearLayoutManager(getActivity()));
                payButton = itemView.findViewById(R.id.pay_text_view);
                saveText = itemView.findViewById(R.id.save_text_view);
            }
        }
    }
    /**
     * Shows the products of one package. It is an inner class, so it is created through
     * LocalShopCouponFragment.this.new and uses the fragment's activity.
     */
    public class LocalProductAdapter extends RecyclerView.Adapter<LocalProductAdapter.ViewHolder> {
        private List<CartListResult.DataBean.MyCartsBean.ItemsBean> items;

        public LocalProductAdapter(List<CartListResult.DataBean.MyCartsBean.ItemsBean> items) {
            this.items = items;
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
            // Inflated against the parent without attaching, so the item root's layout params are
            // applied.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.local_shop_coupon_product_item, parent, false);
            return new ViewHolder(view);
        }
        public void bindItem(ViewHolder holder, int position) {
            final CartListResult.DataBean.MyCartsBean.ItemsBean item = items.get(position);
            String imgId = item.getDefaultImg();
            final String imgURL;
            if (!TextUtils.isEmpty(imgId)) {
                String[] fileNamePartList = imgId.split("\\.");
                // Same naming rule as the product grid, but with a 220x220 thumbnail. A name with
                // no dot uses the plain name.
                String endPart = fileNamePartList.length > 1 ? ".220x220." + fileNamePartList[fileNamePartList.length - 1] : "";
                // For example, "b.png" becomes "b.png.220x220.png".
                imgURL = "https://img.seedshop.example/" + imgId + endPart;

            } else {
                imgURL = "https://img.seedshop.example/" + imgId;
            }

            Glide.with(getActivity()).load(imgURL).dontAnimate().into(holder.image);
            // The quantity is shown with an x prefix, so qty 2 appears as "x2".
            holder.numText.setText("x" + item.getQty());
            // The trailing spaces leave a gap after the price text.
            holder.priceText.setText("￥" + new DecimalFormat("#0.00").format(item.getPrice()) + "    ");
            // Made visible on every bind, so a recycled holder always shows the retail price.
            holder.retailPriceText.setVisibility(View.VISIBLE);
            holder.retailPriceText.setText("￥" + new DecimalFormat("#0.00").format(item.getRetailPrice()) + " ");
            holder.standardText.setText(item.getSkuName());
            holder.productNameText.setText("" + item.getItemName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the product detail screen for this item's id, turned into a
                    // string.
                    Intent intent = ProductInfoActivtiy.createIntent(getActivity(),item.getItemId()+"");
                    startActivity(intent);
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView standardText;
            private TextView priceText;
            private TextView numText;
            private TextView productNameText;
            private TextView retailPriceText;
            public ViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.product_image_view);
                standardText = itemView.findViewById(R.id.standard_text_view);
                priceText = itemView.findViewById(R.id.price_text_view);
                numText = itemView.findViewById(R.id.num_text_view);
                productNameText = itemView.findViewById(R.id.product_name_text_view);
                retailPriceText = itemView.findViewById(R.id.retail_price_text_view);
                // Draws the retail price struck through.
                retailPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }
}
