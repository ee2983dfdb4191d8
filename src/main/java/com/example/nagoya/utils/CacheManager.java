/*
 * Measures and empties the app's internal cache directory, plus the external one while external
 * storage is mounted. Sizes are summed recursively and turned into a short text with a unit.
 * Clearing removes the contents but keeps the cache directories themselves.
 */
package com.example.nagoya.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * The app's file caches (internal and external cache dirs, where Glide keeps its disk cache):
 * their size as text for the settings row, and clearing them.
 */
public class CacheManager {
    /**
     * Created eagerly; it holds no state.
     */
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public String getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir());
        // getExternalCacheDir can return null, which sizeOf counts as 0.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += sizeOf(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    public void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        // listFiles returns null when the directory cannot be read, and that directory then adds
        // nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Children are deleted before their parent because File.delete fails on a directory that is
     * not empty. The boolean results are ignored, so files that cannot be deleted simply stay.
     */
    private static void deleteContents(File dir) {
        if (dir == null) return;
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    /**
     * Under 1 KB as bytes ("512Byte"), otherwise KB, MB or GB with two decimals ("1.50MB").
     */
    private static String formatSize(long size) {
        // Each step divides by 1024: 1023 bytes gives "1023Byte", and 1,572,864 bytes gives 1536
        // KB, then 1.5 MB, shown as "1.50MB".
        double kiloByte = size / 1024d;
        if (kiloByte < 1) {
            return size + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return twoDecimals(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return twoDecimals(megaByte) + "MB";
        }
        return twoDecimals(gigaByte) + "GB";
    }

    private static String twoDecimals(double value) {
        // Going through Double.toString hands BigDecimal the short decimal form rather than the
        // exact binary value, so 1.005 rounds half up to "1.01".
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
