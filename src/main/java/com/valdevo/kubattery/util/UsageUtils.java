/*
 * Helpers around the usage-stats permission. hasUsageAccess asks AppOpsManager whether access is
 * granted, and openUsageAccessSettings sends the user to the screen that grants it. isHomeScreen
 * finds the foreground package from usage events on API 22 and later, or from running tasks before
 * that. It then matches that package against every installed home app.
 */
package com.valdevo.kubattery.util;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.util.List;

/**
 * Usage access helper
 */
public class UsageUtils {

    /**
     * Whether this app may read usage stats; always true before Lollipop.
     */
    public static boolean hasUsageAccess(Context context) {
        // Before API 21 there is no usage-access op to check, so the answer is always true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        // Any mode other than MODE_ALLOWED, such as MODE_DEFAULT or MODE_IGNORED, counts as not
        // granted.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Opens the system screen where the user grants usage access.
     */
    public static void openUsageAccessSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // The context may not be an activity, so the settings screen is started in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If nothing can open this settings action, the exception is swallowed and no screen
        // opens.
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Whether the app in the foreground is a home screen (launcher).
     */
    public static boolean isHomeScreen(Context context) {
        String top = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            // Only the last minute of events is read; if nothing moved to the foreground in that
            // window, top stays null and the result is false.
            UsageEvents events = usm.queryEvents(now - 60 * 1000, now);
            UsageEvents.Event event = new UsageEvents.Event();
            // Events arrive in time order, so the last MOVE_TO_FOREGROUND wins: a launcher and
            // then an app leaves the app as top.
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    top = event.getPackageName();
                }
            }
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Before API 22 the top activity of the first running task is taken as the foreground
            // app.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                top = tasks.get(0).topActivity.getPackageName();
            }
        }
        if (top == null) {
            return false;
        }
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Every installed app that can act as a home screen counts, not only the default one, so
        // any launcher in front returns true.
        List<ResolveInfo> homes = context.getPackageManager().queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : homes) {
            if (top.equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }
}
