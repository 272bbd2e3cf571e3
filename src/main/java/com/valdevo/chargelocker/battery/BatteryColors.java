/*
 * Maps a battery percentage to one of three colour bands. Each band has a normal and a dark
 * resource, so both methods pick the same band for the same level.
 */
package com.valdevo.chargelocker.battery;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.valdevo.chargelocker.R;

/**
 * Colours that tell the battery level at a glance: red up to 20 %, orange up to 50 %, green above.
 */
public class BatteryColors {

    public static int getLevelColor(Context context, int level) {
        // Bounds are inclusive: 20 gives low, 21 to 50 gives mid, 51 and up gives high. Values
        // outside 0 to 100 are not rejected.
        return ContextCompat.getColor(context, level <= 20 ? R.color.battery_level_low
                : level <= 50 ? R.color.battery_level_mid : R.color.battery_level_high);
    }

    /**
     * A darker shade of the level colour, for the status bar above a bar in the level colour.
     */
    public static int getStatusBarColor(Context context, int level) {
        return ContextCompat.getColor(context, level <= 20 ? R.color.battery_level_low_dark
                : level <= 50 ? R.color.battery_level_mid_dark : R.color.battery_level_high_dark);
    }
}
