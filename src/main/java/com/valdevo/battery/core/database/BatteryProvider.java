/*
 * Serves four SQLite tables (mode, auto_start, battery and charge) through content URIs under
 * ProviderContract.authority, each reachable as a whole table or as one row by numeric id. A
 * static UriMatcher turns a URI into one of eight codes that the entry points switch on. The
 * private DatabaseHelper owns the schema and opens the database lazily. Writes notify observers of
 * the URI they touched, and query registers its cursor on its own URI, so readers see those
 * changes. applyBatch wraps a list of operations in one transaction so they commit or roll back
 * together.
 */
package com.valdevo.battery.core.database;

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
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class BatteryProvider extends ContentProvider {

    private static final String TAG = BatteryProvider.class.getSimpleName();
    /**
     * Odd codes are whole-table paths and even codes are the "table/#" single-row paths. An
     * unregistered path gives NO_MATCH, which query, update, delete and getType send to their
     * default branch and reject.
     */
    private static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Identity maps from requested column to real column. Set on the query builder, they limit
     * which columns a caller may ask for, and a null projection selects every mapped column.
     */
    private static HashMap<String, String> MODE_PROJECTION;
    private static HashMap<String, String> AUTO_START_PROJECTION;
    private static HashMap<String, String> BATTERY_PROJECTION;
    private static HashMap<String, String> CHARGE_PROJECTION;

    private static final int MODE = 1;
    private static final int MODE_ID = 2;
    private static final int AUTO_START = 3;
    private static final int AUTO_START_ID = 4;
    private static final int BATTERY = 5;
    private static final int BATTERY_ID = 6;
    private static final int CHARGE = 7;
    private static final int CHARGE_ID = 8;

    static {
        // # matches only a numeric segment, so the id that single-row branches splice into SQL is
        // digits.
        URI_MATCHER.addURI(ProviderContract.authority, "mode", MODE);
        URI_MATCHER.addURI(ProviderContract.authority, "mode/#", MODE_ID);
        URI_MATCHER.addURI(ProviderContract.authority, "auto_start", AUTO_START);
        URI_MATCHER.addURI(ProviderContract.authority, "auto_start/#", AUTO_START_ID);
        URI_MATCHER.addURI(ProviderContract.authority, "battery", BATTERY);
        URI_MATCHER.addURI(ProviderContract.authority, "battery/#", BATTERY_ID);
        URI_MATCHER.addURI(ProviderContract.authority, "charge", CHARGE);
        URI_MATCHER.addURI(ProviderContract.authority, "charge/#", CHARGE_ID);

        MODE_PROJECTION = new HashMap<>();
        MODE_PROJECTION.put("_id", "_id");
        MODE_PROJECTION.put("name", "name");
        MODE_PROJECTION.put("brightness", "brightness");
        MODE_PROJECTION.put("timeout", "timeout");
        MODE_PROJECTION.put("wifi", "wifi");
        MODE_PROJECTION.put("bluetooth", "bluetooth");
        MODE_PROJECTION.put("sync", "sync");
        MODE_PROJECTION.put("vibrate", "vibrate");
        MODE_PROJECTION.put("sound", "sound");
        MODE_PROJECTION.put("haptic", "haptic");
        MODE_PROJECTION.put("mobile_data", "mobile_data");

        AUTO_START_PROJECTION = new HashMap<>();
        AUTO_START_PROJECTION.put("_id", "_id");
        AUTO_START_PROJECTION.put("package", "package");
        AUTO_START_PROJECTION.put("start_count", "start_count");
        AUTO_START_PROJECTION.put("total_count", "total_count");
        AUTO_START_PROJECTION.put("uptime", "uptime");
        AUTO_START_PROJECTION.put("start_time", "start_time");

        BATTERY_PROJECTION = new HashMap<>();
        BATTERY_PROJECTION.put("_id", "_id");
        BATTERY_PROJECTION.put("level", "level");
        BATTERY_PROJECTION.put("time", "time");

        CHARGE_PROJECTION = new HashMap<>();
        CHARGE_PROJECTION.put("_id", "_id");
        CHARGE_PROJECTION.put("charge_date", "charge_date");
        CHARGE_PROJECTION.put("charge_type", "charge_type");
    }

    /**
     * Built in onCreate and shared by every entry point.
     */
    private DatabaseHelper dbHelper;

    /**
     * Owns the schema of mode.db at version 3. SQLiteOpenHelper calls onCreate when the file is
     * missing and onUpgrade when the stored version is lower.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "mode.db", null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The nine setting columns follow the same order as the settings list in ModeBean.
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
            // package is UNIQUE, so a second insert for the same package fails; AutoStartDao
            // updates by package instead.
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
            db.execSQL("CREATE TABLE charge ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "charge_date TEXT,"
                    + "charge_type INTEGER UNSIGNED DEFAULT 0"
                    + ");");
            // Indexes back lookups by battery time, auto_start package and charge date.
            db.execSQL("CREATE INDEX idx_battery_time ON "
                    + "battery(time);");
            db.execSQL("CREATE INDEX idx_auto_start_package ON "
                    + "auto_start(package);");
            db.execSQL("CREATE INDEX idx_charge_charge_date ON "
                    + "charge(charge_date)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version-1 database gets the same three tables and three indexes that onCreate adds
            // after mode; keep these definitions in step with onCreate when the schema changes.
            if (oldVersion == 1 && newVersion == 3) {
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
                db.execSQL("CREATE TABLE charge ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "charge_date TEXT,"
                        + "charge_type INTEGER UNSIGNED DEFAULT 0"
                        + ");");
                db.execSQL("CREATE INDEX idx_battery_time ON "
                        + "battery(time);");
                db.execSQL("CREATE INDEX idx_auto_start_package ON "
                        + "auto_start(package);");
                db.execSQL("CREATE INDEX idx_charge_charge_date ON "
                        + "charge(charge_date)");
            } else if (oldVersion == 2 && newVersion == 3) {
                // From version 2, only the charge table and its index are added.
                db.execSQL("CREATE TABLE charge ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "charge_date TEXT,"
                        + "charge_type INTEGER UNSIGNED DEFAULT 0"
                        + ");");
                db.execSQL("CREATE INDEX idx_charge_charge_date ON "
                        + "charge(charge_date)");
            }
        }
    }

    /**
     * All operations share one transaction on the helper's database. Each apply call goes back
     * into this provider's insert, update or delete, whose own notifications fire during the loop.
     */
    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // results is handed to every apply call so that later operations can read back references
        // to earlier results.
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int i = 0;
            for (ContentProviderOperation operation : operations) {
                results[i++] = operation.apply(this, results, i);
            }
            // Reached only after every operation has applied; endTransaction in finally commits
            // only if this line ran, and rolls back otherwise.
            db.setTransactionSuccessful();
            Context context = getContext();
            if (context != null) {
                // Only the first operation's URI is notified here, so the list must be non-empty.
                // A batch that mixes URIs alerts observers of the first URI only.
                context.getContentResolver().notifyChange(operations.get(0).getUri(), null);
            } else {
                Log.d(TAG, "Context is destroyed");
            }
        } catch (OperationApplicationException e) {
            // A failed operation is logged and rethrown to the caller, and the rollback discards
            // the work.
            Log.d(TAG, "applyBatch >>> batch failed: " + e.getLocalizedMessage());
            throw e;
        } finally {
            // Runs on every path, committing after setTransactionSuccessful and rolling back
            // otherwise.
            db.endTransaction();
        }
        Log.d(TAG, "applyBatch >>> " + results.length + ", " + Arrays.toString(results));
        return results;
    }

    /**
     * Deletes from the table chosen by the URI and returns the row count from
     * SQLiteDatabase.delete; the ID forms limit the delete to that row.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String endOfWhere;
        int count;
        switch (URI_MATCHER.match(uri)) {
            case MODE:
                count = db.delete("mode", selection, selectionArgs);
                break;
            case MODE_ID:
                // Segment 0 is the table name and segment 1 the numeric id. A caller selection is
                // ANDed in parentheses, e.g. mode/5 with "name=?" deletes where _id=5 AND
                // (name=?), with selectionArgs still bound to the caller's placeholders.
                endOfWhere = uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(selection)) {
                    endOfWhere += " AND (" + selection + ")";
                }
                count = db.delete("mode", "_id=" + endOfWhere, selectionArgs);
                break;
            case AUTO_START:
                count = db.delete("auto_start", selection, selectionArgs);
                break;
            case AUTO_START_ID:
                endOfWhere = uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(selection)) {
                    endOfWhere += " AND (" + selection + ")";
                }
                count = db.delete("auto_start", "_id=" + endOfWhere, selectionArgs);
                break;
            case BATTERY:
                count = db.delete("battery", selection, selectionArgs);
                break;
            case BATTERY_ID:
                endOfWhere = uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(selection)) {
                    endOfWhere += " AND (" + selection + ")";
                }
                count = db.delete("battery", "_id=" + endOfWhere, selectionArgs);
                break;
            case CHARGE:
                count = db.delete("charge", selection, selectionArgs);
                break;
            case CHARGE_ID:
                endOfWhere = uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(selection)) {
                    endOfWhere += " AND (" + selection + ")";
                }
                count = db.delete("charge", "_id=" + endOfWhere, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers of the URI are notified even when no row was removed.
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Maps each matched URI to the contract's collection or single-item MIME type.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        String type;
        switch (URI_MATCHER.match(uri)) {
            case MODE:
                type = ProviderContract.ModeColumns.CONTENT_TYPE_DIR;
                break;
            case MODE_ID:
                type = ProviderContract.ModeColumns.CONTENT_TYPE_ITEM;
                break;
            case AUTO_START:
                type = ProviderContract.AutoStartColumns.CONTENT_TYPE_DIR;
                break;
            case AUTO_START_ID:
                type = ProviderContract.AutoStartColumns.CONTENT_TYPE_ITEM;
                break;
            case BATTERY:
                type = ProviderContract.BatteryColumns.CONTENT_TYPE_DIR;
                break;
            case BATTERY_ID:
                type = ProviderContract.BatteryColumns.CONTENT_TYPE_ITEM;
                break;
            case CHARGE:
                type = ProviderContract.ChargeColumns.CONTENT_TYPE_DIR;
                break;
            case CHARGE_ID:
                type = ProviderContract.ChargeColumns.CONTENT_TYPE_ITEM;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    /**
     * Inserts only on whole-table URIs. The values are copied before the insert, so the caller's
     * object is left unchanged.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        if (values == null) {
            throw new IllegalArgumentException("Content values can not be empty");
        }
        Uri contentUri = null;
        String tableName = "";
        ContentValues cloneValues = new ContentValues(values);
        switch (URI_MATCHER.match(uri)) {
            case MODE:
                tableName = "mode";
                contentUri = ProviderContract.ModeColumns.CONTENT_URI;
                break;
            case AUTO_START:
                tableName = "auto_start";
                contentUri = ProviderContract.AutoStartColumns.CONTENT_URI;
                break;
            case BATTERY:
                tableName = "battery";
                contentUri = ProviderContract.BatteryColumns.CONTENT_URI;
                break;
            case CHARGE:
                tableName = "charge";
                contentUri = ProviderContract.ChargeColumns.CONTENT_URI;
                break;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert(tableName, null, cloneValues);
        // SQLiteDatabase.insert returns -1 on failure, such as a second auto_start row for the
        // same package; then null is returned and no one is notified. Otherwise the new id is
        // appended, e.g. row 12 in auto_start gives auto_start/12.
        if (rowID > 0) {
            Uri rowUri = ContentUris.withAppendedId(contentUri, rowID);
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(rowUri, null);
            }
            return rowUri;
        }
        return null;
    }

    /**
     * Only builds the helper; no database file is opened until the first read or write. Returning
     * true reports a successful load.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        // Each single-row case adds the _id filter and then falls through, with no break, into its
        // table case to set the table and projection map. For example, auto_start/7 queries
        // auto_start WHERE _id=7 together with the caller's selection.
        switch (URI_MATCHER.match(uri)) {
            case MODE_ID:
                qBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
            case MODE:
                qBuilder.setTables("mode");
                qBuilder.setProjectionMap(MODE_PROJECTION);
                break;
            case AUTO_START_ID:
                qBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
            case AUTO_START:
                qBuilder.setTables("auto_start");
                qBuilder.setProjectionMap(AUTO_START_PROJECTION);
                break;
            case BATTERY_ID:
                qBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
            case BATTERY:
                qBuilder.setTables("battery");
                qBuilder.setProjectionMap(BATTERY_PROJECTION);
                break;
            case CHARGE_ID:
                qBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
            case CHARGE:
                qBuilder.setTables("charge");
                qBuilder.setProjectionMap(CHARGE_PROJECTION);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Grouping and having are passed as null, so callers can only filter and sort.
        Cursor cursor = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        Context context = getContext();
        if (context != null) {
            // Registers the cursor on the queried URI, so a notifyChange on that URI from insert,
            // update, delete or applyBatch tells holders of the cursor to reload.
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Same URI handling as delete; returns the number of rows changed.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String endOfWhere;
        int count;
        switch (URI_MATCHER.match(uri)) {
            case MODE:
                count = db.update("mode", values, selection, selectionArgs);
                break;
            case MODE_ID:
                // As in delete, the numeric id from segment 1 is combined with any caller
                // selection in parentheses.
                endOfWhere = uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(selection)) {
                    endOfWhere += " AND (" + selection + ")";
                }
                count = db.update("mode", values, "_id=" + endOfWhere, selectionArgs);
                break;
            case AUTO_START:
                count = db.update("auto_start", values, selection, selectionArgs);
                break;
            case AUTO_START_ID:
                endOfWhere = uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(selection)) {
                    endOfWhere += " AND (" + selection + ")";
                }
                count = db.update("auto_start", values, "_id=" + endOfWhere, selectionArgs);
                break;
            case BATTERY:
                count = db.update("battery", values, selection, selectionArgs);
                break;
            case BATTERY_ID:
                endOfWhere = uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(selection)) {
                    endOfWhere += " AND (" + selection + ")";
                }
                count = db.update("battery", values, "_id=" + endOfWhere, selectionArgs);
                break;
            case CHARGE:
                count = db.update("charge", values, selection, selectionArgs);
                break;
            case CHARGE_ID:
                endOfWhere = uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(selection)) {
                    endOfWhere += " AND (" + selection + ")";
                }
                count = db.update("charge", values, "_id=" + endOfWhere, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies even when zero rows changed.
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
