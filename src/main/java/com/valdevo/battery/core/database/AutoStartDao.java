/*
 * Reads and writes auto_start rows through the content resolver, so every call goes through the
 * provider at ProviderContract.AutoStartColumns.CONTENT_URI rather than opening the database.
 * findByPackage and findByPackages map cursor columns to AutoStartBean by position, so the order
 * of the column arrays fixes the read indexes. syncStarts loads the stored rows for all running
 * packages in one query and decides, package by package, whether the start counters change. It
 * then sends every update and insert as one batch, and writes each entry's stored flag and
 * totalCount back into the caller's map.
 */
package com.valdevo.battery.core.database;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.valdevo.battery.core.process.proc.ProcessStatReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutoStartDao {

    /**
     * Order matters: reads take total_count from index 0 through package at index 4.
     */
    public static final String[] FULL_COLUMNS = new String[] {
            "total_count",
            "start_count",
            "uptime",
            "start_time",
            "package"
    };

    /**
     * FULL_COLUMNS without package, for lookups where the caller already knows the package.
     */
    public static final String[] SUMMARY_COLUMNS = new String[] {
            "total_count",
            "start_count",
            "uptime",
            "start_time"
    };

    /**
     * Returns the row for one package, or null when there is none or the query throws. Only the
     * first row is read, which is enough because package is UNIQUE in the schema.
     */
    public static AutoStartBean findByPackage(Context context, String packageName) {
        Cursor cursor = null;
        AutoStartBean result = null;
        try {
            cursor = context.getContentResolver()
                    .query(ProviderContract.AutoStartColumns.CONTENT_URI,
                            SUMMARY_COLUMNS,
                            "package=?",
                            new String[]{packageName},
                            null);
            if (cursor != null && cursor.moveToNext()) {
                result = new AutoStartBean();
                result.packageName = packageName;
                result.totalCount = cursor.getInt(0);
                result.startCount = cursor.getInt(1);
                result.uptime = cursor.getLong(2);
                result.startTime = cursor.getLong(3);
            }
            return result;
        } catch (Exception e) {
            return result;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Returns one bean per stored row whose package is in the array, in cursor order; packages
     * without a row are simply absent. The elements are joined straight into the IN clause with no
     * selection args, so each must already be a quoted SQL literal, e.g. {"'a'", "'b'"} gives
     * package IN ('a','b'). On failure the rows read so far are returned.
     */
    public static List<AutoStartBean> findByPackages(Context context, String[] packages) {
        Cursor cursor = null;
        AutoStartBean result = null;
        String packageSet = TextUtils.join(",", packages);
        List<AutoStartBean> list = new ArrayList<>();
        try {
            cursor = context.getContentResolver()
                    .query(ProviderContract.AutoStartColumns.CONTENT_URI,
                            FULL_COLUMNS,
                            "package IN ("+ packageSet +")",
                            null,
                            null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result = new AutoStartBean();
                    result.totalCount = cursor.getInt(0);
                    result.startCount = cursor.getInt(1);
                    result.uptime = cursor.getLong(2);
                    result.startTime = cursor.getLong(3);
                    result.packageName = cursor.getString(4);
                    list.add(result);
                }
            }
            return list;
        } catch (Exception e) {
            return list;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    /**
     * New packages are found by entry.stored still being false after the first loop, so entries
     * must arrive with stored false and with a non-null runningInfo. An empty map builds no
     * operations and sends no batch.
     */
    public static void syncStarts(Context context, HashMap<String, AppEntry> entries) {
        long finTime;
        int count = 0;
        boolean needSync;
        String[] packages = new String[entries.size()];
        for (String pack : entries.keySet()) {
            // Quotes each name so findByPackages can drop it into the IN list as a string literal.
            packages[count++] = "\'" + pack + "\'";
        }
        // finTime is the current epoch time in seconds minus the reader's uptime in seconds; it
        // goes into the uptime column and is compared again on later runs.
        finTime = System.currentTimeMillis() / 1000 - ProcessStatReader.getUptimeSeconds();
        ArrayList<ContentProviderOperation> allOps = new ArrayList<>();
        for (AutoStartBean autoStart : AutoStartDao.findByPackages(context, packages)) {
            // Each returned package came from the IN list built from the map keys, so this lookup
            // finds its entry. Marking it stored keeps the second loop from inserting a duplicate
            // row.
            AppEntry entry = entries.get(autoStart.packageName);
            entry.stored = true;
            needSync = false;
            // A gap over 30 seconds starts a fresh count: stored 1000 and finTime 1100 differ by
            // 100, so startCount resets to 1 while totalCount still grows by one. Within 30
            // seconds, only a changed process start time counts as a new start and adds one to
            // both counters. An unchanged start time changes nothing and adds no operation.
            if (Math.abs(finTime - autoStart.uptime) > 30) {
                autoStart.startCount = 1;
                autoStart.totalCount += 1;
                autoStart.uptime = finTime;
                autoStart.startTime = entry.runningInfo.startTime;
                needSync = true;
                Log.d("AutoStartDbHelper", "reload - pack : " + entry.packageName + "/ startCount " + autoStart.startCount + "/ total " + autoStart.totalCount);
            } else if (autoStart.startTime != entry.runningInfo.startTime) {
                autoStart.startCount += 1;
                autoStart.totalCount += 1;
                autoStart.startTime = entry.runningInfo.startTime;
                needSync = true;
                Log.d("AutoStartDbHelper", "unreload - pack : " + entry.packageName + "/ startCount " + autoStart.startCount + "/ total " + autoStart.totalCount);
            }
            // The entry gets the stored total even when nothing changed.
            entry.totalCount = autoStart.totalCount;
            if (needSync) {
                // Updates select by package, which is UNIQUE, rather than by _id.
                allOps.add(ContentProviderOperation
                        .newUpdate(ProviderContract.AutoStartColumns.CONTENT_URI)
                        .withSelection("package=?",
                                new String[]{autoStart.packageName})
                        .withValues(autoStart.toContentValues())
                        .withYieldAllowed(true)
                        .build());
            }
        }
        // Packages the query did not return get a first row with both counters at 1.
        for (String name:entries.keySet()) {
            AppEntry entry = entries.get(name);
            if (!entry.stored) {
                AutoStartBean autoStart = new AutoStartBean();
                autoStart.startCount = 1;
                autoStart.startTime = entry.runningInfo.startTime;
                autoStart.uptime = finTime;
                autoStart.packageName = entry.packageName;
                autoStart.totalCount = 1;
                entry.totalCount = 1;
                allOps.add(ContentProviderOperation
                        .newInsert(ProviderContract.AutoStartColumns.CONTENT_URI)
                        .withValues(autoStart.toContentValues())
                        .withYieldAllowed(true)
                        .build());
            }
        }
        // All operations go in one applyBatch, which the provider runs in one transaction. Nothing
        // is sent when no operation was built, and any exception is dropped.
        try {
            if (allOps.size() != 0) {
                context.getContentResolver().applyBatch(ProviderContract.authority, allOps);
            }
        } catch (Exception e) { }
    }
}
