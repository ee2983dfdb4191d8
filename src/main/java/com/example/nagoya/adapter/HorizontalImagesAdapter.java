/*
 * Shows the images of one earlier comment, the type used for item rows on the add-comment page, as
 * thumbnails loaded from the image host prefix plus each relative URL. Tapping a thumbnail opens
 * the full image viewer on all of this comment's images, starting at the tapped one.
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
import com.example.nagoya.bean.ShowCommentResult;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 评论水平方向列表
 *
 */
public class HorizontalImagesAdapter extends RecyclerView.Adapter<HorizontalImagesAdapter.ViewHolder> {
    private Context context;
    /**
     * Relative image entries for one comment; the host prefix is added when a thumbnail loads and
     * again when the viewer list is built.
     */
    private List<ShowCommentResult.DataBean.ItemListBean.ItemCommentBean.CommentImgsBean> commentImages;

    public HorizontalImagesAdapter(List<ShowCommentResult.DataBean.ItemListBean.ItemCommentBean.CommentImgsBean> commentImages, Context context) {
        this.context = context;
        this.commentImages = commentImages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_add_comment_images, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HorizontalImagesAdapter.ViewHolder holder, final int position) {
        final ShowCommentResult.DataBean.ItemListBean.ItemCommentBean.CommentImgsBean commentImgsBean = commentImages.get(position);
        // The full URL is the host prefix joined directly to the relative URL, so the stored path
        // must not repeat the prefix.
        String url = "https://img.shop.example/" + commentImgsBean.getUrl();
        // dontAnimate skips Glide's fade, so recycled thumbnails switch images straight away.
        Glide.with(context).load(url).dontAnimate().into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is rebuilt on every tap in the order of commentImages, so position
                // indexes the tapped image in it.
                ArrayList<String> strings = new ArrayList<>();
                for (int i = 0; i < commentImages.size(); i++) {
                    strings.add("https://img.shop.example/" + commentImages.get(i).getUrl());
                }
                // The viewer is started from this context with the tapped index, which sets the
                // image it opens on.
                Intent intent = ProductInfoImagesActivity.createIntent(context, strings, position);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return commentImages.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
        }
    }
}
