/*
 * Maps image URLs to files in the "images" folder of the app's cache directory, each named by the
 * URL's MD5 hex, so every URL has one stable cache file. isCached and loadCachedImage check for a
 * regular file before decoding, so a missing entry never reaches BitmapFactory.
 */
package com.briteria.util.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.briteria.util.cache.CacheKeyUtil;

import java.io.File;

/** The disk cache of downloaded images: one file per URL in the cache directory's "images" folder. */
public class ImageFileUtil {

    public static File getCacheDir(Context context) {
        // Going through the application context makes any Context, such as an Activity, yield the
        // same folder.
        return new File(context.getApplicationContext().getCacheDir(), "images");
    }

    /** The file an image URL is cached in (it may not exist). */
    public static File getCacheFile(Context context, String url) {
        return new File(getCacheDir(context), CacheKeyUtil.md5Hex(url));
    }

    public static boolean isCached(Context context, String url) {
        return url != null && getCacheFile(context, url).isFile();
    }

    /** The cached image of url, or null. */
    public static Bitmap loadCachedImage(Context context, String url) {
        if (!isCached(context, url)) {
            return null;
        }
        return BitmapFactory.decodeFile(getCacheFile(context, url).getPath());
    }
}
