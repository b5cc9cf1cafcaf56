/*
 * A process-wide singleton that keeps HTTP bodies as files under the "http" folder of the app's
 * cache directory, one file per URL. HttpLoader reads and writes it through the package-private
 * readCache and writeCache. clearCache also empties the picture cache and the RequestRecorder
 * preferences. The instance keeps the application context of its first caller.
 */
package com.briteria.util.http;

import android.content.Context;

import com.briteria.util.cache.CacheKeyUtil;
import com.briteria.util.file.FileUtil;
import com.briteria.util.file.ImageFileUtil;

import java.io.File;

/** The cache of HTTP bodies HttpLoader keeps (in the app's internal cache directory). */
public class HttpManager {

    /**
     * Made on first use and kept for the life of the process.
     */
    private static HttpManager sInstance;
    private final Context appContext;
    private final File cacheDir;

    private HttpManager(Context context) {
        appContext = context.getApplicationContext();
        // The folder is only named here. FileUtil handles the file operations.
        cacheDir = new File(appContext.getCacheDir(), "http");
    }

    public static synchronized HttpManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpManager(context);
        }
        return sInstance;
    }

    File cacheFile(String url) {
        // The file name is CacheKeyUtil.md5Hex of the full URL, so URLs that differ in their query
        // get different files.
        return new File(cacheDir, CacheKeyUtil.md5Hex(url));
    }

    /** The cached body of url, or null. */
    String readCache(String url) {
        byte[] data = FileUtil.readBytes(cacheFile(url));
        // Bodies are stored and read as UTF-8 on both sides, so the text comes back unchanged.
        return data == null ? null : new String(data, java.nio.charset.Charset.forName("UTF-8"));
    }

    void writeCache(String url, String body) {
        FileUtil.writeBytes(cacheFile(url), body.getBytes(java.nio.charset.Charset.forName("UTF-8")));
    }

    /** Drops every cached body, every downloaded picture and every request record. */
    public void clearCache() {
        FileUtil.deleteFile(cacheDir);
        FileUtil.deleteFile(ImageFileUtil.getCacheDir(appContext));
        // Clearing the records means no URL counts as fresh afterwards, even if a body were left
        // on disk.
        RequestRecorder.prefs(appContext).edit().clear().commit();
    }
}
