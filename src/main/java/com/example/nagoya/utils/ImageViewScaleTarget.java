package com.example.nagoya.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewScaleTarget extends com.bumptech.glide.f.b.c_2 {

    public ImageViewScaleTarget(ImageView view) {
        super(view);
    }

    /**
     * Bitmaps are shown with FIT_XY, stretched to the view's bounds.
     */
    @Override
    public void a(Bitmap resource, com.bumptech.glide.f.a.c_2 glideAnimation) {
        if (resource != null && b.getScaleType() != ImageView.ScaleType.FIT_XY) {
            b.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        super.a(resource, glideAnimation);
    }

    @Override
    protected void a(Bitmap resource) {
        super.a(resource);
    }

    /**
     * Error, placeholder and cleared images use CENTER_CROP instead. The scale type is set before
     * the parent call so the drawable is laid out with it. The error path does nothing when
     * errorDrawable is null.
     */
    @Override
    public void a(Exception e, Drawable errorDrawable) {
        if (errorDrawable != null && b != null) {
            if (b.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
                b.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        super.a(e, errorDrawable);
    }

    @Override
    public void a(Drawable placeholder) {
        if (placeholder != null && placeholder != null && b != null) {
            if (b.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
                b.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        super.a(placeholder);
    }

    @Override
    public void b(Drawable placeholder) {
        if (placeholder != null && placeholder != null && b != null) {
            if (b.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
                b.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        super.b(placeholder);
    }
}
