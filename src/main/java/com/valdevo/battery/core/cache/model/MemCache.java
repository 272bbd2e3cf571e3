/*
 * Describes a running, memory-using entry as type code 4. Unlike the path-based items, it extends
 * CacheItem directly and keeps its own path field.
 */
package com.valdevo.battery.core.cache.model;

import com.valdevo.battery.core.cleaner.util.AppInfoUtils;
import com.valdevo.battery.core.process.ProcessManager;

/**
 * 正在运行并且在使用内存的缓存项
 * <p>
 */
public class MemCache extends CacheItem {

    private boolean system;

    private String path;

    private String label;

    public MemCache(String path, long size, boolean isSys) {
        this.path = path;
        this.size = size;
        this.system = isSys;
        type = 4;
        // The label is looked up once, here, so ProcessManager's context must be set before
        // construction.
        resolveLabel();
    }

    private void resolveLabel() {
        // Passes path to the same label lookup that SystemCache calls with a package name.
        label = AppInfoUtils.getAppLabel(
                ProcessManager.getInstance().context, path);
    }

    public String getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return " path : " + path + "||sizeString : " + size + "||type : "
                + "Mem||isSys : " + system;
    }
}
