/*
 * Holds the CacheDatabase records in memory and answers lookups by path. init starts a background
 * load on AsyncTask's thread pool. That load opens the database, fills both maps, sets enabled and
 * then posts a ScanErrorEvent on the default EventBus.
 */
package com.valdevo.battery.core.cache.store;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import com.valdevo.battery.core.cleaner.event.ScanErrorEvent;

import org.greenrobot.eventbus.EventBus;

public class CacheManager {
    private HashMap<String, CacheRecord> cacheRecords = new HashMap<>();
    private HashMap<String, AdResidueRecord> residueRecords = new HashMap<>();
    private static CacheManager instance = null;

    private CacheManager(Context context, String pkgname) {
        loadAsync(context, pkgname);
    }

    /**
     * Set once the records are loaded: the scan is prepared only when both the directory scan and
     * this load are done, whichever ends last.
     */
    public volatile boolean enabled = false;

    public static CacheManager getInstance() {
        return instance;
    }

    public static void init(Context context, String pkgname) {
        // Each call replaces the instance and starts another load.
        instance = new CacheManager(context, pkgname);
    }

    public CacheRecord getRecord(String path) {
        // Returns null for a path that is not in the table, including while the load is still
        // running.
        return cacheRecords.get(path);
    }

    public AdResidueRecord getResidueRecord(String path) {
        return residueRecords.get(path);
    }

    public void loadAsync(final Context context, final String pkgname) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                CacheDatabase.init(context, pkgname);
                CacheDatabase.getInstance().loadRecords(cacheRecords,
                        residueRecords);
                // enabled is set and the event is posted even when loadRecords caught an error,
                // since it reports none to this code.
                enabled = true;
                EventBus.getDefault().post(new ScanErrorEvent());
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
