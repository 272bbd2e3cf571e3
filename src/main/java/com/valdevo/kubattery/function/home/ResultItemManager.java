/*
 * Builds and caches the list of result cards as one shared instance, along with time estimates for
 * each slot. buildItems(true) first refreshes the ten slot estimates, then rebuilds the shared
 * list from HomeState flags. buildItems(false) returns that same list unchanged. removeItemByMode
 * shrinks the list in place, so the index it returns matches the list that callers display.
 * getSlotMinutes reads only the cache, so before the first rebuild it gives 60 for every slot.
 */
package com.valdevo.kubattery.function.home;

import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.function.mode.ModeManager;

import java.util.ArrayList;
import java.util.List;

public class ResultItemManager {
    /**
     * Computed once at class load as 20% of the saved mode_max_power, truncated, so the default of
     * 100 gives 20.
     */
    public static final int maxPowerThreshold = (int) (0.2 * SharedPrefs.getInstance().getInt("mode_max_power", 100));
    /**
     * Slots 0 to 8 hold per-mode estimates from BatteryMonitor and slot 9 holds ModeManager's
     * estimate; only refreshSlotMinutes fills them.
     */
    private int[] slotMinutes = new int[10];
    public ArrayList<ResultItems.BaseItem> items = new ArrayList<>();
    public static ResultItemManager instance = null;

    private ResultItemManager() {

    }

    /**
     * Creation happens under the class lock, so concurrent first calls get one object.
     */
    public static ResultItemManager getInstance() {
        synchronized (ResultItemManager.class) {
            if (instance == null) {
                instance = new ResultItemManager();
            }
            return instance;
        }
    }

    private void refreshSlotMinutes() {
        for (int i = 0; i < slotMinutes.length; i++) {
            if (i == slotMinutes.length - 1) {
                slotMinutes[i] = ModeManager.getInstance().estimateBatteryLife(0, -1);
            } else {
                slotMinutes[i] = BatteryMonitor.getInstance().getModeEstimate(i);
            }
        }
    }

    /**
     * Floors the cached value at 60, so 45 gives 60 and 90 gives 90. A mode outside 0 to 9 throws.
     */
    public int getSlotMinutes(int mode) {
        return this.slotMinutes[mode] >= 60 ? this.slotMinutes[mode] : 60;
    }

    /**
     * With update true, the battery-optimize card always comes first and the footer last; each
     * card in between is added only when its HomeState condition holds.
     */
    public List<ResultItems.BaseItem>  buildItems(boolean update) {
        if (!update) {
            return items;
        }

        this.refreshSlotMinutes();
        HomeState homeState = HomeState.getInstance();
        items.clear();

        // 电池优化框
        items.add(new ResultItems.BatteryOptimizeItem());
        // 蓝牙耳机开关框
        if (homeState.connectedCount != -1) {
            items.add(new ResultItems.OptionItem(0));
        }
        // 屏幕锁定开关框
        if (!homeState.lockSave) {
            items.add(new ResultItems.OptionItem(1));
        }
        // 规则列表
        if (!homeState.hasRule) {
            items.add(new ResultItems.OptionItem(6));
        }
        // 充电提醒
        if (!homeState.chargingReminder) {
            items.add(new ResultItems.OptionItem(7));
        }
        // 延迟关闭
        if (homeState.hasRule && homeState.delay >= 30000) {
            items.add(new ResultItems.OptionItem(3));
        }
        // 指定功率延迟关闭
        if (homeState.hasRule && (homeState.threshold > maxPowerThreshold)) {
            items.add(new ResultItems.OptionItem(2));
        }
        // 后台待停止app
        if (homeState.pending) {
            items.add(new ResultItems.OptionItem(4));
        }
        // 屏幕静音
        if (homeState.muted) {
            items.add(new ResultItems.OptionItem(5));
        }
        // 耗电提示框
        if (homeState.hasRule && (homeState.inactive
                || homeState.disabled || homeState.screenLocked || homeState.suspended)) {
            items.add(new ResultItems.PowerSavingItem());
        }

        // footer
        items.add(new ResultItems.FooterItem());

        return  items;
    }

    public int getDefaultSeconds() {
        int temp = ModeManager.getInstance().estimateBatteryLife(0, -1);
        return temp >= 60 ? temp : 60;
    }

    /**
     * Removes only the first option card with a matching modeId and returns its old index, or -1
     * if none matches. Returning right after the removal stops the loop before it reads past the
     * shortened list.
     */
    int removeItemByMode(int mode) {
        if (items != null) {
            int itemsSize = items.size();
            for (int i = 0; i < itemsSize; i++) {
                ResultItems.BaseItem temp = items.get(i);
                if (temp instanceof ResultItems.OptionItem && mode == ((ResultItems.OptionItem) temp).modeId) {
                    items.remove(i);
                    return i;
                }
            }

            return -1;
        }
        return -1;
    }
}
