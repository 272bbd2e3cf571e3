/*
 * Builds lists of running apps and a CPU-usage ranking, and kills background processes. One
 * instance, created by init and returned by getInstance, holds the application context, the system
 * managers, a ProcessFilter loaded off the main thread, and two cached rankings. getRunningApps
 * chooses by SDK level between the /proc-based listing and the running-services listing; both
 * group entries by package, skip the apps the filter rejects and collect their pids.
 * getRankedUsage reads per-process stats through ProcessStatReader, turns the scores into
 * percentages and caches the result for each system-app setting. killAllApps lists apps in the
 * background and posts the names it killed on the EventBus.
 */
package com.valdevo.battery.core.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.valdevo.battery.core.event.NameListEvent;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.process.proc.ProcessStatReader;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 进程相关管理类
 */
public class ProcessManager {
    public Context context;
    private PackageManager packageManager;
    private static ProcessManager instance = null;
    private ActivityManager activityManager;
    /**
     * Holds the ranking built while system apps are hidden; the next field holds the ranking that
     * includes them, so toggling the preference never returns a list built under the other
     * setting.
     */
    private List<RunningAppInfo> cachedRunningApps;
    private List<RunningAppInfo> cachedRunningAppsWithSystem;
    /**
     * Wall-clock milliseconds of the last ranking, shared by both caches, so a refresh under one
     * setting also restarts the hour for the other.
     */
    private long lastRefreshTime = 0;
    private ProcessFilter processFilter;


    /**
     * Returns null until init has run.
     */
    public static ProcessManager getInstance() {
        return instance;
    }

