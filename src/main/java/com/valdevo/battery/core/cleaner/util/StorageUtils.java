/*
 * Walks external storage for the cleaner. scanCacheDirs builds a flat list of directory nodes
 * through buildTree. computeSize totals a folder and collects the .apk files inside it,
 * findApkFiles searches a tree for .apk files, and deleteRecursively removes a folder. Walks go
 * breadth first, holding one level of folders at a time, and skip folders that cannot be listed.
 * The scan methods check the ScanState's cancelled flag before each folder and report the current
 * path through onProgress with a step of 0, which shows activity without advancing the count.
 */
package com.valdevo.battery.core.cleaner.util;

import android.os.Environment;

import com.valdevo.battery.core.cache.ScanController;
import com.valdevo.battery.core.cache.ScanEngine;
import com.valdevo.battery.core.cache.model.ApkCache;
import com.valdevo.battery.core.cleaner.model.DirNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * Utility class for scanning storage for cache and other junk
 */

public class StorageUtils {

    public static void logMessage(String message) {
    }

    /**
     * A fixed folder name under the external storage directory, resolved once when the class
     * loads.
     */
    private static final String cacheRoot;

    static {
        String extStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        cacheRoot = extStorage + File.separator + "CoolBattery";
    }

    private static AtomicBoolean running = new AtomicBoolean(false);

    public static long computeSize(File path, List<ApkCache> apks, ScanEngine.ScanState engine) {
        long size = 0;
        // A missing path gives 0, and a plain file gives its own length.
        if (path.exists()) {
            if (path.isDirectory()) {
                List<File> dirs = new ArrayList<>();
                List<File> deferredDirs;
                dirs.add(path);
                while (!dirs.isEmpty()) {
                    deferredDirs = dirs;
                    dirs = new ArrayList<>();
                    File[] walkList = deferredDirs.toArray(new File[deferredDirs.size()]);
                    for (File dir : walkList) {
                        if (engine.cancelled) {
                            // Cancellation discards the partial total and returns 0.
                            return 0;
                        }
                        engine.onProgress(dir.getAbsolutePath(), 0);
                        File[] files = dir.listFiles();
                        if (files == null)
                            continue;
                        for (File file : files) {
                            if (file.isDirectory()) {
                                dirs.add(file);
                            } else {
                                long length = file.length();
                                size += length;
                                // The .apk match ignores case; each such file is counted in size
                                // and also added to apks.
                                if (file.getName().toLowerCase().endsWith(".apk")) {
                                    apks.add(new ApkCache(file.getName(), file.getAbsolutePath(), length));
                                }
                            }
                        }
                    }
                }
            } else{
                size = path.length();
            }
        }
        return size;
    }

    /**
     * Walks subdirectories down to the given depth, adding a node for each one to
     * orderedStates and counting the subdirectories of every node.
     *
     * @param path directory path
     * @param sd   depth of search
     */
    private static DirNode buildTree(File path, int sd, List<DirNode> orderedStates, ScanEngine.ScanState engine) {
        if (engine.cancelled) {
            return null;
        } else {
            DirNode dirState = new DirNode(path.getAbsolutePath());
            File[] files = path.listFiles();
            int nsd = sd - 1;
            // sd 0 stops expansion here. Because sd only decreases, a negative sd never reaches 0
            // and sets no depth limit outside Android/data paths.
            if (sd != 0 && path.isDirectory() && files != null && files.length != 0) {
                for (File file : files) {
                    if (engine.cancelled) {
                        return null;
                    }
                    engine.onProgress(file.getAbsolutePath(), 0);
                    if (file.isDirectory()) {
                        String abs = file.getAbsolutePath();
                        // Folders whose path contains either fixed segment are left out of the
                        // tree, together with their contents.
                        if (abs.contains("tencent/MicroMsg") || abs.contains("Tencent/MicroMsg")) {
                            continue;
                        }
                        DirNode newState;
                        if (abs.contains("Android/data/")) {
                            Pattern cachePattern = Pattern.compile(".*/Android/data/[^/]*/cache$");
                            if (cachePattern.matcher(abs).matches()) {
                                //don't scan more inside the cache folder
                                newState = new DirNode(abs);
                                newState.setFlag(true);
                            } else {
                                // When the remaining depth is not negative, a package folder gets
                                // -2 and lists its subfolders; those get -1 and list theirs; the
                                // next level gets 0 and becomes a leaf. So in
                                // Android/data/pkg/files/a, the node a is the deepest one.
                                newState = buildTree(file, nsd < 0 ? nsd + 2 : -2, orderedStates, engine);
                            }
                        } else {
                            newState = buildTree(file, nsd, orderedStates, engine);
                        }
                        if (newState == null) {
                            // A null child means cancellation, which is passed up to
                            // scanCacheDirs.
                            return null;
                        }
                        // Child counts roll up into the parent, and increment is then called once
                        // for each kept subfolder.
                        if (newState.getCount() != 0)
                            dirState.setCount(dirState.getCount() + newState.getCount());

                        dirState.increment();
                        // A child is inserted at index 0 after its own recursion, so it lands
                        // directly ahead of its descendants. For example, A with A1 and A2, then B
                        // with B1, yields B, B1, A, A2, A1. CacheScanner relies on this order to
                        // skip a matched subtree.
                        orderedStates.add(0, newState);
                    }
                }
            }
            return dirState;
        }
    }

