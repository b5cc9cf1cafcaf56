/*
 * Names the subfolder a CacheStore uses, "object_cache" unless the caller changes it.
 */
package com.briteria.util.cache;

/** Which object cache a CacheStore opens. */
public class CacheOptions {

    /** Folder of the store inside the cache directory. */
    public String name = "object_cache";

    public CacheOptions() {
    }
}
