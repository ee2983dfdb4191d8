/*
 * Shows the images of one comment as a row of thumbnails, each loaded from the image host prefix
 * plus its relative URL. Tapping a thumbnail opens the full image viewer on the whole set,
 * starting at the tapped image.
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
import com.example.nagoya.bean.CommentListResult;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 评论页图片水平列表适配器
 *
 */
public class CommentHorizontalImagesAdapter extends RecyclerView.Adapter<CommentHorizontalImagesAdapter.ViewHolder> {
    private Context context;
    /**
     * Each element holds a relative URL, and the host prefix is added both at display time and
     * when the viewer list is built.
     */
    private List<CommentListResult.DataBean.CommentsBean.CommentImgsBeanX> imageUrls;

    public CommentHorizontalImagesAdapter(List<CommentListResult.DataBean.CommentsBean.CommentImgsBeanX> imageUrls, Context context) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_add_comment_images, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CommentHorizontalImagesAdapter.ViewHolder holder, final int position) {
        // dontAnimate skips Glide's fade, so recycled thumbnails switch images straight away.
        Glide.with(context).load("https://img.shop.example/" + imageUrls.get(position).getUrl()).dontAnimate().into(holder.imageView);
        // A new listener is set on each bind, replacing the recycled holder's earlier one, so
        // every tap uses this bind's position.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full URL list is built at tap time from the current list, in the same order,
                // so the index passed along points at the tapped image.
                ArrayList<String> strings = new ArrayList<>();
                for (int i = 0; i < imageUrls.size(); i++) {
                    strings.add("https://img.shop.example/" + imageUrls.get(i).getUrl());
                }
                // The context starts the viewer directly.
                Intent intent = ProductInfoImagesActivity.createIntent(context, strings, position);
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