    /**
     * Recursively scans path for apk files. THREAD SAFE.
     *
     * @param path directory path
     * @return list of apk files with metadata
     */
    public synchronized static List<ApkCache> findApkFiles(File path, ScanEngine.ScanState engine) {
        List<ApkCache> apks = new ArrayList<>();
        List<File> dirs = new ArrayList<>();
        List<File> deferredDirs;
        dirs.add(path);
        while (!dirs.isEmpty()) {
            deferredDirs = dirs;
            dirs = new ArrayList<>();
            File[] walkList = deferredDirs.toArray(new File[deferredDirs.size()]);
            for (File dir : walkList) {
                if (engine.cancelled) {
                    return null;
                }
                engine.onProgress(dir.getAbsolutePath(), 0);
                File[] files = dir.listFiles();
                if (files == null)
                    continue;
                for (File file : files) {
                    // The test compares path plus a separator to externalDir. When the walk starts
                    // at the external directory itself, its subfolders are not entered and only
                    // top-level entries are checked; any other start path is walked fully.
                    if (!(path.getAbsolutePath() + File.separator)
                            .equals(ScanController.getInstance().externalDir) && file.isDirectory()) {
                        dirs.add(file);
                    } else {
                        // Unlike computeSize, this name match is case-sensitive.
                        if (file.getName().endsWith(".apk")) {
                            ApkCache app = new ApkCache(file.getName(), file.getAbsolutePath(), file.length());
                            apks.add(app);
                        }
                    }
                }
            }
        }
        return apks;
    }

    /**
     * Builds the directory nodes below rootPath, named relative to the external storage
     * directory; returns null when the scan was cancelled.
     */
    public static List<DirNode> scanCacheDirs(String rootPath, int depth, ScanEngine.ScanState engine) {
        List<DirNode> orderedStates = new ArrayList<>();
        File root = new File(rootPath);
        // buildTree fills the list while the argument is evaluated, so the root is inserted
        // afterwards, ahead of all its descendants.
        orderedStates.add(0, buildTree(root, depth, orderedStates, engine));
        if (engine.cancelled) {
            return null;
        }
        //drop the root node
        orderedStates.remove(0);
        // Names are cut by the length of externalDir, so rootPath must lie under it: with
        // externalDir "/ext/", "/ext/Android/data" becomes "Android/data".
        int start = ScanController.getInstance().externalDir.length();
        for (DirNode state : orderedStates) {
            state.setName(state.getName().substring(start));
        }
        //add dummy root
        orderedStates.add(0, new DirNode(""));

        return orderedStates;
    }

    public static void init() {
        reset();
    }

    /**
     * Deletes files and empty folders during a level-by-level walk. Non-empty folders are
     * collected and deleted after the walk in reverse discovery order, with path last. Folders that
     * cannot be listed are left in place. Delete results are ignored.
     */
    public static void deleteRecursively(File path) {
        if (path.exists()) {
            List<File> remaining;
            List<File> dirs;
            List<File> deferredDirs;
            if (!path.isDirectory()) {
                path.delete();
                return;
            } else {
                remaining = new ArrayList<>();
                dirs = new ArrayList<>();
                remaining.add(path);
                while (!remaining.isEmpty()) {
                    deferredDirs = remaining;
                    remaining = new ArrayList<>();
                    File[] noAlsPlease = (File[]) deferredDirs.toArray(new File[deferredDirs.size()]);

                    for (File dir : noAlsPlease) {
                        File[] files = dir.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                if (file.isDirectory()) {
                                    // A subfolder that cannot be listed is skipped, which also
                                    // keeps its parent non-empty when the parent's turn to be
                                    // deleted comes.
                                    if (file.listFiles() == null) {
                                        continue;
                                    }
                                    if (file.listFiles().length == 0)
                                        file.delete();
                                    else {
                                        remaining.add(file);
                                        dirs.add(file);
                                    }
                                } else {
                                    file.delete();
                                }
                            }
                        }
                    }
                }
                // Deepest first, so each folder is already empty when its turn comes.
                Collections.reverse(dirs);
                for (File dir : dirs) {
                    dir.delete();
                }
                path.delete();
            }
        }
    }

    public static void reset() {
    }
}
