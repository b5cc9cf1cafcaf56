/*
 * Keeps serialized objects in one folder, one file per key, with reads and writes delegated to
 * FileUtil.
 */
package com.briteria.util.cache;

import java.io.File;

import com.briteria.util.file.FileUtil;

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
        // Hashing the key gives a fixed-length file name with no path separators, whatever the key
        // contains.
        return new File(dir, CacheKeyUtil.md5Hex(key));
    }

    /** The value stored under key, or null when there is none or it cannot be read. */
    public synchronized Object get(String key) {
        // Methods lock only this instance, so two stores opened on the same folder are not
        // synchronized with each other.
        return FileUtil.readObject(fileOf(key));
    }

    /** Stores value under key (null removes it); returns whether it was written. */
    public synchronized boolean put(String key, Object value) {
        if (value == null) {
            // delete returns false when no file existed, so removing a missing key reports false.
            return fileOf(key).delete();
        }
        return FileUtil.writeObject(fileOf(key), value);
    }
}
