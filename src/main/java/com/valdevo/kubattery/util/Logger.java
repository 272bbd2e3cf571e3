/*
 * Sends debug and verbose messages to logcat under the fixed KuBattery tag; verbose logs the
 * throwable with an empty message.
 */
package com.valdevo.kubattery.util;

import android.util.Log;

/**
 * Log helper with the app's tag.
 */
public class Logger {

    private static final String TAG = "KuBattery";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void verbose(Throwable e) {
        Log.v(TAG, "", e);
    }
}
