/*
 * Listens for the action "com.valdevo.kubattery.action.turnoffwifi" and asks ModeManager to
 * disable Wi-Fi, but only if the screen is off when the broadcast arrives. Any other non-empty
 * action is logged and otherwise ignored.
 */
package com.valdevo.kubattery.mode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.valdevo.kubattery.function.mode.ModeManager;

// Turns off Wi-Fi when the turn-off-wifi action arrives while the screen is off

public class BatteryModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Null and empty actions are skipped here, so action.equals below cannot throw.
        if (!TextUtils.isEmpty(action)) {
            Log.d(">>> BatteryReceiver", "action:" + action);
            if (action.equals("com.valdevo.kubattery.action.turnoffwifi")) {

                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                Log.d(">>> BatteryReceiver", "action:" + action + " screen on :" + pm.isScreenOn());
                // The screen state is queried again here rather than cached. With the screen on,
                // the broadcast only logs.
                if (!pm.isScreenOn()) {
                    Log.d(">>> BatteryReceiver", "action:" + action + " screen on :" + pm.isScreenOn());
                    ModeManager.getInstance().disableWifi();
                }
            }
        }
    }
}
