/*
 * Shows the chosen photos as square tiles, with a trailing add tile while there is room. The count
 * and view type both derive from the caller's list size and max(). Binding loads only photo tiles
 * through Glide. Because the adapter reads the caller's list directly, any change to that list or
 * to mode needs a notify call before the view reflects it.
 */
package com.example.nagoya.photopicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Square tiles for the chosen photos (file paths or image URLs), followed by an add tile
 * (view type 1) while fewer than the maximum are chosen: 9 photos, or 5 in mode 1.
 * Photo tiles have view type 2. The list is the caller's own; notify after changing it.
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_ADD = 1;
    public static final int TYPE_PHOTO = 2;

    /**
     * Public and mutable. Changing it changes max(), so notify the adapter afterwards.
     */
    public int mode;
    private final Context context;
    private final ArrayList<String> photoPaths;

    public PhotoAdapter(Context context, ArrayList<String> photoPaths) {
        this(context, photoPaths, 0);
    }

    public PhotoAdapter(Context context, ArrayList<String> photoPaths, int mode) {
        this.context = context;
        this.photoPaths = photoPaths;
        this.mode = mode;
    }

    /**
     * The cap on tiles shown, photos and add tile together.
     */
    private int max() {
        return mode == 1 ? 5 : 9;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the add tile, capped at max(). E.g. 3 photos in mode 0: min(4, 9) = 4
        // tiles. 9 photos: min(10, 9) = 9, no add tile. 12 photos: still 9, so only the first nine
        // show.
        return Math.min(photoPaths.size() + 1, max());
    }

    @Override
    public int getItemViewType(int position) {
        // The add tile sits right after the last photo. E.g. 4 photos in mode 1: position 4 ==
        // size and 4 < 5, so position 4 is the add tile, and count is min(5, 5) = 5.
        return position == photoPaths.size() && position < max() ? TYPE_ADD : TYPE_PHOTO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ADD) {
            TextView add = new SquareTextView(context);
            add.setText("+");
            add.setTextSize(32);
            add.setTextColor(Color.GRAY);
            add.setGravity(Gravity.CENTER);
            GradientDrawable border = new GradientDrawable();
            border.setStroke(2, Color.LTGRAY);
            add.setBackground(border);
            view = add;
        } else {
            ImageView image = new SquareImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view = image;
        }
        // 3dp margin on each side, e.g. 6px at density 2.0, gives a 6px gap between neighbours.
        int margin = (int) (3 * context.getResources().getDisplayMetrics().density);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(new RecyclerView.LayoutParams(lp));
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made. The view
        // itself is all that the holder needs to keep.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add tile has nothing to bind. For photo tiles the cast holds because TYPE_PHOTO
        // always gets a SquareImageView. Glide accepts both file paths and URLs here.
        if (getItemViewType(position) == TYPE_PHOTO) {
            Glide.with(context).load(photoPaths.get(position)).centerCrop().into((ImageView) holder.itemView);
        }
    }

    private static class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
        }

        /**
         * Passes the width spec as the height spec too, so each tile is as tall as its column is
         * wide.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    private static class SquareTextView extends TextView {
        SquareTextView(Context context) {
            super(context);
        }

        /**
         * Same squaring as the image tile, so the add tile matches the photo tiles in size.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
