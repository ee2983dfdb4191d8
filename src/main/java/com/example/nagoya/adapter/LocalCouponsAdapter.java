/*
 * Lists coupons that can be claimed, filling each card of the shared my-coupons layout with the
 * company name, discount, spending threshold and validity. The list given to the constructor is
 * kept and appended to directly, so appendCoupons grows the caller's own list and then redraws
 * every row. Tapping a card shows a loading dialog and sends a claim request for that coupon on an
 * IO thread. Back on the main thread, it closes the dialog and toasts the server's message.
 */
package com.example.nagoya.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.LocalCouponsResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;

import rx.Observer;

import java.text.DecimalFormat;
import java.util.List;

public class LocalCouponsAdapter extends RecyclerView.Adapter<LocalCouponsAdapter.ViewHolder> {
    /**
     * Backing list read by binding and counting and extended by appendCoupons, so it has to be
     * non-null from construction on.
     */
    private List<LocalCouponsResult.DataBean> coupons = null;

    private Context context = null;

    private final LayoutInflater inflater;

    public LocalCouponsAdapter(Context context, List<LocalCouponsResult.DataBean> coupons) {
        this.coupons = coupons;
        this.context = context;
        inflater= LayoutInflater.from(context);
    }

    public void appendCoupons(List<LocalCouponsResult.DataBean> coupons) {
        if (coupons != null) {
            // Inserting at index size() adds the batch at the end of the list, and a null batch is
            // ignored; notifyDataSetChanged rebinds every row, not only the new ones.
            this.coupons.addAll(this.coupons.size(), coupons);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_my_coupons_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LocalCouponsResult.DataBean coupon = coupons.get(position);
        // Claimable coupons never show a status label, so it is hidden on every bind, which also
        // clears any label on a recycled holder.
        holder.statusText.setVisibility(View.GONE);

        holder.shopNameText.setText(coupon.getCompanyName());
        // Two fixed decimals: a discount of 5 shows as "5.00" and 0.5 as "0.50".
        holder.priceText.setText(new DecimalFormat("#0.00").format(coupon.getDiscount()) + "");

        double strPrice = coupon.getFullPrice();
        // A full price of zero or less means there is no spending threshold and shows the
        // unrestricted label; a price of 100 shows the label for spending 100.00.
        if (strPrice <= 0.0f) {
            holder.prePriceText.setText("【不限使用】");
        } else {
            holder.prePriceText.setText("【满" + new DecimalFormat("#0.00").format(strPrice) + "可用】");
        }

        // Use way 3 shows a relative validity, the fixed-day count after claiming; every other
        // value shows the absolute start and end times joined by a tilde.
        if (coupon.getUseWay() == 3) {
            holder.dateText.setText("领取后" + coupon.getFixedDays() + "天内有效");
        } else {
            holder.dateText.setText(coupon.getUseStartTime() + " ～ " + coupon.getUseEndTime());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens before the request and is closed in both handleResult and
                // onError, so either outcome dismisses it.
                LoadingDialog.show(context);
                // The request is subscribed on the IO scheduler and observed on the main thread,
                // which the dialog and toast calls need; the company id is sent as a string and
                // the coupon id as returned by the bean.
                ApiClient.create(ApiUrls.CouponReceiveApi.class, UserSession.GETINSTANCE.getSession())
                        .receiveCoupon(coupon.getCompanyId()+"",coupon.getId())
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onNext(Object o) {
                                // Each emitted item is cast to CommonResult, so an item of any
                                // other type would throw ClassCastException here.
                                handleResult((CommonResult) o);
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // A failure only closes the dialog, and no message is shown to the
                                // user.
                                LoadingDialog.dismiss();

                            }

                            public void handleResult(CommonResult result) {
                                LoadingDialog.dismiss();
                                if("200".equals(result.getResult().getCode())){

                                }
                                // The server's message is toasted whatever the result code is.
                                ToastUtils.show(context, result.getResult().getMessage());
                            }
                        });
            }
        });
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    /**
     * Caches the card's child views once per inflated row, so binding does not repeat the lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private LinearLayout priceLayout;
        private TextView priceText;
        private TextView prePriceText;
        private View lineView;
        private TextView dateText;
        private TextView shopNameText;
        private TextView statusText;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            priceLayout = (LinearLayout) itemView.findViewById(R.id.price_layout);
            priceText = (TextView) itemView.findViewById(R.id.price_text_view);
            prePriceText = (TextView) itemView.findViewById(R.id.pre_price_text_view);
            lineView = itemView.findViewById(R.id.line_view);
            dateText = (TextView) itemView.findViewById(R.id.date_text_view);
            shopNameText = (TextView) itemView.findViewById(R.id.shop_name_text_view);
            statusText = (TextView)itemView.findViewById(R.id.status_text_view);
        }
    }
}
