/*
 * Tied to one PowerChargingActivity. It reads the call-state extra of each broadcast it gets and
 * finishes that activity when the phone rings or a call goes off hook.
 */
package com.valdevo.chargelocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Closes the charging screen when a call rings or is answered, so the call screen is not covered.
 */
class PhoneStateReceiver extends BroadcastReceiver {
    private final PowerChargingActivity activity;

    PhoneStateReceiver(PowerChargingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // The constants are on the left, so a missing extra (null state) is simply no match. The
        // idle state also leaves the screen open.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            activity.finish();
        }
    }
}
