/*
 * Opens two separate private preference files so the strategy records can be wiped without
 * touching the install data. put writes only to the install file and clear only empties the
 * strategy file; both open the file afresh and commit with apply, which writes in the background.
 */
package com.dorbetor.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The strategy SDK's install data (getPrefs) and, apart from it, the strategies it has loaded,
 * which clear drops.
 */
public class PrefsUtils {
    private static final String PREFS = "dorbetor_sdk";
    private static final String STRATEGY_PREFS = "dorbetor_strategy";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getStrategyPrefs(Context context) {
        return context.getSharedPreferences(STRATEGY_PREFS, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // Only Long, Integer and String are stored; any other type fails the String cast with a
        // ClassCastException, and null reaches putString.
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    public static void clear(Context context) {
        // StrategyLoader's time stamps live in this file.
        getStrategyPrefs(context).edit().clear().apply();
    }
}
