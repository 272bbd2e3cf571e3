/*
 * Lists the broadcast actions that mark an app as able to start itself, in eleven groups covering
 * boot, network, date, power, phone, package, screen, media, Wi-Fi, Bluetooth and other changes.
 * buildIntents turns one group into Intent objects for PowerSaveManager.scan, which walks the
 * groups by index. actionLabelIds gives the display string for each group at the same index.
 */
package com.valdevo.kubattery.function.save;

import android.content.Intent;

import com.valdevo.kubattery.R;

public class ReceiverActions {
    /**
     * Group order is an index shared with actionLabelIds and with the flag index scan stores on
     * each AppEntry; reordering one without the others mislabels the groups.
     */
    public static final String[][] receiverActions = {
            {
                    "android.intent.action.BOOT_COMPLETED"
            }, {
            "android.net.conn.CONNECTIVITY_CHANGE"
    }, {
            "android.intent.action.DATE_CHANGED"
    }, {
            "android.intent.action.ACTION_POWER_CONNECTED", "android.intent.action.ACTION_POWER_DISCONNECTED"
    }, {
            "android.intent.action.PHONE_STATE"
    }, {
            "android.intent.action.PACKAGE_CHANGED", "android.intent.action.PACKAGE_ADDED", "android.intent.action.PACKAGE_REMOVED", "android.intent.action.PACKAGE_REPLACED"
    }, {
            "android.intent.action.SCREEN_OFF", "android.intent.action.SCREEN_ON"
    }, {
            "android.intent.action.MEDIA_MOUNTED", "android.intent.action.MEDIA_UNMOUNTED"
    }, {
            "android.net.wifi.WIFI_STATE_CHANGED"
    }, {
            "android.bluetooth.adapter.action.STATE_CHANGED"
    }, {
            "android.intent.action.NEW_OUTGOING_CALL", "android.intent.action.USER_PRESENT", "android.intent.action.ANY_DATA_STATE", "android.intent.action.TIME_SET", "android.intent.action.BATTERY_CHANGED", "android.intent.action.CFF", "android.intent.action.WALLPAPER_CHANGED", "android.intent.action.TIMEZONE_CHANGED"
    }
    };

    // Returns the intents of one action group, or null once the index is past the last group.
    public static Intent[] buildIntents(int actionFlag) {
        Intent[] actions = null;
        if ((actionFlag >= 0) && (actionFlag < receiverActions.length))
        {
            // The array always has length 10 whatever the group size, so unused slots stay null;
            // the largest group has eight actions, and a group of more than ten would overflow it.
            actions = new Intent[10];
            int i = 0;
            for (String action : receiverActions[actionFlag])
            {
                actions[i] = new Intent(action);
                i++;
            }
        }
        return actions;
    }

    /**
     * One label per action group, in the same order; the last label covers the mixed final group.
     */
    public static final int[] actionLabelIds = {R.string.auto_start_startup, R.string.auto_start_change_network, R.string.auto_start_data_change, R.string.auto_start_connect_change, R.string.auto_start_hang_up, R.string.auto_start_change_app, R.string.auto_start_screen_on_off, R.string.auto_start_media_mount, R.string.auto_start_wifi, R.string.auto_start_bluetooth, R.string.auto_start_others};
}
