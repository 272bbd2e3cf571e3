/*
 * Walks a slice of the directory nodes built by StorageUtils.scanCacheDirs. Each folder under
 * external storage is classified as an app cache, an ad folder, the residue of an absent package,
 * or a plain folder searched for .apk files. Items and progress are reported to the ScanState
 * listener. Folders are matched by an md5 of their relative name, looked up in CacheManager
 * records. deleteFiles removes a slice of chosen items. setEntries must precede scan and
 * setPending must precede deleteFiles. Both setters write the same start and end, so the later
 * call sets the range.
 */
package com.valdevo.battery.core.cleaner.scan;

import com.valdevo.battery.core.cache.ScanController;
import com.valdevo.battery.core.cache.ScanEngine;
import com.valdevo.battery.core.cleaner.util.StorageUtils;
import com.valdevo.battery.core.cache.model.AdCache;
import com.valdevo.battery.core.cache.model.ApkCache;
import com.valdevo.battery.core.cache.model.CacheItem;
import com.valdevo.battery.core.cleaner.model.DirNode;
import com.valdevo.battery.core.cache.model.PathItem;
import com.valdevo.battery.core.cache.model.ResidueCache;
import com.valdevo.battery.core.cache.model.SystemCache;
import com.valdevo.battery.core.cache.store.AdResidueRecord;
import com.valdevo.battery.core.cache.store.CacheManager;
import com.valdevo.battery.core.cache.store.CacheRecord;
import com.valdevo.battery.core.cache.store.CacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheScanner {

    /**
     * Captures the folder just before a trailing /cache, e.g. "Android/data/com.example/cache"
     * yields "com.example".
     */
    private final Pattern cachePattern = Pattern.compile(".*/([^/]*)/cache$");
    private ScanEngine.ScanState listener;
    private List<DirNode> entries;
    private List<CacheItem> pending;
    /**
     * Half-open bounds [start, end) into entries or pending, whichever setter ran last.
     */
    private int start, end;

    public CacheScanner(ScanEngine.ScanState listener) {
        this.listener = listener;
    }

    private int processEntry(int count, int i, PathItem cacheInfo) {
        List<ApkCache> apks = new ArrayList<>();
        // Skips the count entries that follow the node. scanCacheDirs places each node's
        // subfolders right after it, so a folder already summed whole by computeSize is not
        // visited again.
        i += count;
        long size = StorageUtils.computeSize(new File(cacheInfo.getPath()), apks, listener);
        for (ApkCache apk : apks) {
            listener.onItemAdded(apk);
        }
        // Every item is reported except a flagged cache folder whose size came out 0; .apk files
        // found inside are reported either way.
        if (size != 0 || !(cacheInfo instanceof SystemCache) || !((SystemCache) cacheInfo).isSysCache()) {
            cacheInfo.setSize(size);
            listener.onItemAdded(cacheInfo);
        }
        return i;
    }

    public void scan() {
        ScanController controller = ScanController.getInstance();
        List<String> packageNames = controller.packageNames;
        CacheManager manager = CacheManager.getInstance();

        for (int i = start; i < end && !listener.cancelled; i++) {
            int first = i;
            DirNode dirState = entries.get(i);
            String name = dirState.getName();
            // Node names are relative to externalDir, so joining restores the absolute path; the
            // empty-named first entry maps to externalDir itself.
            String path = controller.externalDir + name;
            File dir = new File(path);
            boolean found = false;
            int count = dirState.getCount();
            String md5 = CacheUtils.md5(name);

            // Flagged nodes are the Android/data/<pkg>/cache folders where buildTree stopped;
            // their package is read from the path, not from a record.
            if (dirState.isFlag()) {
                Matcher matcher = cachePattern.matcher(name);
                String pkg = "";
                if (matcher.find()) {
                    pkg = matcher.group(1);
                }
                SystemCache cache = new SystemCache(path, pkg, 0);
                cache.setSysCache(true);
                i = processEntry(count, i, cache);
                found = true;
            } else {
                // Record package names are stored encoded and decoded with xorString. The folder
                // counts as that package's cache only when the package is in
                // controller.packageNames.
                CacheRecord record = manager.getRecord(md5);
                if (record != null && record.packageName != null) {
                    String pkg = CacheUtils.xorString(record.packageName);
                    if (packageNames.contains(pkg)) {
                        i = processEntry(count, i, new SystemCache(path, pkg, record.actionType));
                        found = true;
                    }
                }
                if (!found) {
                    //ad or residue
                    AdResidueRecord residueRecord = manager.getResidueRecord(md5);
                    if (residueRecord != null) {
                        // Type 0 records are ad folders and always match; other types count as
                        // residue only when their package is absent from the list.
                        if (residueRecord.type == 0) {
                            i = processEntry(count, i, new AdCache(path, residueRecord.desc));
                            found = true;
                        } else {
                            String pkg = CacheUtils.xorString(residueRecord.packageName);
                            if (!packageNames.contains(pkg)) {
                                i = processEntry(count, i, new ResidueCache(path, residueRecord.appName, pkg));
                                found = true;
                            }
                        }
                    }
                }
            }
            //sdcard apks
            if (!found && count == 0) {
                // A node with no counted subfolders is a leaf, so its whole subtree is searched;
                // findApkFiles returns null when cancelled, hence the check.
                List<ApkCache> apks = StorageUtils.findApkFiles(dir, listener);
                if (apks != null) {
                    for (ApkCache apk : apks) {
                        listener.onItemAdded(apk);
                    }
                }
            } else if (!found) {
                // A folder with subfolders has only its direct files checked, because each
                // subfolder has its own later entry in the slice.
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        String absPath = file.getAbsolutePath();
                        if (absPath.toLowerCase().endsWith(".apk")) {
                            ApkCache apk = new ApkCache(file.getName(), absPath, file.length());
                            listener.onItemAdded(apk);
                        }
                    }
                }
            }
            if (listener.cancelled) {
                break;
            }
            // Advances by the number of entries consumed, capped at the slice end: first 10, count
            // 5 and end 12 give i 15, capped to 11, so 2 steps.
            listener.onProgress(path, (i >= end ? end - 1 : i) - first + 1);
        }
        // Sent both after a full pass and after cancellation ends the loop.
        listener.onStageDone(1);
    }

    public void setEntries(List<DirNode> entries, int start, int end) {
        this.entries = entries;
        this.start = start;
        this.end = end;
    }

    public void deleteFiles() {
        PathItem cacheInfo;
        File file;
        for (int i = start; i < end && !listener.cancelled; i++) {
            // Items in the pending slice must be PathItem instances.
            cacheInfo = (PathItem) pending.get(i);
            file = new File(cacheInfo.getPath());
            StorageUtils.deleteRecursively(file);
            // An item whose deletion finishes just as cancellation arrives is not reported.
            if (listener.cancelled) {
                break;
            }
            listener.onItemAdded(cacheInfo);
            listener.onProgress(file.getPath(), 1);
        }
        listener.onStageDone(1);
    }

    public void setPending(List<CacheItem> pending, int start, int end) {
        this.pending = pending;
        this.start = start;
        this.end = end;
    }
}
