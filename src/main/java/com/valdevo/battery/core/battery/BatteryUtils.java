/*
 * Static helpers that read the battery percentage from the sticky battery broadcast and turn times
 * into hour and minute text using string resources.
 */
package com.valdevo.battery.core.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.valdevo.battery.core.R;

public class BatteryUtils {
    /**
     * Returns 0 when the sticky intent is missing or reading it throws.
     */
    public static int getBatteryLevel(Context context) {
        int level=0;
        try {
            Intent batteryIntent = context.registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        } catch (Exception e) {
        }
        return level;
    }

    /**
     * Takes fractional hours and truncates the minutes. For example, 2.5 gives "2" plus the hour
     * string, a space, then "30" plus the minute string. Values under one minute give an empty
     * string.
     */
    public static String formatHours(Context context, double i) {
        int hours = (int) java.lang.Math.floor(i);
        int remaining=  (int)((i-hours) * 60);
        StringBuilder sb=new StringBuilder(5);
        if (hours > 0) {
            sb.append(String.valueOf(hours));
            String tips=context.getString(R.string.time_hour);
            sb.append(tips);
            sb.append(" ");
        }
        if(remaining>0){
            sb.append(String.valueOf(remaining));
            String tips=context.getString(R.string.time_minute);
            sb.append(tips);
        }
        return sb.toString();
    }

    public static String formatDuration(Context context, int i) {
        int hours = i / 3600;
        int remaining=  (i%3600) / 60;
        // Minutes never drop below 1, so 59 seconds still formats as "1" plus the minute string.
        if(remaining<1) remaining=1;
        StringBuilder sb=new StringBuilder(5);
        if (hours > 0) {
            sb.append(String.valueOf(hours));
            String tips=context.getString(R.string.time_hour);
            sb.append(tips);
            sb.append(" ");
        }
        if(remaining>0){
            sb.append(String.valueOf(remaining));
            String tips=context.getString(R.string.time_minute);
            sb.append(tips);
        }
        return sb.toString();
    }

}
