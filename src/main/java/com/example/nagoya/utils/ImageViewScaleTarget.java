/*
 * A Glide bitmap target for an ImageView that stretches a loaded bitmap with FIT_XY and shows
 * placeholder, error and cleared drawables with CENTER_CROP. Each callback sets the scale type
 * first and then passes control to BitmapImageViewTarget, which puts the bitmap or drawable into
 * the view.
 */
package com.example.nagoya.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewScaleTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {

    public ImageViewScaleTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
        // A null resource leaves the scale type as it was.
        if (resource != null && view.getScaleType() != ImageView.ScaleType.FIT_XY) {
            view.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        super.onResourceReady(resource, glideAnimation);
    }

    @Override
    protected void setResource(Bitmap resource) {
        super.setResource(resource);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // Without an error drawable the scale type is left unchanged.
        if (errorDrawable != null && view != null) {
            if (view.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        super.onLoadFailed(e, errorDrawable);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // Applies the same switch as on failure, here for the placeholder shown when a load
        // begins.
        if (placeholder != null && placeholder != null && view != null) {
            if (view.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        super.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // Does the same for the placeholder shown after the request is cleared.
        if (placeholder != null && placeholder != null && view != null) {
            if (view.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        super.onLoadCleared(placeholder);
    }
}
