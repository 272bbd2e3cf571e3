/*
 * Starts the battery service with its boot action for any broadcast this receiver gets, without
 * checking the action. It also starts the floating window service when the stored
 * "create_floating_window" preference is true; that preference defaults to false.
 */
package com.valdevo.kubattery.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.function.floatwindow.FloatingWindowService;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(KuBatteryService.getBootIntent(context));
        if (SharedPrefs.getInstance().getBoolean("create_floating_window", false)) {
            context.startService(new Intent(context, FloatingWindowService.class));
        }
    }
}
