/*
 * Formats the current moment in the default locale and time zone: 24-hour time, or weekday, month
 * and day.
 */
package com.valdevo.chargelocker.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current time and date texts of the charging screen, in the default locale.
 */
public class ClockFormatter {

    /**
     * For example "09:05".
     */
    public static String formatTime() {
        // A new SimpleDateFormat on each call means no instance, with its mutable state, is shared
        // between threads.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * For example "Tuesday, December 15".
     */
    public static String formatDate() {
        return new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(new Date());
    }
}
