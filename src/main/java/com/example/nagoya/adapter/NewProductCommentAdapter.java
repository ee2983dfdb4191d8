/*
 * Shows product reviews. Each row combines the reviewer's round avatar, a name that is masked when
 * anonymous, the date, the star score, the text and an optional photo grid, plus an optional shop
 * reply and an optional follow-up review with its own photos and shop reply. Every optional part
 * is shown or hidden on each bind, so a recycled row never keeps a previous review's content.
 * appendComments and clearComments edit the held list and redraw all rows. Photo grids are handed
 * to a new CommentHorizontalImagesAdapter on each bind.
 */
package com.example.nagoya.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.example.nagoya.R;
import com.example.nagoya.bean.CommentListResult;
import com.example.nagoya.utils.CircleTransform;
import com.example.nagoya.utils.DensityUtils;
import com.example.nagoya.utils.HighlightText;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * 新的客户评论界面
 */

public class NewProductCommentAdapter extends RecyclerView.Adapter<NewProductCommentAdapter.ViewHolder> {
    /**
     * The held list; binding, counting, appending and clearing all work on this same instance.
     */
    private List<CommentListResult.DataBean.CommentsBean> comments = null;

    private Context context = null;

    private LayoutInflater inflater;

    public NewProductCommentAdapter(Context context, List<CommentListResult.DataBean.CommentsBean> comments) {
        this.context = context;
        this.comments = comments;

        inflater = LayoutInflater.from(context);
    }

