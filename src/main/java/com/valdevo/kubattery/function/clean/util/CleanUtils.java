/*
 * Helpers over the flat row list that loadAll builds from categories 0 to 4 in order. They count
 * and sum checked entries, and set visibility, checked state and header progress per category.
 * They also map checked rows back to ScanController's CacheItems, pairing rows and cache entries
 * purely by position.
 */
package com.valdevo.kubattery.function.clean.util;

import android.content.Context;

import com.valdevo.battery.core.cache.ScanController;
import com.valdevo.battery.core.cache.model.CacheItem;
import com.valdevo.kubattery.function.clean.model.CleanItem;

import java.util.ArrayList;
import java.util.List;

public class CleanUtils {

    public static int countChecked(List<CleanItem> items, int category) {
        int checked = 0;
        for (CleanItem item : items) {
            // The header test matters because headers also default to checked; without it each
            // category would count one extra.
            if (item.checked && item.category == category && !item.header) {
                checked++;
            }
        }
        return checked;
    }

    public static long totalSize(List<CleanItem> items) {
        long size = 0;
        for (CleanItem item : items) {
            // Sums checked entries across every category, e.g. checked sizes 100 and 50 with an
            // unchecked 30 give 150.
            if (!item.header && item.checked) {
                size += item.size;
            }
        }
        return size;
    }

    public static List<CleanItem> loadAll(Context context) {
        List<CleanItem> items = new ArrayList<>();
        // Categories are appended in order 0 to 4, the same order in which collectEntries reads
        // controller.getItems, and its index matching depends on that order.
        for(int i = 0; i <= 4; i++) {
            items.addAll(CleanItem.createItems(context, i));
        }
        return items;
    }

    public static List<CleanItem> setCategoryVisible(List<CleanItem> items, int category, boolean visible) {
        for (CleanItem item : items) {
            if (item.category == category && !item.header) {
                item.visible = visible;
            }
        }
        return items;
    }

    public static void setCategoryProgress(List<CleanItem> items, int category, int progress) {
        for (CleanItem item : items) {
            // Only header rows carry progress.
            if (item.category == category && item.header) {
                item.progress = progress;
            }
        }
    }

    // Mode 0 keeps only the checked memory entries, mode 1 the other checked entries
    public static List<CacheItem> collectEntries(List<CleanItem> items, int category) {
        // Removes headers from the caller's own list in place, walking backwards so a removal
        // never shifts indices still to be visited. Afterwards row i of items pairs with entry i
        // of cacheItems.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).header) {
                items.remove(i);
            }
        }

        ScanController controller = ScanController.getInstance();
        List<CacheItem> cacheItems = new ArrayList<>();

        for(int i = 0; i <= 4; i++) {
            cacheItems.addAll(controller.getItems(i));
        }

        // Requires items to come from loadAll against the same scan results; otherwise the indices
        // disagree or items.get throws. Any mode other than 0 or 1 keeps all checked entries.
        for (int i = cacheItems.size() - 1; i >= 0; i--) {
            CleanItem item = items.get(i);
            if (!item.checked) {
                // Removing from the end downward leaves the indices of entries not yet checked
                // unchanged, so the pairing with items holds.
                cacheItems.remove(i);
            } else if (category == 0 && item.category != 4) {
                cacheItems.remove(i);
            } else if (category == 1 && item.category == 4) {
                cacheItems.remove(i);
            }
        }
        return cacheItems;
    }


    public static void setCategoryChecked(List<CleanItem> items, int category, boolean checked) {
        for (CleanItem item : items) {
            // Headers keep their own checked value.
            if (item.category == category && !item.header) {
                item.checked = checked;
            }
        }
    }
}
