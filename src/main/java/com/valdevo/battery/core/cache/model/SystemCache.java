/*
 * Describes an app's cache path as type code 0, tagged with its package name and an action type.
 * The app's label is resolved from the package name when the item is built.
 */
package com.valdevo.battery.core.cache.model;

import com.valdevo.battery.core.cleaner.util.AppInfoUtils;
import com.valdevo.battery.core.process.ProcessManager;

/**
 * 系统缓存
 * <p>
 */
public class SystemCache extends PathItem {

    /**
     * 包名
     */
    private String pkgName;

    private String label;

    private String desc;

    private boolean sysCache;

    private int actionType;

    public SystemCache(String path, long size, String pkgName, int actionType) {
        this.path = path;
        this.size = size;
        type = 0;
        this.pkgName = pkgName;
        this.actionType = actionType;
        // A new item starts out as not a system cache; only setSysCache changes the flag.
        sysCache = false;
        resolveLabel();
    }

    public SystemCache(String path, String pkgName, int actionType) {
        // Records a size of 0 when the size is not known.
        this(path, 0, pkgName, actionType);
    }

    private void resolveLabel() {
        // Runs once per item and needs ProcessManager's context to be set before construction.
        label = AppInfoUtils.getAppLabel(
                ProcessManager.getInstance().context, pkgName);
    }

    public String getLabel() {
        return label;
    }

    public void setSysCache(boolean sysCache) {
        this.sysCache = sysCache;
    }

    public boolean isSysCache() {
        return sysCache;
    }

    public String getPkgName() {
        return pkgName;
    }

    @Override
    public String toString() {
        return " path : " + path + "||sizeString : " + size + "||type : "
                + "Cache|desc : " + desc + "||isSysCache : " + sysCache
                + "||actionType : " + actionType + "||pkgName : " + pkgName;
    }
}
