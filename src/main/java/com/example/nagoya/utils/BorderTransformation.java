/*
 * Crops a picture to a circle through CircleTransform, then strokes a coloured ring on the same
 * bitmap. The ring width is converted from dp once at construction. The id carries width and
 * colour, so Glide caches each ring style apart.
 */
package com.example.nagoya.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation for avatars: a centred circle with a ring of borderWidth dp in
 * borderColor around it.
 */
public class BorderTransformation extends BitmapTransformation {
    private final float borderWidth;
    private final int borderColor;

    public BorderTransformation(Context context, int borderWidth, int borderColor) {
        super(context);
        // dp to pixels: a width of 2 at density 3 gives 6 px.
        this.borderWidth = borderWidth * context.getResources().getDisplayMetrics().density;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; the result is a square as wide as the picture's
        // shorter side.
        Bitmap result = CircleTransform.circleCrop(pool, toTransform);
        if (result == null) return null;
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        float r = result.getWidth() / 2f;
        // A stroke is centred on its path, so the radius is reduced by half the width to keep the
        // ring inside the bitmap. At 100 px wide with a 6 px stroke, r is 50, the path radius is
        // 47 and the ring spans 44 to 50.
        canvas.drawCircle(r, r, r - borderWidth / 2f, paint);
        return result;
    }

    @Override
    public String getId() {
        return getClass().getName() + borderWidth + borderColor;
    }
}
