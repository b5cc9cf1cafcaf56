/*
 * Wraps java.io and Bitmap operations in methods that report failure by returning null or false
 * instead of throwing. Name-based methods resolve a name through getFile into the app's files
 * directory. A short, safe name is kept as is; anything else is replaced by its MD5 hex, so
 * readObject, writeObject, exists and loadBitmap given the same name meet the same file. Writing
 * methods create missing parent folders first, and every stream is closed through closeQuietly in
 * a finally block. The remaining helpers scale, save, delete, measure and format sizes.
 */
package com.briteria.util.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.briteria.util.cache.CacheKeyUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * File helpers. "Named" files (exists/readObject/writeObject/loadBitmap with a Context) live in
 * the app's files directory; a name that is not a plain file name (e.g. a URL) is stored under the
 * MD5 of that name, which is also what toFileName gives for a URL.
 */
public class FileUtil {

    /** The plain file name a URL (or any text) is stored under. */
    public static String toFileName(String url, Context context) {
        // For example, "cover_1.png" is kept, while a URL holds ':' and '/' and becomes its MD5
        // hex.
        return isPlainName(url) ? url : CacheKeyUtil.md5Hex(url);
    }

    private static boolean isPlainName(String name) {
        // Null, empty and names over 120 characters are never used directly, so a long safe name
        // is hashed as well.
        if (name == null || name.length() == 0 || name.length() > 120) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '.' || c == '_' || c == '-')) {
                return false;
            }
        }
        // Names starting with '.' are hashed too, which keeps "." and ".." from resolving to a
        // folder.
        return !name.startsWith(".");
    }

    /** The file a name (or URL) is kept in. */
    public static File getFile(Context context, String name) {
        return new File(context.getFilesDir(), toFileName(name, context));
    }

    public static boolean exists(Context context, String name) {
        // Only a regular file counts. A null or empty name yields false before toFileName is
        // reached.
        return name != null && name.length() > 0 && getFile(context, name).isFile();
    }

    public static boolean exists(String path) {
        // Unlike the named variant, this takes a full path and also counts folders.
        return path != null && new File(path).exists();
    }

    /** Decodes the named file; null when it is missing or no image. */
    public static Bitmap loadBitmap(Context context, String name) {
        File file = getFile(context, name);
        // decodeFile itself also returns null for bytes it cannot decode as an image.
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /** A copy of bitmap scaled to width x height (an unscaled copy when either is not positive). */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (width <= 0 || height <= 0) {
            // A bitmap without a known config is copied as ARGB_8888; the copy is immutable.
            return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        // The true flag turns on filtering, which smooths the scaled pixels.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes bitmap to dir/name (dir is created), as PNG when name ends in ".png", else JPEG;
     * returns whether it was written.
     */
    public static boolean saveBitmap(String dir, String name, Bitmap bitmap) {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        // Only the extension picks the format, case-insensitively: "a.PNG" gives PNG, while
        // "a.webp" or a name without an extension gives JPEG.
        Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(new File(folder, name)));
            // Quality 100 affects JPEG only. compress returns false when the bitmap could not be
            // encoded.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** The object serialized in the named file, or null. */
    public static Object readObject(Context context, String name) {
        return readObject(getFile(context, name));
    }

    /** The object serialized in file, or null when there is none or it cannot be read. */
    public static Object readObject(File file) {
        if (!file.isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            // Any failure, such as a missing class or a file that is not serialized data, yields
            // null rather than an exception.
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** Serializes object into the named file; returns whether it was written. */
    public static boolean writeObject(Context context, Object object, String name) {
        return writeObject(getFile(context, name), object);
    }

    /** Serializes object into file (its folder is created); returns whether it was written. */
    public static boolean writeObject(File file, Object object) {
        makeParent(file);
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeObject(object);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static byte[] readBytes(File file) {
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The array is sized from the file's length, and reads repeat because one read may
            // return fewer bytes than asked.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** Writes data to file (its folder is created); returns whether it was written. */
    public static boolean writeBytes(File file, byte[] data) {
        makeParent(file);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        // listFiles is null for a plain file, which ends the recursion. A folder is emptied first,
        // since delete fails on a non-empty one. The result reflects only the top-level delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** Bytes in a file, or in a folder and everything below it. */
    public static long getFileSize(File file) {
        // A missing path is neither a file nor listable, so it adds 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /** A size for people: "0B", "512B", "1.50KB", "2.25MB", "1.00GB". */
    public static String formatFileSize(long size) {
        // Below 1024 the count is printed whole; above it, two decimals are used. For example,
        // 1536 gives "1.50KB" and 2359296 gives "2.25MB". DecimalFormat follows the default
        // locale, so the separator may be a comma.
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024L) {
            return size + "B";
        } else if (size < 1024L * 1024L) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024L * 1024L) {
            return df.format(size / (1024.0 * 1024.0)) + "MB";
        }
        // Any size from 1 GiB up is given in GB, however large.
        return df.format(size / (1024.0 * 1024.0 * 1024.0)) + "GB";
    }

    private static void makeParent(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            // The mkdirs result is not checked; if it fails, opening the stream throws and the
            // caller returns false.
            parent.mkdirs();
        }
    }

    /**
     * Visible within the package. It ignores null and close failures, so it can sit in a finally
     * block without replacing the method's result.
     */
    static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
