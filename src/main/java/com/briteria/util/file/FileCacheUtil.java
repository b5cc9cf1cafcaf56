package com.briteria.util.file;

import android.content.Context;

import java.io.File;

/** file:// paths of images in the image disk cache (ImageFileUtil), for pages that show them. */
public class FileCacheUtil {

    /** The file:// path of the cached copy of an image URL, or "" when it is not cached. */
    public static String getDownloadedImagePath(Context context, String url) {
        return pathIfExists(ImageFileUtil.getCacheFile(context, url));
    }

    /** The file:// path of the cache file named key, or "" when there is none. */
    public static String getCachedFilePath(Context context, String key) {
        // key is used as the file name directly, unlike getDownloadedImagePath, which hashes the
        // URL.
        return pathIfExists(new File(ImageFileUtil.getCacheDir(context), key));
    }

    private static String pathIfExists(File file) {
        return file.isFile() ? "file://" + file.getAbsolutePath() : "";
    }
}
