/*
 * Lists the user's own coupons, colouring each card by whether it has expired and labelling it as
 * in use, used, or neither. Binding reads only the held list, and appendCoupons adds to the end of
 * that same list and redraws all rows. Tapping a card opens the shop's detail screen, but only
 * when the coupon's company type is 1. Expired cards are made non-clickable.
 */
package com.example.nagoya.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.activity.ShopDetailInfoActivity;
import com.example.nagoya.bean.MyCouponsResult;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 我的优惠券
 */

public class MyCouponsAdpter extends RecyclerView.Adapter<MyCouponsAdpter.ViewHolder> {
    private List<MyCouponsResult.DataBean> coupons = null;

    private Context context = null;

    private final LayoutInflater inflater;

    public MyCouponsAdpter(Context context, List<MyCouponsResult.DataBean> coupons) {
        this.coupons = coupons;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null batch is ignored; otherwise the items go to the end of the held list and every row is
     * rebound.
     */
    public void appendCoupons(List<MyCouponsResult.DataBean> coupons) {
        if (coupons != null) {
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
        final MyCouponsResult.DataBean coupon = coupons.get(position);

        // The listener is attached first because setting an OnClickListener makes the view
        // clickable again; the setClickable calls below must run after it, or an expired card
        // would become tappable.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other company type does nothing on tap.
                if (coupon.getCompanyTypes() == 1) {

                    Intent intent = ShopDetailInfoActivity.createIntent(context, coupon.getCompanyId() + "");
                    context.startActivity(intent);
                }
            }
        });

        /**
         * status < 0：已过期;
         * orderId > 0 and useStatus == 1：使用中;
         * useStatus == 2：已使用;
         */

        if (coupon.getStatus() < 0) { //过期
            // Each branch sets the background, the clickability and the label visibility, because
            // holders are recycled and would otherwise keep the previous coupon's look.
            holder.cardView.setCardBackgroundColor(Color.parseColor("#a0a0a0"));
            holder.itemView.setClickable(false);
            holder.statusText.setText("已过期");
            holder.statusText.setVisibility(View.VISIBLE);
        } else {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#34b251"));
            holder.itemView.setClickable(true);
            holder.statusText.setVisibility(View.VISIBLE);
            int orderId = coupon.getOrderId();
            int useStatus = coupon.getUseStatus();
            // "In use" needs both a positive order id and use status 1; use status 2 on its own
            // gives "used"; anything else, for example status 1 with order id 0, hides the label.
            if (orderId > 0 && useStatus == 1) {
                holder.statusText.setText("使用中");
            } else if (useStatus == 2) {
                holder.statusText.setText("已使用");
            } else {
                holder.statusText.setVisibility(View.GONE);
            }
        }
        // Here the date is always the start-to-end range, with no relative-days case.
        holder.dateText.setText(coupon.getUseStartTime() + " ～ " + coupon.getUseEndTime());

        String CompanyTypes = "";
        // Type 0 or any unlisted value leaves the prefix empty, so the shop line reads " | name";
        // type 3, for example, puts the shop-coupon prefix before the bar.
        switch (coupon.getTypes()) {
            case 0:
                break;
            case 1:
                CompanyTypes = "平台券";
                break;
            case 2:
                CompanyTypes = "厂商券";
                break;
            case 3:
                CompanyTypes = "店铺券";
                break;
        }

        holder.shopNameText.setText(CompanyTypes + " | " + coupon.getCompanyName());
        // The discount and the threshold use the same two-decimal format and the same zero-or-less
        // rule as the claimable coupon list.
        holder.priceText.setText(new DecimalFormat("#0.00").format(coupon.getDiscount()) + "");

        double strPrice = coupon.getFullPrice();
        if (strPrice <= 0.0f) {
            holder.prePriceText.setText("【不限使用】");
        } else {
            holder.prePriceText.setText("【满" + new DecimalFormat("#0.00").format(strPrice) + "可用】");
        }
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    /**
     * Holds the row's child views, found once when the layout is inflated.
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
            statusText = (TextView) itemView.findViewById(R.id.status_text_view);
        }
    }
}
