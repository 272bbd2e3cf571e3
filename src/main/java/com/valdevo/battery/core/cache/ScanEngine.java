/*
 * Runs the two passes of a cache cleanup as tasks on numbered runner slots and reports through
 * EventBus. The scan pass lists installed packages and cache directories on slot 1 and scans
 * memory on slot 2. When the listing ends, prepareScan queries package sizes on slot 0 and splits
 * the directory results across worker slots numbered from 3. The clean pass reuses the same slots
 * to clean processes, free storage and delete the collected entries. Each pass has its own
 * ScanState, which workers call back to add items, report progress and finish stages.
 */
package com.valdevo.battery.core.cache;

import android.content.pm.PackageInfo;
import android.util.SparseArray;

import com.valdevo.battery.core.cleaner.scan.CacheCleaner;
import com.valdevo.battery.core.cleaner.scan.CacheScanner;
import com.valdevo.battery.core.cleaner.scan.MemoryScanner;
import com.valdevo.battery.core.cleaner.event.CleanDoneEvent;
import com.valdevo.battery.core.cleaner.event.ProgressEvent;
import com.valdevo.battery.core.cleaner.event.PathProgressEvent;
import com.valdevo.battery.core.cleaner.event.ScanErrorEvent;
import com.valdevo.battery.core.cleaner.event.ScanResultEvent;
import com.valdevo.battery.core.cleaner.util.StorageUtils;
import com.valdevo.battery.core.cleaner.util.TaskRunner;
import com.valdevo.battery.core.cache.model.CacheItem;
import com.valdevo.battery.core.cleaner.model.DirNode;
import com.valdevo.battery.core.cache.model.SystemCache;
import com.valdevo.battery.core.process.ProcessManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class ScanEngine {


    /**
     * One worker per core but one, and at least one. This is both the chunk count and the number
     * of stage reports each ScanState waits for.
     */
    private static final int threadCount = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);

    /**
     * Tasks are addressed by slot number, so scheduleStages can cancel them by slot.
     */
    private TaskRunner executor;
    /**
     * Directory nodes produced by the listing task; dispatchWork(true) reads them after finished
     * is set.
     */
    private List<DirNode> results;
    /**
     * Total sent with every PathProgressEvent: the dispatched entries plus CacheCleaner's pending
     * count.
     */
    private int resultCount;
    /**
     * Set by the listing task only when it ends without a cancel; the controller checks it before
     * calling prepareScan.
     */
    boolean finished = false;

    /**
     * Byte totals for item types 0 to 4, added to while scanning and subtracted from while
     * cleaning.
     */
    final long[] sizesByType = new long[5];
    long totalBytes;
    /**
     * Maps a package name to its position in the type-0 list, so repeated system-cache reports for
     * one package merge into one entry.
     */
    private ConcurrentHashMap<String, Integer> indexByName = new ConcurrentHashMap<>();

    private ScanState mainState;
    private ScanState secondState;

    /**
     * Items with a positive size, keyed by type; all five lists exist from construction.
     */
    final ConcurrentHashMap<Integer, List<CacheItem>> itemsByType;
    /**
     * Zero-size items filed by the level that isValidStage returns, plus any lists passed to
     * addItems. The clean pass hands level 0 to MemoryScanner and deletes the level 1 entries.
     */
    private SparseArray<List<CacheItem>> itemsByLevel;


    ScanEngine() {
        itemsByType = new ConcurrentHashMap<>(5);
        mainState = new ScanState();
        secondState = new ScanState();
        itemsByLevel = new SparseArray<>();
        for (int i = 0; i < 5; i++) {
            itemsByType.put(i, new ArrayList<CacheItem>());
        }
        executor = TaskRunner.getInstance();
    }

    /**
     * Appends to a level's list, creating the list and storing it on first use.
     */
    private void addItem(CacheItem item, int index) {
        List<CacheItem> items = itemsByLevel.get(index);
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
        itemsByLevel.put(index, items);
    }

    /**
     * Tracks completion and progress for one pass. The callbacks that workers use synchronize on
     * the instance, so several worker threads can report at once.
     */
    public class ScanState {

        private int progress = 0;

        private int doneCount = 0;
        private boolean zeroDone = false;
        private boolean finalDone = false;
        private boolean closed = false;
        /**
         * Number of non-zero stage reports needed before the pass's final stage counts as done.
         */
        private int target = threadCount;
        /**
         * Volatile, so a cancel made on the controller's thread is seen by callbacks running on
         * worker threads.
         */
        public volatile boolean cancelled = false;


        /**
         * Maps types 0 to 3 to level 1 and any other value to level 0.
         */
        private int isValidStage(int stage) {
            if (stage == 2 || stage == 0 || stage == 1 || stage == 3) {
                return 1;
            } else {
                return 0;
            }
        }

        void reset() {
            progress = 0;
            doneCount = 0;
            zeroDone = false;
            finalDone = false;
            closed = false;
        }

        /**
         * Marks the final stage as done, so a later stage 0 report completes the pass, and
         * switches progress counting from onProgress to tick.
         */
        void close() {
            finalDone = true;
            closed = true;
        }

        /**
         * Raises the required count to threadCount + 1. The raise stays in effect, because reset
         * does not restore target.
         */
        void extendTarget() {
            target = threadCount + 1;
        }

        /**
         * Posts the same events a finished pass posts; it is used when a pass has nothing to
         * dispatch.
         */
        void finishAll() {
            if (!cancelled) {
                EventBus.getDefault().post(new ProgressEvent(1));
                EventBus.getDefault().post(new ProgressEvent(0));
                EventBus.getDefault().post(new CleanDoneEvent());
            }
        }

        /**
         * Stage 0 needs one report; other stages are counted until target is reached. E.g. with
         * threadCount 3, the third non-zero report posts ProgressEvent for its stage.
         * CleanDoneEvent is posted by whichever of the two conditions becomes true second.
         */
        public synchronized void onStageDone(int stage) {
            if (!cancelled) {
                if (stage == 0) {
                    EventBus.getDefault().post(new ProgressEvent(stage));
                    zeroDone = true;
                    if (finalDone) {
                        EventBus.getDefault().post(new CleanDoneEvent());
                    }
                } else {
                    if (++doneCount == target) {
                        EventBus.getDefault().post(new ProgressEvent(stage));
                        finalDone = true;
                        if (zeroDone) {
                            EventBus.getDefault().post(new CleanDoneEvent());
                        }
                    }
                }
            }
        }

        /**
         * During the scan phase this adds the item's size to the totals and files the item. During
         * cleaning it subtracts the size and drops the item from its type list. In both cases a
         * ScanResultEvent follows.
         */
        public synchronized void onItemAdded(CacheItem item) {
            if (!cancelled) {
                long size = item.getSize();
                int type = item.getType();
                if (ScanController.getInstance().isActive()) {
                    totalBytes += size;
                    sizesByType[type] += size;
                    if (type == 0) {
                        List<CacheItem> items = itemsByType.get(0);
                        if (items == null) {
                            return;
                        }
                        SystemCache systemCache = (SystemCache) item;
                        String pkgName = systemCache.getPkgName();
                        // E.g. reports of 4 KB and then 6 KB for one package leave a single 10 KB
                        // entry, while the totals above grow by each report.
                        if (indexByName.containsKey(pkgName)) {
                            Integer index = indexByName.get(pkgName);
                            if (index == null) {
                                return;
                            }
                            CacheItem cacheItem = items.get(index);
                            cacheItem.setSize(systemCache.getSize() + cacheItem.getSize());
                        } else {
                            // Only a package's first positive-size report gets a list slot.
                            // Zero-size reports go to level 1 and are not indexed, so a later
                            // positive report still creates an entry.
                            if (systemCache.getSize() > 0) {
                                indexByName.put(systemCache.getPkgName(), items.size());
                                items.add(systemCache);
                            } else {
                                addItem(item, isValidStage(type));
                            }
                        }
                    } else {
                        if (item.getSize() > 0) {
                            List<CacheItem> items = itemsByType.get(type);
                            if (items == null) {
                                return;
                            }
                            items.add(item);
                        } else {
                            addItem(item, isValidStage(type));
                        }
                    }
                } else {
                    // Removal goes through List.remove(Object), so it relies on CacheItem
                    // equality.
                    totalBytes -= size;
                    sizesByType[type] -= size;
                    List<CacheItem> items = itemsByType.get(type);
                    if (items == null) {
                        return;
                    }
                    items.remove(item);
                }
                EventBus.getDefault().post(new ScanResultEvent());
            }
        }

        /**
         * Progress accumulates only before close, and the event is built only when something
         * subscribes to it.
         */
        public void onProgress(String msg, int inc) {
            synchronized (this) {
                if (!closed && !cancelled) {
                    progress += inc;
                    if (EventBus.getDefault().hasSubscriberForEvent(PathProgressEvent.class)) {
                        EventBus.getDefault().post(new PathProgressEvent(msg, progress, resultCount));
                    }
                }

            }

        }

        /**
         * After close, each call advances progress by exactly one.
         */
        public void tick() {
            synchronized (this) {
                if (closed && !cancelled) {
                    EventBus.getDefault().post(new PathProgressEvent("", ++progress, resultCount));
                }

            }

        }


    }

    /**
     * Skipped after a cancel. Package sizes are queried on slot 0 while dispatchWork splits the
     * directory entries across the workers.
     */
    void prepareScan() {
        if (!mainState.cancelled) {
            StorageUtils.logMessage("-------- onScanPrepare --------");
            executor.runTask(new Runnable() {
                @Override
                public void run() {
                    new CacheCleaner(mainState).queryPackageSizes();
                }
            }, 0);
            dispatchWork(true);
        }
    }


    // Splits the work into one chunk per worker slot; worker slots start at 3.
    private void dispatchWork(final boolean result) {
        int cacheDiver, size;
        if (result) {
            size = results.size();
            cacheDiver = 0;
        } else {
            // Clean pass: the work is the level 1 list, which is absent if nothing was filed
            // there.
            List<CacheItem> junkList = itemsByLevel.get(1);
            if (junkList != null) {
                cacheDiver = junkList.size();
            } else {
                cacheDiver = 0;
            }
            size = cacheDiver;
        }
        // With nothing to dispatch, the second state is closed, so a later stage 0 report can
        // complete it.
        if (size != 0) {
            resultCount = size;
        } else {
            resultCount = cacheDiver;
            secondState.close();
        }
        if (resultCount != 0) {
            // The pending count is added only when there is dispatched work.
            resultCount += CacheCleaner.getPendingCount();
            // E.g. 10 entries with 3 workers gives part 3 and chunks [0,3), [3,6), [6,10); the
            // last worker takes the remainder. With fewer entries than workers, the empty chunks
            // still run and report, and the last worker takes them all.
            final int cacheDriverPart = size / threadCount;
            for (int j = 0; j < threadCount; j++) {
                int begin = cacheDriverPart * j;
                cacheDiver = j == threadCount - 1 ? size : (j + 1) * cacheDriverPart;
                final int begin2 = begin;
                final int end = cacheDiver;
                // Slots 0 to 2 hold the fixed tasks, so worker j runs on slot j + 3.
                TaskRunner.getInstance().runTask(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            CacheScanner cacheCollector = new CacheScanner(mainState);
                            cacheCollector.setEntries(results, begin2, end);
                            cacheCollector.scan();
                            return;
                        }
                        // Clean pass: the same chunk bounds index the level 1 list, whose entries
                        // are deleted.
                        CacheScanner cacheCollector2 = new CacheScanner(secondState);
                        cacheCollector2.setPending(itemsByLevel.get(1), begin2, end);
                        cacheCollector2.deleteFiles();
                    }
                }, j + 3);
            }
            return;
        }
        // Reached only when nothing was dispatched; the second state then reports completion
        // directly.
        secondState.finishAll();
    }

    /**
     * Appends a caller's list to a level, creating the level's list if needed; a null list is
     * ignored.
     */
    void addItems(List<CacheItem> junkList, int stage) {
        if (junkList != null) {
            List<CacheItem> junkList2 = itemsByLevel.get(stage);
            if (junkList2 == null) {
                junkList2 = new ArrayList<CacheItem>();
            }
            junkList2.addAll(junkList);
            itemsByLevel.put(stage, junkList2);
        }
    }

    /**
     * Only a true flag changes anything; the targets are never lowered here.
     */
    void resetStates(boolean resetNeedTarget) {
        if (resetNeedTarget) {
            secondState.extendTarget();
            mainState.extendTarget();
        }
    }

    /**
     * Cancels every slot this engine uses: the three fixed slots and all worker slots.
     */
    private void scheduleStages() {
        executor.cancelTask(1);
        executor.cancelTask(2);
        executor.cancelTask(0);
        for (int i = 0; i < threadCount; i++) {
            executor.cancelTask(i + 3);
        }
    }

    /**
     * Resets the scan state's counters and starts the pass's two independent tasks.
     */
    public void startScan() {
        mainState.reset();
        executor.runTask(new Runnable() {
            @Override
            public void run() {
                CacheCleaner.startCleaning();
                // The package names are stored on the controller before the directory listing
                // starts.
                List<PackageInfo> packages = ProcessManager.getInstance().context.getPackageManager().getInstalledPackages(8192);
                List<String> list = new ArrayList<>(packages.size());
                for (PackageInfo packageInfo : packages) {
                    list.add(packageInfo.packageName);
                }
                ScanController.getInstance().packageNames = list;
                results = StorageUtils.scanCacheDirs(ScanController.getInstance().externalDir, 3, mainState);
                // A cancelled listing leaves finished false and posts nothing, so prepareScan is
                // never reached.
                if (!mainState.cancelled) {
                    finished = true;
                    EventBus.getDefault().post(new ScanErrorEvent());
                }
            }
        }, 1);
        executor.runTask(new Runnable() {
            @Override
            public void run() {
                new MemoryScanner(mainState).scanMemory();
            }
        }, 2);
    }

    /**
     * The flag is set first so running callbacks go quiet, and then the queued tasks are
     * cancelled.
     */
    public void cancelScan() {
        mainState.cancelled = true;
        scheduleStages();
    }

    /**
     * Clean pass: processes from level 0 on slot 2, storage freeing on slot 0, and deletion of the
     * level 1 entries across the workers.
     */
    public void startSecondScan() {
        secondState.reset();
        executor.runTask(new Runnable() {
            @Override
            public void run() {
                List<CacheItem> items = itemsByLevel.get(0);
                MemoryScanner memoryScanner = new MemoryScanner(secondState);
                memoryScanner.setProcesses(items);
                memoryScanner.cleanProcesses();
            }
        }, 2);
        executor.runTask(new Runnable() {
            @Override
            public void run() {
                new CacheCleaner(secondState).freeStorage();
            }
        }, 0);
        dispatchWork(false);
    }

    public void cancelSecondScan() {
        secondState.cancelled = true;
        scheduleStages();
    }
}
