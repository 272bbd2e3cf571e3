/*
 * Defines the content provider's authority, base URI and, per table, the column names, table URI
 * and MIME type strings the database helpers use. The authority starts with a built-in value and
 * is replaced at class load by a CONTENT_AUTHORITY field from another class, if that class can be
 * loaded. The base URI and every nested URI are then derived from whichever value won.
 */
package com.valdevo.battery.core.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class ProviderContract {

	public static String authority = "com.valdevo.kubattery.database.provider";
	static {
        // Any of the listed reflection failures keeps the default authority; the field is read
        // statically via get(null).
        try {
            Class<?> cls = ProviderContract.class.getClassLoader().loadClass("com.cyvarix.common.Authority");
            authority = cls.getDeclaredField("CONTENT_AUTHORITY").get(null).toString();
        } catch (ClassNotFoundException|NoSuchFieldException|IllegalArgumentException|IllegalAccessException e) {
        }
    }
    /**
     * Must stay below the static block, since static initializers run in textual order and moving
     * this line up would build the URI from the default authority; assigning authority later
     * changes neither this URI nor the nested ones.
     */
    public static final Uri contentUri = Uri.parse("content://" + authority);

    public static class ModeColumns implements BaseColumns {
    	public static final String NAME="name";
    	public static final String BRIGHTNESS = "brightness";
    	public static final String TIMEOUT = "timeout";
    	public static final String WIFI = "wifi";
    	public static final String MOBILE_DATA = "mobile_data";
    	public static final String BLUETOOTH = "bluetooth";
    	public static final String SYNC = "sync";
    	public static final String VIBRATE = "vibrate";
    	public static final String SOUND = "sound";
    	public static final String HAPTIC = "haptic";
    	
    	public static final Uri CONTENT_URI = contentUri.buildUpon().appendPath("mode").build();
        /**
         * The dir type names a set of rows and the item type a single row, following Android's
         * cursor MIME convention.
         */
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + authority + ".mode";
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd." + authority + ".mode";
    }
    
    public static class AutoStartColumns implements BaseColumns {
    	public static final Uri CONTENT_URI = contentUri.buildUpon().appendPath("auto_start").build();
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + authority + ".auto_start";
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd." + authority + ".auto_start";
    }
    
    public static class BatteryColumns implements BaseColumns {
    	public static final String LEVEL = "level";
    	public static final String TIME = "time";
    	
    	public static final Uri CONTENT_URI = contentUri.buildUpon().appendPath("battery").build();
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + authority + ".battery";
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd." + authority + ".battery";
    }
    
    public static class ChargeColumns implements BaseColumns {
    	public static final String CHARGE_DATE = "charge_date";
    	public static final String CHARGE_TYPE = "charge_type";
    	
    	public static final Uri CONTENT_URI = contentUri.buildUpon().appendPath("charge").build();
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + authority + ".charge";
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd." + authority + ".charge";
    }
}
