/*
 * Exposes three SQLite tables (mode, auto_start and battery) through one content authority,
 * mapping each table to a collection URI and to a single-row URI that ends in a numeric id.
 * onCreate builds the DatabaseHelper from which every other method gets its database. query,
 * insert, update and delete pick the table by the UriMatcher code, and after a change they notify
 * observers of the URI so that cursors registered in query can refresh. applyBatch wraps a list of
 * operations in one transaction. Each operation calls back into these same methods, which share
 * the helper's database and so run inside that transaction.
 */
package com.valdevo.kubattery.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class BatteryProvider extends ContentProvider {
    private static final String TAG = BatteryProvider.class.getSimpleName();

    /**
     * Codes pair up per table: odd codes (1, 3, 5) are whole tables, and the next even code (2, 4,
     * 6) is the same table with a numeric id segment; every switch below relies on this numbering.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private DatabaseHelper dbHelper;

    /**
     * Identity maps from requested column name to real column, one per table, handed to
     * SQLiteQueryBuilder in query; they list the columns each table gets in DatabaseHelper.
     */
    private static HashMap<String, String> modeProjectionMap;
    private static HashMap<String, String> autoStartProjectionMap;
    private static HashMap<String, String> batteryProjectionMap;

    static {
        uriMatcher.addURI("com.valdevo.kubattery.database.provider", "mode", 1);
        uriMatcher.addURI("com.valdevo.kubattery.database.provider", "mode/#", 2);
        uriMatcher.addURI("com.valdevo.kubattery.database.provider", "auto_start", 3);
        uriMatcher.addURI("com.valdevo.kubattery.database.provider", "auto_start/#", 4);
        uriMatcher.addURI("com.valdevo.kubattery.database.provider", "battery", 5);
        uriMatcher.addURI("com.valdevo.kubattery.database.provider", "battery/#", 6);

        modeProjectionMap = new HashMap<>();
        modeProjectionMap.put("_id", "_id");
        modeProjectionMap.put("name", "name");
        modeProjectionMap.put("brightness", "brightness");
        modeProjectionMap.put("timeout", "timeout");
        modeProjectionMap.put("wifi", "wifi");
        modeProjectionMap.put("bluetooth", "bluetooth");
        modeProjectionMap.put("sync", "sync");
        modeProjectionMap.put("vibrate", "vibrate");
        modeProjectionMap.put("sound", "sound");
        modeProjectionMap.put("haptic", "haptic");
        modeProjectionMap.put("mobile_data", "mobile_data");

        autoStartProjectionMap = new HashMap<>();
        autoStartProjectionMap.put("_id", "_id");
        autoStartProjectionMap.put("package", "package");
        autoStartProjectionMap.put("start_count", "start_count");
        autoStartProjectionMap.put("total_count", "total_count");
        autoStartProjectionMap.put("uptime", "uptime");
        autoStartProjectionMap.put("start_time", "start_time");

        batteryProjectionMap = new HashMap<>();
        batteryProjectionMap.put("_id", "_id");
        batteryProjectionMap.put("level", "level");
        batteryProjectionMap.put("time", "time");
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // i serves both as the slot for the next result and as the back-reference count passed to
        // apply.
        int i = 0;
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];

        // SQLiteOpenHelper hands back the same open database on each call, so the insert, update
        // and delete calls made by the operations join this transaction.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentProviderOperation operation : operations) {
                // The array index is evaluated before ++i, so the result lands in slot i while
                // apply receives i + 1 as the number of back-references it may read from results.
                results[i] = operation.apply(this, results, ++i);
            }
            // Marked successful only after every operation has run; if one throws, endTransaction
            // in finally rolls back the earlier operations as well.
            db.setTransactionSuccessful();
            // Only the first operation's URI is notified here, on top of the notifications each
            // insert, update or delete already sends.
            getContext().getContentResolver().notifyChange(operations.get(0).getUri(), null);
        } catch (OperationApplicationException e) {
            Log.d(TAG, "applyBatch >>> batch failed: " + e.getLocalizedMessage());
            throw e;
        } finally {
            db.endTransaction();
        }
        Log.d(TAG, "applyBatch >>> " + results.length + ", " + Arrays.toString(results));
        return results;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String id;
        String finalWhere;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.delete("mode", selection, selectionArgs);
                break;
            case 2:
                id = uri.getPathSegments().get(1);
                // For an item URI the id from the path, digits only by the # pattern, is joined
                // with any caller selection; e.g. mode/5 with selection "name=?" gives "_id=5 AND
                // (name=?)", and selectionArgs still bind only the caller's placeholders.
                finalWhere = "_id=" + id + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ")") : "");

                count = db.delete("mode", finalWhere, selectionArgs);
                break;
            case 3:
                count = db.delete("auto_start", selection, selectionArgs);
                break;
            case 4:
                id = uri.getPathSegments().get(1);
                finalWhere = "_id=" + id + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ")") : "");

                count = db.delete("auto_start", finalWhere, selectionArgs);
                break;
            case 5:
                count = db.delete("battery", selection, selectionArgs);
                break;
            case 6:
                id = uri.getPathSegments().get(1);
                finalWhere = "_id=" + id + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ")") : "");

                count = db.delete("battery", finalWhere, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Codes 1, 3 and 5 report a directory MIME type and codes 2, 4 and 6 an item type,
        // following the collection/item split of the matcher.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.com.khome.kubattery.database.provider.mode";
            case 2:
                return "vnd.android.cursor.item/vnd.com.khome.kubattery.database.provider.mode";
            case 3:
                return "vnd.android.cursor.dir/vnd.com.khome.kubattery.database.provider.auto_start";
            case 4:
                return "vnd.android.cursor.item/vnd.com.khome.kubattery.database.provider.auto_start";
            case 5:
                return "vnd.android.cursor.dir/vnd.com.khome.kubattery.database.provider.battery";
            case 6:
                return "vnd.android.cursor.item/vnd.com.khome.kubattery.database.provider.battery";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri newUri = null;
        Uri contentUri = null;

        String table = "";

        // A null values object is rejected before any table is chosen.
        if (values == null) {
            throw new IllegalArgumentException("Content values can not be empty");
        }

        ContentValues contentValues;
        // The insert works on a copy, so the caller's ContentValues object is left untouched.
        contentValues = new ContentValues(values);

        // Only collection URIs are listed, since a new row gets its id from SQLite rather than
        // from the URI.
        switch (uriMatcher.match(uri)) {
            case 1:
                table = "mode";
                contentUri = DatabaseContract.Mode.CONTENT_URI;
                break;
            case 3:
                table = "auto_start";
                contentUri = DatabaseContract.AutoStart.CONTENT_URI;
                break;
            case 5:
                table = "battery";
                contentUri = DatabaseContract.Battery.CONTENT_URI;
        }


        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert(table, null, contentValues);

        // SQLiteDatabase.insert returns -1 on failure, for example for a second auto_start row
        // with the same package, which breaks the UNIQUE constraint; the method then returns null
        // and notifies nobody.
        if (rowId > 0) {
            newUri = ContentUris.withAppendedId(contentUri, rowId);

            getContext().getContentResolver().notifyChange(newUri, null);
        }
        return newUri;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Item cases have no break, so they fall through into their collection case after adding
        // the _id restriction; e.g. battery/7 runs case 6 and then case 5, querying battery WHERE
        // _id=7 together with the caller's selection.
        switch (uriMatcher.match(uri)) {
            case 2:
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            case 1:
                qb.setTables("mode");
                qb.setProjectionMap(modeProjectionMap);
                break;
            case 4:
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            case 3:
                qb.setTables("auto_start");
                qb.setProjectionMap(autoStartProjectionMap);
                break;
            case 6:
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            case 5:
                qb.setTables("battery");
                qb.setProjectionMap(batteryProjectionMap);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A readable database is enough here, since nothing is written.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs,
                null, null, sortOrder);
        // 注册一个监控，当URI指定的数据发生改变时，告诉相关的监听者
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String id;

        int count;
        // Table and id handling match delete: item URIs put _id=<id> in front of the caller's
        // selection.
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.update("mode", values, selection, selectionArgs);
                break;
            case 2:
                id = uri.getPathSegments().get(1);
                count = db.update("mode", values,
                        "_id=" + id + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ")") : ""),
                        selectionArgs);
                break;
            case 3:
                count = db.update("auto_start", values, selection, selectionArgs);
                break;
            case 4:
                id = uri.getPathSegments().get(1);
                count = db.update("auto_start", values,
                        "_id=" + id + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ")") : ""),
                        selectionArgs);
                break;
            case 5:
                count = db.update("battery", values, selection, selectionArgs);
                break;
            case 6:
                id = uri.getPathSegments().get(1);
                count = db.update("battery", values,
                        "_id=" + id + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ")") : ""),
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // As in delete, observers are told of the URI even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Opens mode.db at schema version 2. onCreate builds all three tables and both indexes for a
     * new file. onUpgrade adds only auto_start and battery with their indexes and leaves mode as
     * it is.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "mode.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE mode ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "name TEXT,"
                    + "brightness INTEGER UNSIGNED DEFAULT 0,"
                    + "timeout INTEGER UNSIGNED DEFAULT 0,"
                    + "wifi INTEGER UNSIGNED DEFAULT 0,"
                    + "bluetooth INTEGER UNSIGNED DEFAULT 0,"
                    + "sync INTEGER UNSIGNED DEFAULT 0,"
                    + "vibrate INTEGER UNSIGNED DEFAULT 0,"
                    + "sound INTEGER UNSIGNED DEFAULT 0,"
                    + "haptic INTEGER UNSIGNED DEFAULT 0,"
                    + "mobile_data INTEGER UNSIGNED DEFAULT 0"
                    + ");");

            // package is UNIQUE, so each package has at most one row; idx_auto_start_package
            // indexes the same column.
            db.execSQL("CREATE TABLE auto_start ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "package TEXT UNIQUE,"
                    + "start_count INTEGER UNSIGNED DEFAULT 0,"
                    + "total_count INTEGER UNSIGNED DEFAULT 0,"
                    + "uptime INTEGER UNSIGNED DEFAULT 0,"
                    + "start_time INTEGER UNSIGNED DEFAULT 0"
                    + ");");

            db.execSQL("CREATE TABLE battery ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "level INTEGER UNSIGNED DEFAULT 0,"
                    + "time INTEGER UNSIGNED DEFAULT 0"
                    + ");");

            // The index on time serves lookups and ordering of battery samples by time.
            db.execSQL("CREATE INDEX idx_battery_time ON battery(time);");
            db.execSQL("CREATE INDEX idx_auto_start_package ON auto_start(package);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only the exact step from 1 to 2 is handled; these statements have to stay in line
            // with onCreate so that upgraded and new databases end up with the same schema.
            if (oldVersion == 1 && newVersion == 2) {
                db.execSQL("CREATE TABLE auto_start ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "package TEXT UNIQUE,"
                        + "start_count INTEGER UNSIGNED DEFAULT 0,"
                        + "total_count INTEGER UNSIGNED DEFAULT 0,"
                        + "uptime INTEGER UNSIGNED DEFAULT 0,"
                        + "start_time INTEGER UNSIGNED DEFAULT 0"
                        + ");");

                db.execSQL("CREATE TABLE battery ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "level INTEGER UNSIGNED DEFAULT 0,"
                        + "time INTEGER UNSIGNED DEFAULT 0"
                        + ");");

                db.execSQL("CREATE INDEX idx_battery_time ON battery(time);");
                db.execSQL("CREATE INDEX idx_auto_start_package ON auto_start(package);");
            }
        }
    }

}
