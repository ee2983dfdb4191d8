/*
 * Shows the coupons that apply to one shop order while an order is being submitted, and returns
 * the user's choice to the calling screen. createIntent packs the order total and the order bean
 * into extras, and initParams reads them back. setupViews then builds a list whose adapter takes
 * its coupons from that order bean. Tapping a coupon returns it with result code -1, the "useless"
 * button returns code 10 with no coupon, and the back button just finishes without setting a
 * result.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.FreightAndPromResult;
import com.example.nagoya.utils.HPLinearLayoutManager;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 提交订单时选择优惠券
 */
public class OrderCouponActivity extends BaseActivity{
    private TextView backTextView;
    private RecyclerView couponRecyclerView;
    private double numPrice;
    private TextView submitTextView;
    private TextView uselessTextView;
    /**
     * Order bean carried in the launching intent; its coupon list feeds the adapter, so it must be
     * set before the adapter is built.
     */
    private FreightAndPromResult.DataBean.ShoppingOrdersBean shoppingOrder;

    /**
     * The bean goes in as a Serializable extra; the result set by this screen reaches the caller
     * only if the caller starts it for a result.
     */
    public static Intent createIntent(Context context,double num_price,FreightAndPromResult.DataBean.ShoppingOrdersBean shoppingOrdersBean){
        Intent intent = new Intent(context,OrderCouponActivity.class);
        intent.putExtra("num_price",num_price);
        intent.putExtra("shoppingOrdersBean",shoppingOrdersBean);
        return intent;
    }

    @Override
    protected void initParams() {
        super.initParams();
        Intent intent = getIntent();
        if (intent != null){
            shoppingOrder = (FreightAndPromResult.DataBean.ShoppingOrdersBean) intent.getSerializableExtra("shoppingOrdersBean");
            // Defaults to 0 when the extra is absent.
            numPrice = intent.getDoubleExtra("num_price",0);
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_coupon);
        setupViews();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    private void setupViews() {
        backTextView = findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        couponRecyclerView = findViewById(R.id.coupon_recycler_view);
        couponRecyclerView.setLayoutManager(new HPLinearLayoutManager(this));
        couponRecyclerView.setAdapter(new CouponAdapter());
        submitTextView = findViewById(R.id.sumbit_text_view);
        submitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        uselessTextView = findViewById(R.id.useless_text_view);
        uselessTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Code 10 differs from the -1 used for a chosen coupon, so the caller can tell
                // "use no coupon" apart from a pick; this intent carries no extras.
                setResult(10,intent);
                finish();
            }
        });

    }

    /**
     * Lists the order's coupons, one card each, and each card tap ends the screen with that coupon
     * as the result.
     */
    class CouponAdapter extends RecyclerView.Adapter{

        /**
         * Read once, when setupViews constructs the adapter, so the list must be non-null by then;
         * a later reassignment of shoppingOrder is not seen here.
         */
        private List<FreightAndPromResult.DataBean.ShoppingOrdersBean.CouponsBean> coupons = shoppingOrder.getCoupons();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder always returns this adapter's ViewHolder.
            bindCoupon((ViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return coupons.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            private TextView priceTextView;
            private TextView prePriceTextView;
            private CardView cardView;
            public ViewHolder(View itemView) {
                super(itemView);
                priceTextView = itemView.findViewById(R.id.price_text_view);
                prePriceTextView = itemView.findViewById(R.id.pre_price_text_view);
                cardView = itemView.findViewById(R.id.card_view);
            }
        }

        public ViewHolder inflateItemView(ViewGroup parent, int viewType){

            View itemView = LayoutInflater.from(OrderCouponActivity.this).inflate(R.layout.activity_order_coupon_item,
                    parent,false);
            return new ViewHolder(itemView);
        }

        public void bindCoupon(ViewHolder holder,int position){

            FreightAndPromResult.DataBean.ShoppingOrdersBean.CouponsBean coupon = coupons.get(position);
            // Pattern #0.00 keeps at least one integer digit and exactly two decimals, e.g. a
            // threshold of 100 prints 100.00 and 0.5 prints 0.50.
            holder.prePriceTextView.setText("【满" + new DecimalFormat("#0.00").format(coupon.getFullPrice()) + "可用】");
            holder.priceTextView.setText("" + new DecimalFormat("#0.00").format(coupon.getDiscount()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The whole coupon bean is returned under the key "code".
                    intent.putExtra("code",coupon);
                    // -1 is the value of Activity.RESULT_OK.
                    setResult(-1,intent);
                    finish();
                }
            });
            // Every card gets the same green, whatever the coupon.
            holder.cardView.setCardBackgroundColor(Color.parseColor("#44a839"));
            holder.itemView.setClickable(true);
        }
    }
}
