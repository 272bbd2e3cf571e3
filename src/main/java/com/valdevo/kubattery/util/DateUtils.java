/*
 * Calendar helpers for drawing a month grid, plus two small duration helpers. Months here are 1-12
 * and are turned into Calendar's 0-based months before use. All values follow the default time
 * zone and locale.
 */
package com.valdevo.kubattery.util;

import android.content.Context;

import com.valdevo.battery.core.battery.BatteryUtils;

import java.util.Calendar;

/**
 * Date and duration helper
 */
public class DateUtils {

    /**
     * Today's day of the month, 1-31.
     */
    public static int currentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Number of days in the month (1-12) of the year.
     */
    public static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        // getInstance starts at now; clear drops every field, so the year, month and day set next
        // fully decide the result, e.g. month 2 of a leap year gives 29.
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Column of the month's first day in a week starting on Sunday, 0-6.
     */
    public static int firstWeekday(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives column 0
        // for a Sunday and 6 for a Saturday.
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Whether the date's month is the current month, so it holds today.
     */
    public static boolean isToday(YearMonthDay date) {
        YearMonthDay today = new YearMonthDay();
        // Only year and month are compared; the day fields are never read.
        return today.year == date.year && today.month == date.month;
    }

    /**
     * Minutes of use gained by stopping the given number of apps: a quarter of an hour each.
     */
    public static int quarterStartMonth(int count) {
        // e.g. 4 apps give 60 minutes.
        return count * 15;
    }

    /**
     * The prefix followed by the minutes as hours and minutes, e.g. "+ 1h 30min".
     */
    public static String formatDuration(Context context, long minutes, String prefix) {
        // The minutes are multiplied by 60 and narrowed to int before formatting, e.g. 90 passes
        // 5400.
        return prefix + BatteryUtils.formatDuration(context, (int) (minutes * 60));
    }
}
