/*
 * Passes every broadcast it receives to the BatteryMonitor singleton. BatteryMonitor must already
 * be initialised, as KuApplication.onCreate does.
 */
package com.valdevo.kubattery.save;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valdevo.battery.core.battery.BatteryMonitor;

/**
 * Hands battery broadcasts to BatteryMonitor, which posts a LevelChangedEvent when the level moves.
 */
class BatteryChangeReceiver extends BroadcastReceiver {

    BatteryChangeReceiver(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BatteryMonitor.getInstance().handleIntent(intent);
    }
}
