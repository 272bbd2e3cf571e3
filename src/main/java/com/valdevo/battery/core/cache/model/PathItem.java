/*
 * Adds a package-visible path that subclass constructors assign directly.
 */
package com.valdevo.battery.core.cache.model;

/**
 * 基本路径item
 * <p>
 */
public class PathItem extends CacheItem {

    String path;

    public String getPath() {
        return path;
    }
}
