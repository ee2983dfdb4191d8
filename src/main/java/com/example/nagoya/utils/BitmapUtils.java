/*
 * Decodes image files into memory-bounded bitmaps and re-encodes them as JPEG files under a size
 * limit. Both decoders first read only the image bounds, derive an integer sample size from them,
 * then decode again with that size. compressToFile uses the bounded decoder. It lowers JPEG
 * quality in steps chosen by calculateQualityStep until the output fits, then writes the bytes and
 * recycles the bitmap.
 */
package com.example.nagoya.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    /**
     * Uses a fixed 200x200 request; decodeSampledBitmap describes how the ratio is picked.
     */
    public static Bitmap decodeBitmap(String filePath) {
        return decodeSampledBitmap(filePath, 200, 200);
    }

    public static Bitmap decodeSampledBitmap(String path, int imgReqWidth, int imgReqHeight) {
        // 解码时的配置信息
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 意义仅仅在于获取图片的原始大小，获取过后就可以重新设为false来对图片进行解码了
        options.inJustDecodeBounds = true;
        // 首先获取图片的原始大小，此时返回的bitmap为空
        BitmapFactory.decodeFile(path, options);
        float realWidth = options.outWidth;
        float realHeight = options.outHeight;
        int inSampleSize = 1;
        // 获取最佳压缩比
        if (realHeight > imgReqHeight || realWidth > imgReqWidth) {
            // The ratio comes from the shorter side, so that side ends up close to the request.
            // Example: a 4000x3000 image asked at 200x200 gives inSampleSize round(3000/200) = 15.
            // A ratio that rounds to 0 is treated by BitmapFactory like 1.
            if(realWidth > realHeight) {
                inSampleSize = Math.round(realHeight / imgReqHeight);
            } else {
                inSampleSize = Math.round(realWidth / imgReqWidth);
            }
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;// 设为false
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Keeps lowering JPEG quality until the output is at most targetSize KB or quality reaches 0.
     * It returns false if writing the file fails.
     */
    public static boolean compressToFile(String srcFile, int targetSize, String targetFile) {
        Bitmap image = decodeBitmapWithinBounds(srcFile, 1024, 720);
        if (image == null) return false;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, outputStream);
        // 质量不能低于0
        while ( outputStream.toByteArray().length > targetSize * 1024 && options > 0) {
            int length = outputStream.toByteArray().length;
            int outMax = calculateQualityStep(length /1024);
            outputStream.reset();
            // Clamped at 0 so the loop ends even when the target size cannot be reached.
            options = Math.max(options - outMax, 0);
            image.compress(Bitmap.CompressFormat.JPEG, options, outputStream);
        }

        try {
            FileOutputStream fos = new FileOutputStream(new File(targetFile));
            fos.write(outputStream.toByteArray());
            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
            image.recycle();
            return false;
        }

        if (image != null) {
            image.recycle();
        }

        return true;
    }

    /**
     * The size is in KB, and larger outputs take bigger quality drops; for example, 800 gives 40
     * and 300 gives 10.
     */
    private static int calculateQualityStep(int size) {
        if (size > 1000) {
            return 60;
        }else if (size > 750) {
            return 40;
        }else if (size > 500) {
            return 20;
        }
        return 10;
    }

    private static Bitmap decodeBitmapWithinBounds(String path, int maxWidth, int maxHeight) {
        // decode bitmap with inSampleSize set
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // An integer ratio is taken per axis and the smaller one wins. Example: 4096x3072 into
        // 1024x720 gives min(4, 4) = 4, so one side may still exceed its bound. If the file cannot
        // be read, outWidth and outHeight stay at -1, the ratio becomes 0 and then 1, and the
        // decode returns null.
        int inSampleSize = Math.min(outWidth / maxWidth, outHeight / maxHeight);

        options.inSampleSize = inSampleSize >= 1 ? inSampleSize : 1;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
