/*
 * Drives the system-cache stage through a static flag: startCleaning sets it and posts a
 * CleanStartEvent, and until then queryPackageSizes and freeStorage return at once.
 * queryPackageSizes asks the package manager, by reflection, for each listed package's sizes. One
 * StatsObserver turns each callback into a SystemCache item and a progress step, then reports the
 * stage done after the expected number of callbacks. freeStorage reflectively requests a storage
 * release and then emits one progress step per package. All reporting goes to the ScanState
 * listener, whose cancelled flag stops the work.
 */
package com.valdevo.battery.core.cleaner.scan;

import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.valdevo.battery.core.cache.ScanController;
import com.valdevo.battery.core.cache.ScanEngine;
import com.valdevo.battery.core.cleaner.event.CleanStartEvent;
import com.valdevo.battery.core.cache.model.SystemCache;
import com.valdevo.battery.core.process.ProcessManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;

public class CacheCleaner {

    /**
     * Static, so every instance shares it; it is set only by startCleaning here.
     */
    private static boolean cleaning = false;

    private ScanEngine.ScanState listener;

    public CacheCleaner(ScanEngine.ScanState listener) {
        this.listener = listener;
    }

    public static int getPendingCount() {
        // While cleaning, the pending count is the size of ScanController's package list;
        // otherwise it is 0.
        return cleaning ? ScanController.getInstance().packageNames.size() : 0;
    }

    /**
     * Must run before queryPackageSizes or freeStorage, which do nothing while the flag is false;
     * the posted event always carries true.
     */
    public static void startCleaning() {
        cleaning = true;
        EventBus.getDefault().post(new CleanStartEvent(cleaning));
    }

    public void queryPackageSizes() {
        if (!cleaning) {
            return;
        }
        // One observer serves every query below, so its completed count accumulates across
        // packages.
        StatsObserver statsObserver = new StatsObserver();
        for (String pkg : ScanController.getInstance().packageNames) {
            if (listener.cancelled) {
                return;
            } else {
                try {
                    // A failure for one package is printed and the loop moves on to the next
                    // package.
                    Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                    method.invoke(ProcessManager.getInstance().context.getPackageManager(), pkg, statsObserver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class StatsObserver extends IPackageStatsObserver.Stub {

        private int completed;
        private int total;

        public StatsObserver() {
            this.completed = 0;
            // The expected callback total is fixed here from the package list size at
            // construction.
            this.total = ScanController.getInstance().packageNames.size();
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
            // Callbacks that arrive after cancellation are ignored and not counted.
            if (listener.cancelled) {
                return;
            }
            //只要大小超过50kb 都计算
            SystemCache cache = new SystemCache(pStats.packageName,
                    pStats.cacheSize < 1024 * 50 ? 0 : pStats.cacheSize,
                    pStats.packageName, 0);
            // Sizes under 51200 bytes are reported as 0: a 40000-byte cache gives an item of size
            // 0, while a 60000-byte cache keeps 60000.
            listener.onItemAdded(cache);
            listener.onProgress(pStats.packageName, 1);
            completed++;
            // Stage 1 is reported done only when the callback count equals the total taken at
            // construction.
            if (completed == total) {
                listener.onStageDone(1);
            }
        }
    }

    public void freeStorage() {
        if (!cleaning) {
            return;
        }
        PackageManager pm = ProcessManager.getInstance().context.getPackageManager();
        try {
            Method method = PackageManager.class.getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            // Requests Long.MAX_VALUE bytes. The observer's callback does nothing, so the finally
            // block reports progress without waiting for the release to finish.
            method.invoke(pm, Long.MAX_VALUE, new DataObserver());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when the reflective call throws. It advances progress once per package and
            // reports the stage done once, as each delete worker does.
            int count = getPendingCount();
            for (int i = 0; i < count; i++) {
                if (!listener.cancelled) {
                    listener.onProgress("", 1);
                    listener.tick();
                }
            }
            listener.onStageDone(1);
        }
    }

    private static class DataObserver extends IPackageDataObserver.Stub {

        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {

        }
    }
}
