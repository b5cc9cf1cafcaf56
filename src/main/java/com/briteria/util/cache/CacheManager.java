/*
 * Picks one cache root directory per process, and each store is a subfolder of it named by
 * CacheOptions.
 */
package com.briteria.util.cache;

import android.content.Context;

import com.briteria.util.file.FileUtil;

import java.io.File;

/**
 * Opens the app's object caches. They live in the external cache directory when external
 * storage is available, else in the internal one. The application's start (init) picks it.
 */
public class CacheManager {

    /**
     * Set once by init and never changed afterwards.
     */
    private static File sCacheRoot;

    public static synchronized void init(Context context) {
        // Only the first call picks the root; later calls keep it even when the storage state has
        // changed.
        if (sCacheRoot == null) {
            sCacheRoot = CacheKeyUtil.isExternalStorageAvailable()
                    ? CacheKeyUtil.getDiskCacheDir(context.getApplicationContext())
                    : context.getApplicationContext().getCacheDir();
        }
    }

    /** The store named by options. */
    public static CacheStore getStore(Context context, CacheOptions options) {
        // init is called here too, so getStore works even when the application's init has not run.
        init(context);
        return new CacheStore(new File(sCacheRoot, options.name));
    }

    /** Deletes everything the stores hold. */
    public static void clearCache() {
        // clearCache and getCacheSize do not call init, so init must have run first; listFiles
        // returns null when the directory does not exist or cannot be read, which leaves nothing
        // to delete.
        File[] children = sCacheRoot.listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtil.deleteFile(child);
            }
        }
    }

    /** Bytes held in the cache directory. */
    public static long getCacheSize() {
        return FileUtil.getFileSize(sCacheRoot);
    }
}
