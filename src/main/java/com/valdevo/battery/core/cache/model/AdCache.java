/*
 * Describes an ad-related cache path as type code 3, with a free-text description; the
 * two-argument constructor records a size of 0.
 */
package com.valdevo.battery.core.cache.model;

/**
 * 广告缓存
 * <p>
 */
public class AdCache extends PathItem {

    private String desc;

    public AdCache(String path, long size, String desc) {
        this.path = path;
        this.size = size;
        type = 3;
        this.desc = desc;
    }

    public AdCache(String path, String desc) {
        this(path, 0, desc);
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        // Prints the raw size value rather than the formatted getSizeString result.
        return " path : " + path + "||sizeString : " + size + "||type : " + "AD" + "||desc : " + desc;
    }
}