    /**
     * Later calls are ignored, so the first context wins, and only its application context is
     * kept.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new ProcessManager(context);
        }
    }

    private ProcessManager(Context context) {
        this.context = context.getApplicationContext();

        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = this.context.getPackageManager();
        initProcessFilter();
        cachedRunningApps = new ArrayList<RunningAppInfo>();
        cachedRunningAppsWithSystem = new ArrayList<RunningAppInfo>();
    }

    /**
     * processFilter is made at once, so the lists never meet a null filter, and loaded on an
     * AsyncLoader.EXECUTOR thread (or on its first use, if that comes sooner).
     */
    private void initProcessFilter() {
        processFilter = new ProcessFilter(context);
        new AsyncLoader<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                processFilter.load();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

            }
        }.executeOnExecutor(AsyncLoader.EXECUTOR);
    }

    /**
     * 获取正在运行的应用列表，Android 7.0 以下按照进程方式获取，以上按照服务方式获取.
     */
    public List<RunningAppInfo> getRunningApps(boolean sorted) {
        // SDK levels above M (API 23) use running services; 23 and below read processes. The
        // argument is passed through as the excludeSystem flag of either method.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return getServiceApps(sorted);
        } else {
            return getProcessApps(sorted);
        }
    }

    /**
     * 加入缓存机制,获取各个进程的占用比例.
     *
     * @param refresh 强制刷新
     * @param packageName 不计入排行的包名
     */
    public List<RunningAppInfo> getRankedUsage(boolean refresh, boolean emulate, String packageName) {
        long time = System.currentTimeMillis();
        boolean showSystemApps = SharedPrefs.getInstance().getBoolean("rank_show_system", false);
        // The cache window is 1000*60*60 = 3,600,000 ms, one hour. A cached list is served only
        // when refresh is false, the hour has not passed and the list for the current preference
        // is non-empty, so an empty ranking is always recomputed.
        if (!refresh && (time - lastRefreshTime < 1000 * 60 * 60)) {
            if (showSystemApps && cachedRunningAppsWithSystem.size() > 0) {
                return cachedRunningAppsWithSystem;
            } else if (!showSystemApps && cachedRunningApps.size() > 0) {
                return cachedRunningApps;
            }
        }

        List<RunningAppInfo> result = new ArrayList<RunningAppInfo>();
        try {
            List<PackageInfo> packages = PackageUtils.loadInstalledPackages(context);
            Map<String, PackageInfo> packageSet = new HashMap<String, PackageInfo>(packages.size());
            for (PackageInfo info : packages) {
                packageSet.put(info.packageName, info);
            }

            // Only process names that exactly equal an installed package name produce a record;
            // processes under any other name are left out of the ranking.
            Map<String, List<Integer>> procs = ProcessStatReader.readProcessMap(context);
            for (String processName : procs.keySet()) {
                RunningAppInfo processInfo = new RunningAppInfo();
                PackageInfo packageInfo = packageSet.get(processName);
                if (packageInfo != null) {
                    ApplicationInfo appinfo = packageInfo.applicationInfo;
                    processInfo.label = packageManager.getApplicationLabel(appinfo).toString();
                    processInfo.isSystem = PackageUtils.isSystemApp(appinfo);
                    processInfo.applicationInfo = appinfo;
                    processInfo.packageName = processName;
                    processInfo.pids.addAll(procs.get(processName));
                    result.add(processInfo);
                }
            }
        } catch (OutOfMemoryError oe) {
            // On OutOfMemoryError the records built so far are kept, and ranking continues with
            // them after the GC request.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 计算CPU时间
        int totalScore = 0;
        // Each pid's stat is read at most once across all apps, so a pid listed under two packages
        // counts only toward the first.
        Set<Integer> pids = new HashSet<Integer>();
        for (RunningAppInfo processInfo : result) {
            // The "android" package is skipped here, so its score stays at its initial 0 and the
            // later score check drops it.
            if (TextUtils.equals(processInfo.packageName, "android")) continue;
            // Score and times are zeroed before each pid's stat is handed to
            // ProcessStatReader.readStat along with this record.
            processInfo.score = 0;
            processInfo.userTime = processInfo.systemTime = 0;
            for (Integer pid : processInfo.pids) {
                if (!pids.contains(pid)) {
                    pids.add(pid);
                    ProcessStatReader.readStat("/proc/" + pid + "/", processInfo, emulate);
                }
            }
            totalScore += processInfo.score;
        }
        List<RunningAppInfo> rankInfos = new ArrayList<RunningAppInfo>();
        // When the total is zero nothing is ranked, and the empty list that gets cached is
        // recomputed on the next call.
        if (totalScore > 0) {
            for (RunningAppInfo processInfo : result) {
                if (processInfo.isSystem && !showSystemApps) {
                    continue;
                }

                if (processInfo.score == 0) continue;

                if (TextUtils.equals(processInfo.packageName, packageName)) continue;

                // totalScore includes hidden system apps and the excluded package, so each
                // percentage is a share of all counted activity. For example, scores of 30, 10 and
                // 60 give a total of 100 and 30%, 10% and 60%; an app at 0.1% or less is dropped.
                processInfo.percent = (float) processInfo.score / totalScore * 100f;
                if (processInfo.percent > 0.1) {
                    rankInfos.add(processInfo);
                }


            }
        }

        Collections.sort(rankInfos, new Comparator<RunningAppInfo>() {
            @Override
            public int compare(RunningAppInfo lhs, RunningAppInfo rhs) {
                // Sorts by raw score in descending order, highest first.
                return rhs.score - lhs.score;
            }
        });
        // The time is stamped after computing, and the list is stored only in the cache that
        // matches the current preference.
        lastRefreshTime = System.currentTimeMillis();
        if (showSystemApps) {
            cachedRunningAppsWithSystem = rankInfos;
        } else {
            cachedRunningApps = rankInfos;
        }
        return rankInfos;
    }

    public void killApp(String packageName) {
        // Only background processes of the package are killed through ActivityManager.
        activityManager.killBackgroundProcesses(packageName);
    }

    /**
     * 获取运行应用程序（以进程方式）.
     *
     * @param excludeSystem 是否排除系统进程
     */
    public List<RunningAppInfo> getProcessApps(boolean excludeSystem) {
        final PackageManager pkManager = context.getPackageManager();
        // Maps each package name to its record, so later processes of the same package add their
        // memory and pid to the first record instead of creating a new one. Skipped packages are
        // never stored, so each of their processes is looked up and skipped again.
        final Map<String, RunningAppInfo> processes = new HashMap<String, RunningAppInfo>();
        final List<RunningAppInfo> result = new ArrayList<RunningAppInfo>();

        List<AndroidAppProcess> runningProcesses = AndroidProcesses.getRunningAppProcesses();
        final int length = runningProcesses.size();
        for (int i = 0; i < length; i++) {
            AndroidAppProcess androidAppProcess = runningProcesses.get(i);
            String packageName = androidAppProcess.getPackageName();
            RunningAppInfo appInfo = processes.get(packageName);
            if (appInfo != null) {
                long memUsage = getProcessMemory(androidAppProcess);
                appInfo.memoryUsage += memUsage;
                appInfo.pids.add(androidAppProcess.pid);
            } else {
                ApplicationInfo appinfo = null;

                try {
                    // A name that is not an installed package prints a trace and leaves appinfo
                    // null, which drops that process.
                    appinfo = this.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (appinfo != null) {

                    boolean isSystem = PackageUtils.isSystemApp(appinfo);
                    if (isSystem && excludeSystem) {
                        continue;
                    } else if (this.processFilter.shouldSkip(packageName, isSystem)) {
                        continue;
                    }
                    RunningAppInfo info = new RunningAppInfo();
                    info.label = this.packageManager.getApplicationLabel(appinfo).toString();
                    info.pids.add(androidAppProcess.pid);
                    info.packageName = appinfo.packageName;
                    info.isSystem = isSystem;
                    info.applicationInfo = appinfo;
                    // isLaunchable is true when the package has a launcher intent.
                    info.isLaunchable = pkManager.getLaunchIntentForPackage(appinfo.packageName) != null;
                    // memoryUsage starts at the first process's resident set size and grows with
                    // each further process of the package.
                    info.memoryUsage = getProcessMemory(androidAppProcess);
                    result.add(info);
                    processes.put(packageName, info);
                }
            }
        }

        return result;
    }

    public List<RunningAppInfo> getServiceApps(boolean excludeSystem) {
        final PackageManager pkManager = context.getPackageManager();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final Map<String, RunningAppInfo> processes = new HashMap<String, RunningAppInfo>();
        final List<RunningAppInfo> result = new ArrayList<RunningAppInfo>();
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo serviceInfo : services) {
            // A service process name such as "com.example:remote" is cut at the colon to
            // "com.example", so services in an app's secondary processes map to its package.
            String processName = serviceInfo.process.split(":")[0];
            Log.d("ProcessManager","Running Service:"+processName);
            RunningAppInfo info = processes.get(processName);
            if (info != null) {
                // Each further service of the package appends its pid, so a pid repeats when
                // several services share one process.
                info.pids.add(serviceInfo.pid);
            } else {
                ApplicationInfo appinfo = null;

                try {
                    appinfo = this.packageManager.getApplicationInfo(processName, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (appinfo != null) {
                    boolean isSystem = PackageUtils.isSystemApp(appinfo);
                    if (isSystem && excludeSystem) {
                        continue;
                    } else if (this.processFilter.shouldSkip(processName, isSystem)) {
                        continue;
                    }
                    info = new RunningAppInfo();
                    info.label = this.packageManager.getApplicationLabel(appinfo).toString();
                    info.pids.add(serviceInfo.pid);
                    // startTime comes from the first service seen for the package; later services
                    // don't change it.
                    info.startTime = serviceInfo.activeSince;
                    info.packageName = appinfo.packageName;
                    info.isSystem = isSystem;
                    info.applicationInfo = appinfo;
                    info.isLaunchable = pkManager.getLaunchIntentForPackage(appinfo.packageName) != null;
                    result.add(info);
                    processes.put(processName, info);
                }
            }
        }

        return result;
    }

    public void killAllApps(final boolean isTop) {
        // Runs on a background thread through execute(). The outcome reaches callers only through
        // the NameListEvent, because onPostExecute is empty.
        new AsyncLoader<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Passing true excludes system apps from the list.
                List<RunningAppInfo> infoList = getRunningApps(true);
                final List<String> killedPackages = new ArrayList<String>();
                // When isTop is set, apps in WhiteListManager's keep list are also spared.
                // WhiteListManager.init must already have run, or getInstance returns null here.
                if (isTop) {
                    for (RunningAppInfo info : infoList) {
                        // 跳过系统应用
                        if (info.isSystem) continue;
                        if (WhiteListManager.getInstance().isKeepApp(info.packageName)) continue;

                        activityManager.killBackgroundProcesses(info.packageName);
                        Log.d("ProcessManager", "Kill :" + info.packageName);
                        killedPackages.add(info.packageName);
                    }
                } else {
                    for (RunningAppInfo info : infoList) {
                        activityManager.killBackgroundProcesses(info.packageName);
                        Log.d("ProcessManager", "Kill :" + info.packageName);
                        killedPackages.add(info.packageName);
                    }
                }
                // The event is posted from the background thread even when nothing was killed,
                // carrying an empty list in that case.
                EventBus.getDefault().post(new NameListEvent(killedPackages));
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

            }
        }.execute();

    }

    /**
     * Reads the resident set size through the process's statm. Any failure gives 0, so a process
     * that has vanished adds nothing.
     */
    private long getProcessMemory(AndroidAppProcess process) {
        long memUsage = 0L;
        try {
            memUsage = process.statm().getResidentSetSize();
        } catch (Exception el) {
        }
        return memUsage;
    }
}
