/*
 * Card models for the result list. Each subclass sets its own type code in its constructor (1
 * option, 2 power saving, 3 footer, 4 battery optimize), and option cards also carry the modeId
 * that callers match on.
 */
package com.valdevo.kubattery.function.home;

public class ResultItems {
    public static class BaseItem {
        public int type;
    }

    public static class FooterItem extends BaseItem {
        public FooterItem() {
            type = 3;
        }
    }

    public static class PowerSavingItem extends BaseItem {
        public PowerSavingItem() {
            type = 2;
        }
    }

    public static class BatteryOptimizeItem extends BaseItem {
        public BatteryOptimizeItem() {
            type = 4;
        }
    }

    public static class OptionItem extends BaseItem  {
        public int modeId;

        public OptionItem(int modeId) {
            type = 1;
            this.modeId = modeId;
        }
    }
}
