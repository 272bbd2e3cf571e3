/*
 * Reads and writes battery level samples through the content provider's battery URI. insertLevel
 * stamps each sample with the current time in seconds and writes it on a background executor,
 * while queryLevelsSince reads samples synchronously on the caller's thread.
 */
package com.valdevo.battery.core.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BatteryDbHelper {
	private static final String TAG = "BatteryDbHelper";
	private static final String [] PROJECTION = new String[] {ProviderContract.BatteryColumns.LEVEL,
			ProviderContract.BatteryColumns.TIME};
	
	
	/**
	 * Returns samples whose time is strictly greater than the given value, which must be in
	 * seconds to match insertLevel; an exception or a null cursor yields the list gathered so far,
	 * possibly empty.
	 */
	public static List<BatteryLevel> queryLevelsSince(Context context, long time) {
		ArrayList<BatteryLevel> result = new ArrayList<BatteryLevel>();

		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(ProviderContract.BatteryColumns.CONTENT_URI,
					PROJECTION,
					ProviderContract.BatteryColumns.TIME + "> ?",
					new String[]{String.valueOf(time)}, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					BatteryLevel lvl = new BatteryLevel();
					// Indexes 0 and 1 follow PROJECTION's order, level then time.
					lvl.level = cursor.getInt(0);
					lvl.time = cursor.getLong(1);
					result.add(lvl);
					Log.d(TAG, "level=" + lvl.level + ", time=" + lvl.time);
				}
			}
		} catch (Exception e) {
			
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {}
		}
		
		return result;
	}
	
	public static void insertLevel(Context context, final int level) {
		// Taken on the calling thread, so the stamp marks the call rather than when the pool runs
		// the task; dividing by 1000 gives whole seconds.
		final long time = System.currentTimeMillis() / 1000l;
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				ContentValues values = new ContentValues();
				values.put(ProviderContract.BatteryColumns.LEVEL, level);
				values.put(ProviderContract.BatteryColumns.TIME, time);
				
				ContentResolver resolver = context.getContentResolver();
				resolver.insert(ProviderContract.BatteryColumns.CONTENT_URI, values);
				
				return null;
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
