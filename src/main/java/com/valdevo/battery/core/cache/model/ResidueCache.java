/*
 * Describes leftover files of an app as type code 2, carrying the name and package name of the app
 * they belong to.
 */
package com.valdevo.battery.core.cache.model;

/**
 * 残留缓存
 * <p>
 */
public class ResidueCache extends PathItem {

    private String appName;

    private String pkgName;

    public ResidueCache(String path, long size, String appName, String pkgName) {
        this.path = path;
        this.size = size;
        type = 2;
        this.appName = appName;
        this.pkgName = pkgName;
    }

    public ResidueCache(String path, String appName, String pkgName) {
        // Used when the size is not yet known; it records 0.
        this(path, 0, appName, pkgName);
    }

    public String getAppName() {
        return appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    @Override
    public String toString() {
        // Prints the raw size value, not the formatted string.
        return " path : " + path + "||sizeString : " + size + "||type : "
                + "Residue||appName : " + appName + "||pkgName : " + pkgName;
    }

}
