/*
 * Helpers that size bitmaps, pick and check on-device cache locations, read the memory class and
 * turn URLs or other strings into MD5 hex cache keys. External storage counts as usable when it is
 * built in or currently mounted; cache files are placed under the external cache directory when
 * that holds, and under the app's internal cache directory on request. Cache keys for "http:" URLs
 * are built from the path portion only, so the same path on different hosts gives the same key.
 */
package com.briteria.util.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.briteria.util.charset.CharsetName;
import com.briteria.util.charset.TextUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheKeyUtil {
    /**
     * Bytes in the pixel buffer: bytes per row times row count, e.g. 400-byte rows by 100 rows
     * gives 40000.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public static boolean isExternalStorageRemovable() {
        // Before Gingerbread the platform cannot say, so storage is treated as removable and the
        // mount state then decides availability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    public static boolean isExternalStorageAvailable() {
        return !isExternalStorageRemovable()
                || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static long getUsableSpace(File file) {
        // Creates the directory first so the space queries below have an existing path to measure.
        if (!file.exists()) {
            file.mkdirs();
        }
        long usableSpace = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            usableSpace = file.getUsableSpace();
            // A zero result falls through to StatFs, as does any pre-Gingerbread device.
            if (usableSpace > 0) {
                return usableSpace;
            }
        }

        final StatFs stats = new StatFs(file.getPath());
        // The long cast keeps block size times block count from overflowing int on large volumes.
        usableSpace = stats.getBlockSize() * (long) stats.getAvailableBlocks();
        return usableSpace;
    }

    public static File getDiskCacheDir(Context context) {
        File appCacheDir = null;
        if (isExternalCacheDirSupported()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                appCacheDir = context.getExternalCacheDir();
            }
            // getExternalCacheDir can return null, so this falls back to a path built by hand
            // under the external storage root; that directory is not created here.
            if (appCacheDir != null) {
                return appCacheDir;
            }
        }

        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        appCacheDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        return appCacheDir;
    }

    public static boolean isExternalCacheDirSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static File getDiskCacheFile(Context context, String name) {
        // Stays null when external storage is unavailable, so callers must check for null.
        File file = null;
        if (isExternalStorageAvailable()) {
            String externalCachePath = getDiskCacheDir(context).getPath();
            file = new File(externalCachePath + File.separator + name);
        }
        return file;
    }

    public static int getMemoryClass2(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    public static String md5Hex(String key) {
        MessageDigest mDigest = null;
        try {
            mDigest = MessageDigest.getInstance("MD5");
            byte[] uniqueKey = mDigest.digest(TextUtil.getBytes(key, CharsetName.CHARSET_UTF_8));
            String cacheKey = TextUtil.bytesToHex(uniqueKey, false);
            return cacheKey;

        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on every Java platform, so this branch is not expected
            // to run.
            throw new AssertionError(e);
        }
    }

    public static File getInternalCacheFile(Context context, String name) {
        String internalCachePath = context.getCacheDir().getPath();
        File file = new File(internalCachePath + File.separator + name);
        return file;
    }

    public static String getCacheKey(String url) {
        // Empty or null input, and an "http:" URL with no slash after its host, both give the
        // empty key.
        String cacheKey = "";
        if (TextUtils.isEmpty(url)) {
            cacheKey = "";
        } else if (url.startsWith("http:")) {
            // Hash only the path part of the URL, ignoring scheme and host
            url = url.replace("//", "");
            // With every "//" removed, scheme and host run together up to the first slash, so
            // hashing from that slash on covers only the path and query.
            int index = url.indexOf("/");
            if (index != -1) {
                cacheKey = CacheKeyUtil.md5Hex(url.substring(index));
            } else {
                cacheKey = "";
            }
        } else {
            cacheKey = CacheKeyUtil.md5Hex(url);
        }
        return cacheKey;
    }
}
