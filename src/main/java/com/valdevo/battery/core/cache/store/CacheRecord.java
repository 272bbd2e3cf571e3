package com.valdevo.battery.core.cache.store;

/**
 * One row of the cache table, keyed by path when loaded.
 */
public class CacheRecord {
    public String path;
    public String packageName;
    public int actionType;
}
