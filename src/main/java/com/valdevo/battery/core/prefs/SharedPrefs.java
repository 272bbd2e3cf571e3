/*
 * Wraps one private preferences file, named after the given package plus ".prefs", behind a
 * process-wide instance. init must run before getInstance, which returns null until then; calling
 * init again replaces the instance. Each put commits its own single-key edit through apply, which
 * writes to disk asynchronously.
 */
package com.valdevo.battery.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

	private SharedPreferences prefs;
	private static SharedPrefs instance = null;

	private SharedPrefs(Context context, String packageName) {
		prefs = context.getSharedPreferences(packageName + ".prefs", Context.MODE_PRIVATE);
	}

	public static SharedPrefs getInstance() {
		return instance;
	}

	public static void init(Context context, String packageName) {
		instance = new SharedPrefs(context, packageName);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public Boolean getBoolean(String key, boolean defaultValue){
		return prefs.getBoolean(key, defaultValue);
	}

	public Long getLong(String key, long defaultValue){
		return prefs.getLong(key, defaultValue);
	}

	public String getString(String key, String defaultValue){
		return prefs.getString(key, defaultValue);
	}

}
