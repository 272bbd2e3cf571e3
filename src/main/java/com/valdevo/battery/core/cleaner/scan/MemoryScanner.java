/*
 * Measures and kills running apps for the memory stage. scanMemory sums the PSS of each running
 * app's processes and reports a MemCache for every app with nonzero usage. It skips apps this
 * class killed within the last ten minutes. cleanProcesses drains the list given to setProcesses:
 * it kills each app, records the kill time in the static recentlyCleaned map that scanMemory
 * reads, and reports the app. Both methods end with onStageDone(0), including after cancellation.
 */
package com.valdevo.battery.core.cleaner.scan;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.valdevo.battery.core.cache.ScanEngine;
import com.valdevo.battery.core.cache.model.CacheItem;
import com.valdevo.battery.core.cache.model.MemCache;
import com.valdevo.battery.core.process.ProcessManager;
import com.valdevo.battery.core.process.RunningAppInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MemoryScanner {
    /**
     * Maps a package name to its kill time in milliseconds; static, so it outlives scanner
     * instances.
     */
    private static HashMap<String, Long> recentlyCleaned = new HashMap<>();
    private ScanEngine.ScanState listener;
    private List<CacheItem> processes;

    public MemoryScanner(ScanEngine.ScanState listener) {
        this.listener = listener;
    }

    public void scanMemory() {
        List<RunningAppInfo> runningApps = ProcessManager.getInstance().getRunningApps(true);
        ActivityManager activityManager = (ActivityManager) ProcessManager.getInstance().context.getSystemService(Context.ACTIVITY_SERVICE);
        Set<String> recentlie = recentlyCleaned.keySet();
        for (RunningAppInfo appInfo : runningApps) {
            if (listener.cancelled) {
                break;
            }
            if (recentlie.contains(appInfo.packageName)) {
                long t = recentlyCleaned.get(appInfo.packageName);
                // A 600000 ms window: an app killed 5 minutes ago is skipped, while one killed 11
                // minutes ago is dropped from the map and measured again.
                if (System.currentTimeMillis() - t < 10 * 60 * 1000) {
                    continue;
                } else {
                    recentlyCleaned.remove(appInfo.packageName);
                }
            }
            List<Integer> pids = appInfo.pids;

            int[] pidArray = new int[pids.size()];
            int j = 0;
            for (Integer pid : pids) {
                pidArray[j++] = pid;
            }

            Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(pidArray);
            int totalMemUsage = 0;
            for (Debug.MemoryInfo memInfo : memInfos) {
                // getTotalPss is in kilobytes, so multiplying by 1024 gives bytes: processes at
                // 30000 KB and 10000 KB sum to 40960000.
                totalMemUsage += memInfo.getTotalPss() * 1024;
            }

            if (totalMemUsage != 0) {
                MemCache memCache = new MemCache(appInfo.packageName, totalMemUsage, appInfo.isSystem);
                listener.onItemAdded(memCache);
            }
        }

        listener.onStageDone(0);
    }

    public void setProcesses(List<CacheItem> processes) {
        this.processes = processes;
    }

    public void cleanProcesses() {
        // With no list set, only the stage-done report is sent.
        if (processes == null) {
            listener.onStageDone(0);
        } else {
            int count = processes.size();
            MemCache memCache;
            for (int i = 0; i < count && !listener.cancelled; ++i) {
                // Takes items from the front of the caller's list, so a full run leaves it empty
                // and a cancelled run leaves the unprocessed items in it.
                memCache = (MemCache) processes.remove(0);
                ProcessManager.getInstance().killApp(memCache.getPath());
                recentlyCleaned.put(memCache.getPath(), System.currentTimeMillis());
                listener.onItemAdded(memCache);
                listener.tick();
            }
            listener.onStageDone(0);
        }
    }
}
