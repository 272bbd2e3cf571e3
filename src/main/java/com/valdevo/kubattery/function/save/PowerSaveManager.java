/*
 * Builds the list of running apps that can be woken by broadcasts, for the power-saving screens.
 * scan matches running apps against the receivers registered for each action group in
 * ReceiverActions and adds the running apps that matched none. It drops music apps while audio
 * plays, syncs the map through AutoStartDao, then sorts it and stores it with the whitelist.
 * buildResult then filters out whitelisted packages. The singleton keeps this state between calls,
 * and the whitelist edits act on the list a scan loaded, so they do nothing before the first scan.
 */
package com.valdevo.kubattery.function.save;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.text.TextUtils;

import com.valdevo.battery.core.database.AppEntry;
import com.valdevo.battery.core.database.AutoStartDao;
import com.valdevo.battery.core.process.ProcessManager;
import com.valdevo.battery.core.process.RunningAppInfo;
import com.valdevo.kubattery.function.save.whitelist.WhitelistManager;
import com.valdevo.kubattery.model.AutoStartScanEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class PowerSaveManager {
    /**
     * Number of distinct packages that declare a receiver for any listed action, running or not,
     * ignored or not; set near the end of each scan.
     */
    public int receiverAppCount = 0;
    public List<AppEntry> entries;
    public List<String> whitelist;
    /**
     * Packages hidden from scans; they take effect only within the ten-minute window counted from
     * the latest ignorePackage call.
     */
    private List<String> ignoredPackages = new ArrayList<String>();
    private long lastScanTime;

    private PowerSaveManager() {}

    private static PowerSaveManager instance;

    public static PowerSaveManager getInstance() {
        if (instance == null) {
            instance = new PowerSaveManager();
        }
        return instance;
    }

    private static final String[] musicKeywords = new String[]
            {
                    "music", "player", "playback", "play", "media", "song",
            };

    /**
     * Drops a package from the map when one of its running services has a short class name that,
     * lowercased, contains a keyword; a class ".PlaybackService" matches both "playback" and
     * "play". One specific package is dropped whenever it has any running service.
     */
    private void removeMusicApps(Context context, HashMap<String, AppEntry> saveAppList) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service rather than a capped number.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningService : services) {
            String pkgName = runningService.service.getPackageName();
            if (saveAppList.get(pkgName) != null) {
                if (TextUtils.equals("com.sds.android.ttpod", pkgName)) {
                    saveAppList.remove(pkgName);
                } else {
                    String clsName = runningService.service.getShortClassName();
                    clsName = clsName.toLowerCase(Locale.US);
                    for (String keywords : musicKeywords) {
                        if (clsName.contains(keywords)) {
                            saveAppList.remove(pkgName);
                        }

                    }
                }
            }
        }
    }

    public SaveResult scan(Context context) {
        entries = null;
        whitelist = null;
        receiverAppCount = 0;
        // Ignored packages only count if one was added within the last ten minutes.
        boolean ignoredValid;
        if (ignoredPackages.size() <= 0 || System.currentTimeMillis() - lastScanTime >= 600000L) {
            ignoredValid = false;
        } else {
            ignoredValid = true;
        }

        List<RunningAppInfo> appInfos = ProcessManager.getInstance().getRunningApps(true);
        // Running apps keyed by package name so receivers can be matched to them directly; a later
        // app with the same name replaces an earlier one.
        HashMap<String, RunningAppInfo> appInfoMaps = new HashMap<String, RunningAppInfo>();
        for (RunningAppInfo app : appInfos)
            appInfoMaps.put(app.packageName, app);

        HashMap<String, AppEntry> appMap = new HashMap<String, AppEntry>();
        PackageManager pm = context.getPackageManager();
        int type = 0;
        HashSet<String> appSet = new HashSet<String>();

        // type walks the action groups from 0 upward and also serves as the flag index recorded on
        // each entry; buildIntents returns null after the last group, which ends the loop.
        for (Intent[] actionIntents = ReceiverActions.buildIntents(type); actionIntents != null; actionIntents = ReceiverActions.buildIntents(type))
        {
            for (Intent intent : actionIntents)
            {
                List<ResolveInfo> receivers = null;
                // If the query throws for any reason, receivers stays null and this intent is
                // skipped. GET_DISABLED_COMPONENTS includes receivers that are currently disabled,
                // so they still count and get a flag.
                try {
                    receivers = pm.queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS);
                } catch (Exception exception) {
                }

                if (receivers != null)
                {
                    for (ResolveInfo receiver : receivers)
                    {
                        String packageName = receiver.activityInfo.packageName;
                        // Added before the ignore check, so ignored and non-running packages still
                        // count toward receiverAppCount.
                        appSet.add(packageName);
                        if (ignoredValid && ignoredPackages.contains(packageName)) {
                            continue;
                        }
                        RunningAppInfo appInfo = appInfoMaps.get(packageName);
                        if (appInfo != null)
                        {
                            // Marks the app so the second pass below does not add it again as a
                            // receiver-less entry.
                            appInfo.selected = true;
                            AppEntry appEntry = appMap.get(packageName);
                            if (appEntry == null)
                            {
                                appEntry = new AppEntry();
                                appEntry.packageName = packageName;
                                appEntry.appInfo = receiver.activityInfo.applicationInfo;
                                appEntry.label = appInfo.label;
                                appEntry.runningInfo = appInfo;

                                appMap.put(packageName, appEntry);
                            }
                            // The flag is true unless the component is explicitly disabled; the
                            // default state counts as enabled.
                            int newState = pm.getComponentEnabledSetting(new ComponentName(packageName, receiver.activityInfo.name));
                            appEntry.setFlagIfAbsent(type, newState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
                        }
                    }
                }
            }
            type++;
        }
        // Running apps that no listed receiver matched still get an entry, flagged with 10, the
        // same index as the last action group.
        for(RunningAppInfo appInfo : appInfos)
        {
            if(!appInfo.selected)
            {
                if(ignoredValid && ignoredPackages.contains(appInfo.packageName)){
                    continue;
                }
                AppEntry appEntry = new AppEntry();
                appEntry.packageName = appInfo.packageName;
                appEntry.appInfo = appInfo.applicationInfo;
                appEntry.label = appInfo.label;
                appEntry.runningInfo = appInfo;

                appMap.put(appInfo.packageName, appEntry);
                appEntry.setFlagIfAbsent(10, true);
            }
        }
        AudioManager localAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Music apps are filtered only while audio is playing; otherwise they stay in the map.
        if (localAudioManager.isMusicActive())
            removeMusicApps(context, appMap);
        // Synced before sorting and before the whitelist filter, so AutoStartDao sees every entry,
        // whitelisted or not.
        AutoStartDao.syncStarts(context, appMap);
        List<AppEntry> entries = new ArrayList<AppEntry>(appMap.values());
        Collections.sort(entries);
        this.entries = entries;
        this.whitelist = WhitelistManager.getInstance().queryWhitelist();
        this.receiverAppCount = appSet.size();
        SaveResult saveResult = buildResult();
        // Posted after the fields are set, so subscribers that read entries or whitelist see this
        // scan's data.
        EventBus.getDefault().post(new AutoStartScanEvent());
        return saveResult;
    }

    /**
     * Each call restarts the ten-minute window for the whole list, not just the new package; the
     * same package can be added twice.
     */
    public void ignorePackage(String pkgWillBeIgnored) {
        ignoredPackages.add(pkgWillBeIgnored);
        lastScanTime = System.currentTimeMillis();
    }

    public void unwhitelist(String[] packageNames) {
        // Only edits the whitelist loaded by the last scan; remove drops one occurrence for each
        // name.
        if (this.whitelist != null)
        {
            for (String packageName : packageNames) {
                this.whitelist.remove(packageName);
            }
            return;
        }
    }

    public List<String> getIgnoredPackages() {
        // Returns the live list, so changes made by the caller affect later scans.
        return ignoredPackages;
    }

    public void addToWhitelist(String[] packageNames) {
        // Like unwhitelist, this needs a prior scan; names already present are added again.
        if (this.whitelist != null)
        {
            this.whitelist.addAll(Arrays.asList(packageNames));
            return;

        }
    }

    public void clearIgnored(){
        // Zeroing the time also closes the ten-minute window, though an empty list already
        // disables it.
        ignoredPackages.clear();
        lastScanTime = 0;
    }

    /**
     * Needs entries and whitelist from a prior scan. It removes from a copy while looping over an
     * array snapshot, so the list is never changed under its own iterator; with whitelist [b] and
     * entries [a, b, c], the result holds [a, c].
     */
    public SaveResult buildResult() {
        List<AppEntry> appEntries = new ArrayList<AppEntry>();
        appEntries.addAll(entries);
        Object[] entries = appEntries.toArray(new AppEntry[appEntries.size()]);
        for (Object entry : entries) {
            if (this.whitelist.contains(((AppEntry)entry).packageName))
                appEntries.remove(entry);
        }
        SaveResult rt = new SaveResult();
        rt.entries = appEntries;
        rt.appCount = receiverAppCount;
        return rt;
    }

    /**
     * Result of one scan: the non-whitelisted entries and the receiver package count, which
     * AutoStartFragment divides by.
     */
    public static final class SaveResult {
        public List<AppEntry> entries;
        public int appCount;
    }

}
