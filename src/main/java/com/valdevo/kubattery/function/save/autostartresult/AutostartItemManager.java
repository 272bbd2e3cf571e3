/*
 * Keeps one shared, lazily created list of result cards. loadItems(true) rebuilds it as a
 * TypeZero, then TypeOne(0) only when the mode type is below 1, then TypeOne(1) only when the
 * create_floating_window preference is false, then TypeTwo and TypeThree. loadItems(false) hands
 * back the current list unchanged. removeCardByType deletes a card from that same list.
 */
package com.valdevo.kubattery.function.save.autostartresult;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.function.mode.ModeManager;

import java.util.ArrayList;
import java.util.List;

public class AutostartItemManager {
    public List<ResultTypes.TypeBase> items = new ArrayList<>();

    private static AutostartItemManager instance;

    private AutostartItemManager() {

    }

    public static AutostartItemManager getInstance() {
        if (instance == null) {
            instance = new AutostartItemManager();
        }

        return instance;
    }

    private boolean isPowerModeOn() {
        return ModeManager.getInstance().getModeType() >= 1;
    }

    private boolean isFloatWindowOn() {
        return SharedPrefs.getInstance().getBoolean("create_floating_window", false);
    }

    /**
     * Removes the first TypeOne whose count equals k and returns its former index, or -1 if none
     * matches. For [TypeZero, TypeOne(0), TypeOne(1), TypeTwo, TypeThree] and k = 1 it removes and
     * returns index 2. It returns right after removing, so the cached size is never used on the
     * shorter list.
     */
    int removeCardByType(int k) {
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                ResultTypes.TypeBase item = items.get(i);

                if (item instanceof ResultTypes.TypeOne) {
                    if (k == ((ResultTypes.TypeOne) item).count) {
                        items.remove(i);
                        return i;
                    }
                }
            }

            return -1;
        }

        return -1;
    }

    public List<ResultTypes.TypeBase> loadItems(boolean fresh) {
        if (!fresh) {
            // Returns the same list object that is rebuilt on a fresh load, not a copy.
            return this.items;
        }

        items.clear();
        items.add(new ResultTypes.TypeZero());

        if (!isPowerModeOn()) {
            items.add(new ResultTypes.TypeOne(0));
        }

        if (!isFloatWindowOn()) {
            items.add(new ResultTypes.TypeOne(1));
        }

        items.add(new ResultTypes.TypeTwo());

        items.add(new ResultTypes.TypeThree());

        return items;
    }
}
