/*
 * General thumbnail list over relative image paths. Each path is loaded as the image host prefix
 * plus the path. Tapping a row opens the full image viewer on every image, starting at the tapped
 * one.
 */
package com.example.nagoya.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.activity.ProductInfoImagesActivity;

import java.util.ArrayList;

/**
 *
 * 通用图片列表适配器
 *
 */

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> {
    private Context context;
    /**
     * Relative paths; the host prefix is added both for display and when the viewer list is built.
     */
    private ArrayList<String> imageUrls;

    public ImagesAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.common_image_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImagesAdapter.ViewHolder holder, final int position) {
        String url = imageUrls.get(position);
        // dontAnimate skips Glide's fade, so recycled rows switch images straight away.
        Glide.with(context).load("https://img.shop.example/" + url).dontAnimate().into(holder.imageView);
        // The listener is set on the whole row, not just the image view, so a tap anywhere in the
        // row opens the viewer.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prefixed URLs are rebuilt from the current list on each tap, keeping their
                // order, so position points at the tapped image.
                ArrayList<String> urls = new ArrayList<>();
                for (int i = 0; i < imageUrls.size(); i++) {
                    urls.add("https://img.shop.example/" + imageUrls.get(i));
                }
                Intent intent = ProductInfoImagesActivity.createIntent(context, urls, position);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
        }
    }
}
