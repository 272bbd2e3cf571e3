/*
 * Represents one row of the cleaning list and builds these rows from the scan results held by
 * ScanController. For one category index from 0 to 4, createItems produces a header row carrying
 * that category's icon, title and formatted total. It follows the header with one row per
 * CacheItem, and the category decides which CacheItem subtype is cast to and which labels fill
 * title and summary. Rows are plain mutable fields that CleanUtils later reads and changes, such
 * as checked, visible and progress.
 */
package com.valdevo.kubattery.function.clean.model;

import android.content.Context;

import com.valdevo.battery.core.cache.ScanController;
import com.valdevo.battery.core.cache.model.AdCache;
import com.valdevo.battery.core.cache.model.ApkCache;
import com.valdevo.battery.core.cache.model.CacheItem;
import com.valdevo.battery.core.cache.model.MemCache;
import com.valdevo.battery.core.cache.model.ResidueCache;
import com.valdevo.battery.core.cache.model.SystemCache;
import com.valdevo.kubattery.R;

import java.util.ArrayList;
import java.util.List;

public class CleanItem {
    /**
     * The three arrays are parallel and indexed by category 0 to 4: header icon, entry icon and
     * header title. A category outside that range throws ArrayIndexOutOfBoundsException at the
     * first lookup in createItems.
     */
    private static final int[] headerIcons = new int[]{
            R.drawable.img_cache_junk,
            R.drawable.img_obsolete_apks,
            R.drawable.img_residual_junk_files,
            R.drawable.img_ad_cache,
            R.drawable.img_memory_boost
    };
    private static final int[] itemIcons = new int[]{
            R.drawable.img_cache,
            R.drawable.img_apk,
            R.drawable.img_file,
            R.drawable.img_ad,
            R.drawable.img_cache
    };
    private static final int[] headerTitles = new int[]{
            R.string.cache_junk,
            R.string.obsolete_apk,
            R.string.junk_file,
            R.string.ad_junk,
            R.string.memory_boost
    };

    public String title;
    public String summary;
    public String desc;
    public int iconRes;
    /**
     * Entry size taken from CacheItem.getSize; header rows keep 0.
     */
    public long size;
    public int category;
    public boolean header = false;
    /**
     * Entries start selected, so a fresh list counts every entry in CleanUtils.countChecked and
     * totalSize.
     */
    public boolean checked = true;
    public boolean expandable = false;
    /**
     * Only header rows receive progress, through CleanUtils.setCategoryProgress.
     */
    public int progress = 0;
    public boolean visible = true;

    // Builds the header item of a category followed by one item per scanned entry
    public static List<CleanItem> createItems(Context context, int category) {
        ScanController controller = ScanController.getInstance();
        List<CleanItem> items = new ArrayList<>();
        CleanItem item = new CleanItem();
        item.category = category;
        item.header = true;
        item.iconRes = headerIcons[category];
        item.title = context.getString(headerTitles[category]);
        // The header description is the controller's formatted total for the category, not
        // computed from the rows built below.
        item.desc = controller.formatSize(category);
        items.add(item);

        List<CacheItem> itemList = controller.getItems(category);
        for (CacheItem cacheItem : itemList) {
            item = new CleanItem();
            item.category = category;
            item.iconRes = itemIcons[category];
            item.desc = cacheItem.getSizeString();
            item.size = cacheItem.getSize();
            if (category == 0) {
                // Each branch casts to the subtype the controller returns for that category; any
                // other subtype throws ClassCastException.
                SystemCache systemCache = (SystemCache) cacheItem;
                item.expandable = true;
                item.summary = systemCache.getPkgName();
                item.title = systemCache.getLabel();
            } else if (category == 1) {
                ApkCache apkCache = (ApkCache) cacheItem;
                item.summary = apkCache.getPackageName();
                // A null app name falls back to the package name.
                item.title = apkCache.getAppName() == null ? apkCache.getPackageName() : apkCache.getAppName();
                if (!apkCache.isInstalled()) {
                    // Uninstalled packages get the bracketed not_installed text prepended
                    // directly, with no space before the title.
                    item.title = "[" + context.getString(R.string.not_installed) + "]" + item.title;
                }
            } else if (category == 2) {
                ResidueCache residueCache = (ResidueCache) cacheItem;
                item.summary = residueCache.getPkgName();
                item.title = residueCache.getAppName();
            } else if (category == 3) {
                AdCache adCache = (AdCache) cacheItem;
                // Ad entries set only a title, so their summary stays null.
                item.title = adCache.getDesc();
            } else if (category == 4) {
                MemCache memCache = (MemCache) cacheItem;
                item.expandable = true;
                // Memory entries start hidden until setCategoryVisible shows them.
                item.visible = false;
                item.summary = memCache.getPath();
                item.title = memCache.getLabel();
            }
            items.add(item);
        }
        return items;
    }
}
