/*
 * Mutable date holder with a 1-based month, unlike Calendar's 0-based one. The no-argument
 * constructor reads the current date, and withDay copies year and month into a new instance.
 */
package com.valdevo.kubattery.util;

import java.util.Calendar;

/**
 * A calendar date: year, month (1-12) and day of month.
 */
public class YearMonthDay {
    public int year;
    public int month;
    public int day;

    /**
     * Today.
     */
    public YearMonthDay() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so January becomes 1 here.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    public YearMonthDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * The given date's year and month with another day.
     */
    public static YearMonthDay withDay(YearMonthDay date, int day) {
        // The day is not checked against the month's length, so day 31 in a 30-day month is kept
        // as given.
        return new YearMonthDay(date.year, date.month, day);
    }
}
