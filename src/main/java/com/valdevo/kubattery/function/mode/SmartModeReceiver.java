/*
 * Target of the smart-mode alarms. It wraps the broadcast's action in a service intent from
 * KuBatteryService.getModeIntent and starts the service, so the mode work runs outside the
 * receiver.
 */
package com.valdevo.kubattery.function.mode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valdevo.kubattery.service.KuBatteryService;

/**
 * Target of the smart-mode time alarms: hands the alarm's action to the service, which passes it
 * to SmartModeManager.onReceive.
 */
public class SmartModeReceiver extends BroadcastReceiver {

    public static final String ACTION_START = "com.valdevo.kubattery.smart.mode.START";
    public static final String ACTION_END = "com.valdevo.kubattery.smart.mode.END";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action is passed on unchanged, not only ACTION_START and ACTION_END.
        context.startService(KuBatteryService.getModeIntent(context, intent.getAction()));
    }
}
