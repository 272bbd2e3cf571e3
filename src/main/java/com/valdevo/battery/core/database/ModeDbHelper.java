/*
 * Maps ModeBean objects to and from rows at the provider's mode URI, with the bean's settings
 * array laid out in the fixed column order of PROJECTION after _id and name. queryModes reads
 * every row; insertMode, updateMode and deleteMode each write one, all synchronously on the
 * caller's thread, and update and delete find their row by the bean's id as read back by
 * queryModes.
 */
package com.valdevo.battery.core.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ModeDbHelper {
	private static final String [] PROJECTION = new String[] {ProviderContract.ModeColumns._ID,
			ProviderContract.ModeColumns.NAME,
			ProviderContract.ModeColumns.BRIGHTNESS,
			ProviderContract.ModeColumns.TIMEOUT,
			ProviderContract.ModeColumns.WIFI,
			ProviderContract.ModeColumns.MOBILE_DATA,
			ProviderContract.ModeColumns.BLUETOOTH,
			ProviderContract.ModeColumns.SYNC,
			ProviderContract.ModeColumns.VIBRATE,
			ProviderContract.ModeColumns.SOUND,
			ProviderContract.ModeColumns.HAPTIC};
	/**
	 * Reads settings indices 0 through 8 in the same order as the setting columns of PROJECTION,
	 * so a new setting needs a matching column, index and loop bound in queryModes. _id is left
	 * out of the values; updateMode passes it only in the selection.
	 */
	private static ContentValues toValues(ModeBean mode) {
		ContentValues values = new ContentValues();
		values.put(ProviderContract.ModeColumns.NAME, mode.name);
		values.put(ProviderContract.ModeColumns.BRIGHTNESS, mode.settings[0]);
		values.put(ProviderContract.ModeColumns.TIMEOUT, mode.settings[1]);
		values.put(ProviderContract.ModeColumns.WIFI, mode.settings[2]);
		values.put(ProviderContract.ModeColumns.MOBILE_DATA, mode.settings[3]);
		values.put(ProviderContract.ModeColumns.BLUETOOTH, mode.settings[4]);
		values.put(ProviderContract.ModeColumns.SYNC, mode.settings[5]);
		values.put(ProviderContract.ModeColumns.VIBRATE, mode.settings[6]);
		values.put(ProviderContract.ModeColumns.SOUND, mode.settings[7]);
		values.put(ProviderContract.ModeColumns.HAPTIC, mode.settings[8]);
		
		return values;
	}
	
	public static List<ModeBean> queryModes(Context context) {
		ArrayList<ModeBean> result = new ArrayList<ModeBean>();
		
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(ProviderContract.ModeColumns.CONTENT_URI,
					PROJECTION,
					null,
					null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ModeBean mode = new ModeBean();
					mode.id = cursor.getInt(0);
					mode.name = cursor.getString(1);
					// the nine setting columns follow _id and name in the projection
					for (int i = 0; i < 9; ++i) {
						mode.settings[i] = cursor.getInt(i + 2);
					}
					result.add(mode);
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
	 * Unlike deleteMode, this method and updateMode catch nothing, so a provider failure reaches
	 * the caller.
	 */
	public static void insertMode(Context context, final ModeBean mode) {
		ContentValues values = toValues(mode);
		
		ContentResolver resolver = context.getContentResolver();
		resolver.insert(ProviderContract.ModeColumns.CONTENT_URI, values);
	}
	
	/**
	 * Rewrites the name and all nine settings of the row whose _id equals mode.id.
	 */
	public static void updateMode(Context context, ModeBean mode) {
		ContentValues values = toValues(mode);
		
		ContentResolver resolver = context.getContentResolver();
		resolver.update(ProviderContract.ModeColumns.CONTENT_URI,
				values,
				ProviderContract.ModeColumns._ID + "=?",
				new String[]{String.valueOf(mode.id)});
	}
	
	/**
	 * Exceptions are printed and not rethrown.
	 */
	public static void deleteMode(Context context, final ModeBean mode) {
		try {
			ContentResolver resolver = context.getContentResolver();
			resolver.delete(ProviderContract.ModeColumns.CONTENT_URI,
					ProviderContract.ModeColumns._ID + "=?",
					new String[]{String.valueOf(mode.id)});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
