/*
 * Lists the products of one order, each row showing a thumbnail, the name, the unit price with its
 * unit, and the quantity. The thumbnail address is built from the item's image name plus a
 * sized-variant suffix. Tapping a row opens that product's info screen by its item id.
 */
package com.example.nagoya.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.activity.ProductInfoActivtiy;
import com.example.nagoya.bean.OrderDetailsResult;

import java.text.DecimalFormat;
import java.util.List;

public class OrderDetailsProductAdapter extends RecyclerView.Adapter<OrderDetailsProductAdapter.ViewHolder> {
    private Context context = null;

    private List<OrderDetailsResult.DataBean.ItemBean> items = null;

    private final LayoutInflater inflater;

    public OrderDetailsProductAdapter(Context context, List<OrderDetailsResult.DataBean.ItemBean> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_order_details_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderDetailsResult.DataBean.ItemBean item = items.get(position);

        String imgUrl = null;
        // A non-empty name gets a sized variant: the full name plus ".220x220." plus the text
        // after its last dot, e.g. "abc.jpg" → "abc.jpg.220x220.jpg".
        if (!TextUtils.isEmpty(item.getImg())) { //指定大小
            // split takes a regular expression, so the dot is escaped; a name without a dot yields
            // one part and gets no suffix.
            String[] strs = item.getImg().split("\\.");
            imgUrl = "https://img.shop.example/" + item.getImg() + (strs.length > 1 ? ".220x220." + strs[strs.length - 1] : "");
        } else {
            // An empty name is added to the base address with no size suffix.
            imgUrl = "https://img.shop.example/" + item.getImg();
        }
        // The image loads without animation into the row's image view.
        Glide.with(context)
                .load(imgUrl)
                .dontAnimate()
                .into(holder.productImage);

        holder.productName.setText(item.getItemName());
        // The price shows a yen sign, two decimals, a slash and the unit: 12.5 with unit "box"
        // shows "¥12.50/box".
        holder.currentPrice.setText("\u00a5" + new DecimalFormat("#0.00").format(item.getPrice()) + "/" + item.getUnits());
        // The quantity shows as "x" followed by the number, for example "x3".
        holder.countText.setText("x" + item.getQty());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item id is passed as a string.
                Intent intent = ProductInfoActivtiy.createIntent(context, item.getItemId() + "");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's views, found once when the layout is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView productImage;
        private TextView productName;
        private TextView currentPrice;
        private TextView countText;

        public ViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.imageView);
            productName = (TextView) itemView.findViewById(R.id.product_name_text_view);

            currentPrice = (TextView) itemView.findViewById(R.id.current_price_text_view);
            countText = (TextView) itemView.findViewById(R.id.count_text_view);
        }
    }
}