    public void appendComments(List<CommentListResult.DataBean.CommentsBean> comments) {
        if (comments != null) {
            this.comments.addAll(this.comments.size(), comments);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the held list when there is one and requests a full redraw in both cases.
     */
    public void clearComments() {
        if (this.comments != null) {
            notifyDataSetChanged();
            this.comments.clear();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_product_comment_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CommentListResult.DataBean.CommentsBean comment = comments.get(position);

        // An empty or null avatar path falls back to the bundled head1 drawable; both cases load
        // through the same circle transform with animation turned off.
        if (TextUtils.isEmpty(comment.getClientImg())) {
            com.bumptech.glide.Glide.with(context)
                    .load(Integer.valueOf(R.drawable.head1))
                    .bitmapTransform(new Transformation[]{new CircleTransform(context)})
                    .dontAnimate()
                    .into(holder.userIcon);
        } else {
            // A non-empty path is added to the end of the image host's base address unchanged.
            com.bumptech.glide.Glide.with(context)
                    .load("https://img.shop.example/" + comment.getClientImg())
                    .bitmapTransform(new Transformation[]{new CircleTransform(context)})
                    .dontAnimate()
                    .into(holder.userIcon);
        }
        // An anonymous name of two or more characters keeps only its first and last characters:
        // "abcd" becomes "a***d" followed by the anonymous tag. A one-character name, or any name
        // that is not anonymous, is shown unchanged.
        if (comment.getIsAnonymous() == 1 && comment.getClientName().length() >= 2) {  //判断是匿名
            holder.userName.setText(comment.getClientName().substring(0,1) + "***" + comment.getClientName().substring(comment.getClientName().length() - 1) + "（匿名）");
        } else {
            holder.userName.setText(comment.getClientName());
        }
        // The view named for comment text receives the comment's add time; the review body goes
        // into contentText.
        holder.commentText.setText(comment.getAddTime());
        holder.ratingBar.setRating(comment.getItemScore());
        holder.contentText.setText(comment.getContent());

        //评论图片
        if (comment.getCommentImgs()!=null&&comment.getCommentImgs().size() > 0){
            holder.imagesRecycler.setVisibility(View.VISIBLE);
            holder.imagesRecycler.setAdapter(new CommentHorizontalImagesAdapter(comment.getCommentImgs(),context));
        }else {
            holder.imagesRecycler.setVisibility(View.GONE);
        }


        if (comment.getShopComment() == null) { //没有评论
            holder.shopCommentText.setVisibility(View.GONE);
        } else {
            holder.shopCommentText.setVisibility(View.VISIBLE);

            // The reply text is the prefix, then the reply time, a newline, and the reply body.
            String str = "商家回复：" + comment.getShopComment().getAddTime() + "\n" + comment.getShopComment().getContent();
            HighlightText ht = new HighlightText(context, str, "商家回复：", R.color.colorTextGreen).highlight();
            // The prefix is five characters long, so the gray span starts at offset 5 and ends
            // right after the time. A 16-character time colours offsets 5 to 21, leaving the
            // prefix green and the body unstyled; with exclusive-exclusive, text inserted at
            // either edge does not take the colour.
            ht.getSpannable().setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorTextLightGray)), 5, 5 + comment.getShopComment().getAddTime().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.shopCommentText.setText(ht.getSpannable());
        }

        // Without a follow-up the whole follow-up block is hidden; with one, its text, time,
        // photos and shop reply are filled the same way as the main review.
        if (comment.getSecComment() == null) {
            holder.addCommentLayout.setVisibility(View.GONE);
        } else {

            final CommentListResult.DataBean.CommentsBean.SecCommentBean secComment = comment.getSecComment();

            holder.addCommentLayout.setVisibility(View.VISIBLE);
            holder.addCommentText.setText(secComment.getContent());
            holder.timeText.setText(secComment.getAddTime() + "");

            //追评图片
            if (secComment.getCommentImgs()!=null&&secComment.getCommentImgs().size() > 0){
                holder.addImagesRecycler.setVisibility(View.VISIBLE);
                holder.addImagesRecycler.setAdapter(new CommentHorizontalImagesAdapter(secComment.getCommentImgs(),context));
            }else {
                holder.addImagesRecycler.setVisibility(View.GONE);
            }

            if (secComment.getShopComment() == null) { //没有评论
                holder.shopAddCommentText.setVisibility(View.GONE);
            } else {
                holder.shopAddCommentText.setVisibility(View.VISIBLE);

                String str = "商家回复：" + secComment.getShopComment().getAddTime() + "\n" + secComment.getShopComment().getContent();
                HighlightText ht = new HighlightText(context, str, "商家回复：", R.color.colorTextGreen).highlight();
                // Same offsets as the main reply: gray covers the characters from offset 5 to the
                // end of the follow-up reply's time.
                ht.getSpannable().setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorTextLightGray)), 5, 5 + secComment.getShopComment().getAddTime().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.shopAddCommentText.setText(ht.getSpannable());
            }
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Inner, non-static class, so it can use the adapter's context; both photo grids get their
     * layout and height once here rather than on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView userIcon;
        private TextView userName;
        private MaterialRatingBar ratingBar;
        private TextView commentText;
        private TextView contentText;
        private LinearLayout addCommentLayout;  //追评的layout；
        private RecyclerView imagesRecycler;
        private TextView shopCommentText;
        private TextView addCommentText;
        private RecyclerView addImagesRecycler;
        private TextView shopAddCommentText;
        private TextView timeText;

        public ViewHolder(View itemView) {
            super(itemView);
            userIcon = (ImageView) itemView.findViewById(R.id.user_icon_image_view);
            userName = (TextView) itemView.findViewById(R.id.user_name_text_view);
            ratingBar = (MaterialRatingBar) itemView.findViewById(R.id.comment_rating_bar);
            commentText = (TextView) itemView.findViewById(R.id.user_comment_text_view);
            contentText = (TextView) itemView.findViewById(R.id.comment_content_text_view);
            addCommentLayout = (LinearLayout) itemView.findViewById(R.id.add_comment_layout);

            imagesRecycler = (RecyclerView) itemView.findViewById(R.id.images_recycler_view);
            // Five columns, laid out vertically.
            imagesRecycler.setLayoutManager(new StaggeredGridLayoutManager(5,StaggeredGridLayoutManager.VERTICAL));

            ViewGroup.LayoutParams lp = imagesRecycler.getLayoutParams();
            // The grid's fixed height is one fifth of the screen width minus 80 dp. With a
            // 1080-pixel screen and 80 dp converting to 240 pixels, the height is (1080 − 240) / 5
            // = 168 pixels.
            lp.height = (DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 80.0F)) / 5;
            imagesRecycler.setLayoutParams(lp);

            shopCommentText = (TextView)itemView.findViewById(R.id.shops_comment_text_view);

            addCommentText = (TextView) itemView.findViewById(R.id.add_comment_content_text_view);

            addImagesRecycler = (RecyclerView) itemView.findViewById(R.id.add_images_recycler_view);
            addImagesRecycler.setLayoutManager(new StaggeredGridLayoutManager(5,StaggeredGridLayoutManager.VERTICAL));

            ViewGroup.LayoutParams lp1 = addImagesRecycler.getLayoutParams();
            // The follow-up photo grid gets the same height rule as the main one.
            lp1.height = (DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 80.0F)) / 5;
            addImagesRecycler.setLayoutParams(lp1);
            shopAddCommentText = (TextView) itemView.findViewById(R.id.shops_add_comment_text_view);
            timeText = (TextView)itemView.findViewById(R.id.time_text_view);

        }
    }
}
