/*
 * Holds one installed app's display and selection data, orders entries alphabetically by label,
 * and keeps per-app boolean flags in a sparse map keyed by int.
 */
package com.valdevo.battery.core.database;

import android.content.pm.ApplicationInfo;
import android.util.SparseBooleanArray;

import com.valdevo.battery.core.process.RunningAppInfo;

public class AppEntry implements Comparable<Object> {

	public String packageName;
	public String label;
	public int uid;
	public ApplicationInfo appInfo;
	public boolean selected;
	public RunningAppInfo runningInfo;
	/**
	 * Set by AutoStartDao.syncStarts: whether a row exists, and the package's starts in all.
	 */
	public boolean stored;
	public int totalCount;
	
	public SparseBooleanArray flags = new SparseBooleanArray();

	public int compareByLabel(AppEntry another) {
		return label.compareTo(another.label);
	}

	/**
	 * A flag once true stays true: a stored true skips the put, while an absent or false flag
	 * takes the new value.
	 */
	public void setFlagIfAbsent(int flag, boolean value) {
		if (!flags.get(flag, false))
			flags.put(flag, value);
	}

	@Override
	public int compareTo(Object another) {
		return this.compareByLabel((AppEntry)another);
	}
}
