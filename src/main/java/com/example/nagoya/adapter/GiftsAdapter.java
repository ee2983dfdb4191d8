/*
 * Lists the gifts attached to an order, one row each, showing the gift name behind a "[赠品]" label
 * and its quantity as "x" followed by the number. The inflater is created once from the context
 * and reused for every row.
 */
package com.example.nagoya.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.bean.FreightAndPromResult;

import java.util.List;

/**
 *
 * 赠品列表
 *
 */
public class GiftsAdapter extends RecyclerView.Adapter<GiftsAdapter.ViewHolder> {
    private Context context;
    private List<FreightAndPromResult.DataBean.ShoppingOrdersBean.OrderGiftsBean> gifts;
    /**
     * Created once in the constructor, so each new row skips the LayoutInflater lookup.
     */
    private final LayoutInflater inflater;

    public GiftsAdapter(Context context, List<FreightAndPromResult.DataBean.ShoppingOrdersBean.OrderGiftsBean> gifts) {
        this.context = context;
        this.gifts = gifts;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_gifts_adapter, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FreightAndPromResult.DataBean.ShoppingOrdersBean.OrderGiftsBean orderGiftsBean = gifts.get(position);
        String content = "[赠品]\u3000" + orderGiftsBean.getName();
        holder.contentText.setText(content);
        // The quantity is joined onto "x" as text, so a quantity of 2 shows as "x2".
        String numText = "x" + orderGiftsBean.getQty();
        holder.numText.setText(numText);
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView contentText;
        private TextView numText;

        public ViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.content_text_view);
            numText = (TextView) itemView.findViewById(R.id.num_text_view);
        }
    }
}
