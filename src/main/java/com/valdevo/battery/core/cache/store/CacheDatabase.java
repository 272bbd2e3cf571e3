/*
 * Opens a prebuilt SQLite database that ships as a raw resource. The constructor copies it into
 * the app's database folder when no copy exists yet. loadRecords then reads its cache and
 * ad_residue tables into maps keyed by path. The helper's schema hooks are empty, so the tables
 * come only from the copied file. init creates the single instance, and getInstance returns null
 * until init has run.
 */
package com.valdevo.battery.core.cache.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valdevo.battery.core.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CacheDatabase extends SQLiteOpenHelper {

    /**
     * Column order here matches the cursor indexes 0 to 2 in loadRecords, so any reordering must
     * change those getters too.
     */
    private static final String[] CACHE_COLUMNS = {"path", "package_name",
            "action_type"};

    /**
     * The residue loop reads indexes 0 to 4 in this order.
     */
    private static final String[] RESIDUE_COLUMNS = {"path", "package_name",
            "app_name", "file_type", "desc"};

    private static volatile CacheDatabase instance = null;

    private final Object lock = new Object();

    private String dataPath;

    private CacheDatabase(Context context, String pkgname) {
        super(context, "cache1.db", null, 1);
        // The folder comes from the path Android uses for this database name, so the copied file
        // is the one the helper later opens.
        dataPath = context.getDatabasePath("cache1.db").getParent() + "/";
        // Copying in the constructor puts the file in place before the helper first opens it; a
        // file the helper created itself would have no tables, because onCreate is empty.
        copyDatabase(context);
        setUp();
    }

    public static CacheDatabase getInstance() {
        return instance;
    }

    // Copies the bundled database from raw resources on first use
    private void copyDatabase(Context ctx) {
        // An existing file is kept as is, so a changed bundled resource does not replace an
        // earlier copy.
        if (new File(dataPath + "cache1.db").exists()) {
            return;
        }
        File file = new File(dataPath);
        if (!file.exists()) {
            file.mkdir();
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = ctx.getResources().openRawResource(R.raw.junk);
            fos = new FileOutputStream(dataPath + "cache1.db");
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1 KB chunks until read signals the end of the stream.
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            is.close();
        } catch (Exception e) {
            // A failed copy is only logged, and the constructor carries on.
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void init(Context context, String pkgname) {
        if (instance == null) {
            instance = new CacheDatabase(context, pkgname);
        }
    }

    private void setUp() {
    }

    public void loadRecords(HashMap<String, CacheRecord> cacheMap,
                            HashMap<String, AdResidueRecord> residueMap) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            // Both maps are emptied first, so afterwards they hold only this call's rows, or,
            // after a failure, only the rows read before it.
            cacheMap.clear();
            residueMap.clear();
            try {
                db = getReadableDatabase();
                cursor = db.query("cache", CACHE_COLUMNS, null, null, null,
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        CacheRecord record = new CacheRecord();
                        record.path = cursor.getString(0);
                        record.packageName = cursor.getString(1);
                        record.actionType = cursor.getInt(2);
                        // Rows are keyed by path, so when two rows share a path the later one
                        // replaces the earlier.
                        cacheMap.put(record.path, record);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
                cursor = db.query("ad_residue", RESIDUE_COLUMNS, null, null,
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        AdResidueRecord data = new AdResidueRecord();
                        data.path = cursor.getString(0);
                        data.packageName = cursor.getString(1);
                        data.appName = cursor.getString(2);
                        data.type = cursor.getInt(3);
                        data.desc = cursor.getString(4);
                        residueMap.put(data.path, data);
                    } while (cursor.moveToNext());
                }

            } catch (Exception e) {
                // Any failure is logged and ends the load early; the caller gets no error.
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        // The connection is closed after each load, and later lookups go through
                        // the maps instead.
                        db.close();
                    }
                } catch (Exception e) {
                }
            }

        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
