/*
 * Handles taps on the charging screen's settings button: it opens SettingActivity from
 * PowerChargingActivity, then finishes the charging screen.
 */
package com.valdevo.chargelocker;

import android.content.Intent;
import android.view.View;

import com.valdevo.kubattery.ui.SettingActivity;

/**
 * The settings button leaves the charging screen for the app's settings, where the charge locker
 * is switched off.
 */
class SettingsClickListener implements View.OnClickListener {
    private final PowerChargingActivity activity;

    SettingsClickListener(PowerChargingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
        // The charging screen is finished after the start, so pressing Back in settings does not
        // return to it.
        activity.finish();
    }
}
