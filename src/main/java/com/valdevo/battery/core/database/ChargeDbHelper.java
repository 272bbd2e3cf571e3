/*
 * Records at most one charge type per calendar day through the provider's charge URI and reads
 * those records back as NamedValue pairs of date string and type. Dates come from getTodayDate in
 * yyyy-MM-dd form, which recordCharge uses as the row key and the query methods match on.
 * recordCharge does its read-then-write on a pool thread, while the three query methods run
 * synchronously and return null or an empty map when nothing matches or the provider throws.
 */
package com.valdevo.battery.core.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.format.DateFormat;

import com.valdevo.battery.core.battery.NamedValue;

import java.util.Calendar;
import java.util.HashMap;

public class ChargeDbHelper {
	private static final String [] PROJECTION = new String[] {ProviderContract.ChargeColumns.CHARGE_DATE,
		ProviderContract.ChargeColumns.CHARGE_TYPE};
	
	/**
	 * Returns the first row whose date equals the argument, or null if none exists or the query
	 * fails.
	 */
	public static NamedValue queryChargeRecord(Context context, String date) {
		NamedValue result = null;
		
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(ProviderContract.ChargeColumns.CONTENT_URI,
					PROJECTION,
					ProviderContract.ChargeColumns.CHARGE_DATE + " = ?",
					new String[]{String.valueOf(date)}, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = new NamedValue(cursor.getString(0), cursor.getInt(1));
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
	
	/**
	 * Calendar.getInstance uses the device's default time zone, so the day boundary is local
	 * midnight.
	 */
	public static String getTodayDate() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		return DateFormat.format("yyyy-MM-dd", cal).toString();
	}
	
	/**
	 * Returns at once; the lookup and write happen later on AsyncTask.THREAD_POOL_EXECUTOR, with
	 * today's date fixed at call time.
	 */
	public static void recordCharge(Context context, final int type) {
		final String today = getTodayDate();
		
		NamedValue param = new NamedValue(today, type);
		AsyncTask<NamedValue, Void, Void> task = new AsyncTask<NamedValue, Void, Void>() {
			@Override
			protected Void doInBackground(NamedValue... params) {
				if (params.length > 0) {
					NamedValue param = params[0];
					Cursor cursor = null;
					try {
						ContentResolver resolver = context.getContentResolver();
						cursor = resolver.query(ProviderContract.ChargeColumns.CONTENT_URI,
								PROJECTION,
								ProviderContract.ChargeColumns.CHARGE_DATE + " = ?",
								new String[]{String.valueOf(param.name)}, null);
						
						ContentValues values = new ContentValues();
						// A found row means today already has a record, so only the update branch
						// may run; a missing row or a null cursor falls through to insert.
						if (cursor != null && cursor.moveToFirst()) {
							NamedValue record = new NamedValue();
							record.name = cursor.getString(0);
							record.value = cursor.getInt(1);
							// Keeps the highest type per day: stored 0 or 1 and new 2 becomes 2,
							// while stored 2 and new 1 stays 2.
							if (param.value > record.value){
								values.put(ProviderContract.ChargeColumns.CHARGE_DATE, param.name);
								values.put(ProviderContract.ChargeColumns.CHARGE_TYPE, param.value);
								resolver.update(ProviderContract.ChargeColumns.CONTENT_URI, values,
										ProviderContract.ChargeColumns.CHARGE_DATE + " = ?",
										new String[]{String.valueOf(param.name)});
							}
						} else {
							values.put(ProviderContract.ChargeColumns.CHARGE_DATE, param.name);
							values.put(ProviderContract.ChargeColumns.CHARGE_TYPE, param.value);
							resolver.insert(ProviderContract.ChargeColumns.CONTENT_URI, values);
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
				}
				return null;
			}

		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
	}

	/**
	 * Collects every row dated on or after the given date, keyed by date string so a repeated date
	 * keeps the last row read; the comparison is on text, which orders correctly for zero-padded
	 * yyyy-MM-dd values.
	 */
	public static HashMap<String, NamedValue> queryChargesFrom(Context context, String date) {
		HashMap<String, NamedValue> result = new HashMap<String, NamedValue>();
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(ProviderContract.ChargeColumns.CONTENT_URI,
					PROJECTION,
					ProviderContract.ChargeColumns.CHARGE_DATE + " >= ?",
					new String[]{date}, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					NamedValue record = new NamedValue(cursor.getString(0), cursor.getInt(1));
					result.put(record.name, record);
				} while (cursor.moveToNext());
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

	public static HashMap<String, NamedValue> queryChargesInMonth(Context context, String date) {
		// Keeps the year, month and trailing dash, so yyyy-MM-dd becomes yyyy-MM-, then brackets
		// the month as yyyy-MM-01 to yyyy-MM-31; day 31 also covers shorter months, since no
		// stored day exceeds the real month end. A date shorter than eight characters throws
		// StringIndexOutOfBoundsException before the try.
		String formatDate = date.substring(0, 8);
		String left = formatDate + "01";
		String right = formatDate + "31";
		
		HashMap<String, NamedValue> result = new HashMap<String, NamedValue>();
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(ProviderContract.ChargeColumns.CONTENT_URI,
					PROJECTION,
					ProviderContract.ChargeColumns.CHARGE_DATE + " >= ? and " + 
					ProviderContract.ChargeColumns.CHARGE_DATE + " <= ?",
					new String[]{left, right}, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					NamedValue record = new NamedValue(cursor.getString(0), cursor.getInt(1));
					result.put(record.name, record);
				} while (cursor.moveToNext());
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
}
