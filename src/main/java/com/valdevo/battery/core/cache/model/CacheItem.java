/*
 * Base for the scanned items in this package: a size plus a numeric type code that each subclass
 * sets in its constructor, from 0 (system cache) to 4 (memory).
 */
package com.valdevo.battery.core.cache.model;

import com.valdevo.battery.core.cleaner.util.SizeFormatter;

/**
 * 垃圾类型item
 */
public class CacheItem {

    long size;

    int type;

    public void setSize(long item) {
        this.size = item;
    }

    public long getSize() {
        return size;
    }

    public String getSizeString() {
        return SizeFormatter.formatSize(size, "#0.#");
    }

    public int getType() {
        return type;
    }

}
