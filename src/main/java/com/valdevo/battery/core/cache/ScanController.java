/*
 * Drives one scan-then-clean cycle over a ScanEngine through an integer state: startScan moves it
 * to 2, a CleanDoneEvent during the scan moves it to 1, clean moves 1 to 3, and stop returns it to
 * 0. The engine reports back only through EventBus, so register must run before a scan starts.
 * Each fresh scan builds a new engine.
 */
package com.valdevo.battery.core.cache;

import android.content.Context;
import android.os.Environment;

import com.valdevo.battery.core.cleaner.event.CleanDoneEvent;
import com.valdevo.battery.core.cleaner.event.CleanStartEvent;
import com.valdevo.battery.core.cleaner.event.ProgressEvent;
import com.valdevo.battery.core.cleaner.event.ScanErrorEvent;
import com.valdevo.battery.core.cleaner.util.SizeFormatter;
import com.valdevo.battery.core.cleaner.util.StorageUtils;
import com.valdevo.battery.core.cache.model.CacheItem;
import com.valdevo.battery.core.cache.store.CacheManager;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.tracker.Tracker;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanController {

    /**
     * 0 after stop or cancel, 2 while scanning, 1 once results are ready, 3 while cleaning; 4 is
     * only tested here, never set.
     */
    private int state = 0;
    /**
     * Set when a fresh scan starts; isFresh measures its 60-second reuse window from this time.
     */
    private long startTime;
    public final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    private ScanEngine engine = new ScanEngine();
    public List<String> packageNames;

    private static ScanController instance;

    private ScanController() {
    }

    public static ScanController getInstance() {
        if (instance == null) {
            instance = new ScanController();
        }
        return instance;
    }

    private void completeScan() {
        if (state == 2) {
            engine.cancelScan();
            state = 0;
        }
    }

    private void completeClean() {
        if (state == 3) {
            engine.cancelSecondScan();
            state = 0;
        }
    }

    public String formatSize(int i) {
        long value = engine.sizesByType[i];
        return SizeFormatter.formatSize(value, "#0.#");
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(CleanStartEvent event) {
        engine.resetStates(event.started);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(ProgressEvent event) {
        switch (event.progress) {

        }
    }

    /**
     * During the scan phase this marks results ready; during cleaning the state stays 3.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(CleanDoneEvent event) {
        if (isActive()) {
            state = 1;
        } else {
            state = 3;
        }
    }

    /**
     * The engine posts this when directory listing ends. The per-directory work is dispatched only
     * then, and only when the cache manager is enabled.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(ScanErrorEvent event) {
        if (engine.finished && CacheManager.getInstance().enabled) {
            engine.prepareScan();
        }
    }

    /**
     * Acts only once results are ready; the engine's second pass then works on what the scan
     * collected.
     */
    public void clean(Context context) {
        if (state == 1) {
            Tracker.getInstance().init(context, "clean_clean");
            StorageUtils.init();
            state = 3;
            engine.startSecondScan();
        }
    }

    public void addItems(List<CacheItem> items, int index) {
        engine.addItems(items, index);
    }

    public List<CacheItem> getItems(int i) {
        return engine.itemsByType.get(i);
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void stop() {
        StorageUtils.reset();
        state = 0;
    }

    /**
     * E.g. a scan started 30 s ago with results ready is reused; at 61 s, or in any other state, a
     * new scan runs.
     */
    public boolean isFresh() {
        return System.currentTimeMillis() - startTime < 60000 && state == 1;
    }

    /**
     * With no stored time the default 0 puts the gap far above 600000 ms, so this returns false.
     */
    public boolean isCleanedRecently() {
        final long lastTime = SharedPrefs.getInstance().getLong("clean_junk", 0);
        return System.currentTimeMillis() - lastTime < 1000 * 60 * 10;
    }

    public void startScan() {
        if (state != 4 && state != 2 && !isCleanedRecently()) {
            // Reposting CleanDoneEvent lets listeners show the earlier results without a rescan.
            if (isFresh()) {
                EventBus.getDefault().post(new CleanDoneEvent());
                state = 1;
            } else {
                state = 2;
                // The new engine starts with empty item lists and zero totals.
                engine = new ScanEngine();
                StorageUtils.init();
                startTime = System.currentTimeMillis();
                engine.startScan();
            }
        }
    }

    public void finishScan() {
        if (isActive()) {
            completeScan();
        } else {
            completeClean();
        }
    }

    public long getTotalBytes() {
        return engine.totalBytes;
    }

    /**
     * True for states 0 to 2. While it is true the engine adds found items; once cleaning starts
     * it subtracts them.
     */
    public boolean isActive() {
        return state < 3;
    }

    public boolean isReady() {
        return state == 1;
    }
}
