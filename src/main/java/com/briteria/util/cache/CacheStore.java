package com.briteria.util.cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A persistent object cache: each value is serialized into its own file, named after the
 * MD5 of its key. Values must be Serializable (lists, maps, the app's cache entries).
 */
public class CacheStore {

    private final File dir;

    CacheStore(File dir) {
        this.dir = dir;
    }

    private File fileOf(String key) {
        return new File(dir, CacheKeyUtil.md5Hex(key));
    }

    /** The value stored under key, or null when there is none or it cannot be read. */
    public synchronized Object get(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** Stores value under key (null removes it); returns whether it was written. */
    public synchronized boolean put(String key, Object value) {
        File file = fileOf(key);
        if (value == null) {
            return file.delete();
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeObject(value);
            return true;
        } catch (IOException e) {
            closeQuietly(out);
            out = null;
            file.delete();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
