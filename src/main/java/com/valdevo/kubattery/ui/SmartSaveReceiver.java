/*
 * Switches ModeManager to mode type 1 when the "open_smart_save" action arrives. Every other
 * action is ignored.
 */
package com.valdevo.kubattery.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valdevo.kubattery.function.mode.ModeManager;

/**
 * Receives the open smart save action and switches to battery mode 1
 */
public class SmartSaveReceiver extends BroadcastReceiver {

    /**
     * This field is public and not final, so other code can change which action the receiver
     * matches.
     */
    public static String openSmartSaveAction = "open_smart_save";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Calling equals on the constant means a null action simply fails the match instead of
        // throwing.
        if (openSmartSaveAction.equals(action)) {
            Log.i("SmartSaveReceiver", "SmartSaveReceiver come in");
            ModeManager.getInstance().applyModeType(1);
        }
    }
}
