/*
 * Encodes a bitmap to PNG bytes in memory, with optional recycling.
 */
package com.example.nagoya.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /**
     * PNG bytes of the bitmap (e.g. a WeChat share thumbnail); recycles the bitmap afterwards
     * when asked to.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // After recycle the bitmap can no longer be drawn or read, so callers pass true only
            // when they are done with it.
            bitmap.recycle();
        }
        return output.toByteArray();
    }
}
