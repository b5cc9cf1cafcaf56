package com.briteria.util.cache;

import android.content.Context;

import com.briteria.util.file.FileUtil;

import java.io.File;

/**
 * Opens the app's object caches. They live in the external cache directory when external
 * storage is available, else in the internal one. The directory is remembered from the first
 * call that passes a Context (init or getStore), so clearCache and getCacheSize work on it.
 */
public class CacheManager {

    private static File sCacheRoot;

    public static synchronized void init(Context context) {
        if (sCacheRoot == null) {
            File dir = null;
            if (CacheKeyUtil.isExternalStorageAvailable()) {
                dir = CacheKeyUtil.getDiskCacheDir(context.getApplicationContext());
            }
            if (dir == null) {
                dir = context.getApplicationContext().getCacheDir();
            }
            sCacheRoot = dir;
        }
    }

    /** The store named by options, or null when there is no cache directory. */
    public static CacheStore getStore(Context context, CacheOptions options) {
        init(context);
        File root = sCacheRoot;
        if (root == null) {
            return null;
        }
        return new CacheStore(new File(root, options.name));
    }

    private static synchronized File root() {
        return sCacheRoot;
    }

    /** Deletes everything the stores hold. */
    public static void clearCache() {
        File root = root();
        if (root != null) {
            File[] children = root.listFiles();
            if (children != null) {
                for (File child : children) {
                    FileUtil.deleteFile(child);
                }
            }
        }
    }

    /** Bytes held in the cache directory. */
    public static long getCacheSize() {
        File root = root();
        return root == null ? 0L : FileUtil.getFileSize(root);
    }
}
