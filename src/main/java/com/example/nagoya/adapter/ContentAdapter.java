/*
 * Lists name and value pairs, one row per entry, placing each entry's parameter name and parameter
 * value in two text views.
 */
package com.example.nagoya.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.bean.PlantPerformanceListResult;

import java.util.List;

/**
 *
 * 植物性能的适配器
 *
 */
public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ViewHolder> {
    // 数据
    private List<PlantPerformanceListResult.DataBean.InfoValueBean> infoValues;

    private Context context;

    public ContentAdapter(List<PlantPerformanceListResult.DataBean.InfoValueBean> infoValues, Context context) {
        this.infoValues = infoValues;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.fragment_manifestation_content_item, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ContentAdapter.ViewHolder holder, int position) {
        PlantPerformanceListResult.DataBean.InfoValueBean infoValue = infoValues.get(position);
        // Both texts are set on every bind, so a recycled row never shows stale values.
        holder.nameText.setText(infoValue.getParamName());
        holder.valueText.setText(infoValue.getParamValue());
    }

    @Override
    public int getItemCount() {
        return infoValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView valueText;

        public ViewHolder(View itemView) {
            super(itemView);
            // The ids used here must exist in the row layout inflated by onCreateViewHolder.
            nameText = (TextView) itemView.findViewById(R.id.farm_name);
            valueText = (TextView) itemView.findViewById(R.id.farm_value);
        }
    }
}
