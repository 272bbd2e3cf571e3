/*
 * Sends a numbered statistic to the shared Tracker under the name "stats_" plus the code; for
 * example, 7 becomes "stats_7".
 */
package com.valdevo.battery.core.rest;

import android.content.Context;

import com.valdevo.battery.core.tracker.Tracker;

/**
 * Reports a numbered statistic. No stats server exists, so the code goes to the event tracker.
 */
public class StatsReporter {

    public static void report(Context context, int code) {
        Tracker.getInstance().init(context, "stats_" + code);
    }
}
