/*
 * Thin wrapper over android.util.Log: info always logs, debug only while the static switch is on;
 * the switch starts off and SdkSetup sets it.
 */
package com.dorbetor.core.util;

import android.util.Log;

public class Logger {
    private static boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
