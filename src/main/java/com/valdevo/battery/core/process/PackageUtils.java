/*
 * Wraps PackageManager queries so that callers get fallback values instead of exceptions. An
 * installed-package query that fails gives an empty list, an app whose state can't be read counts
 * as stopped, a null ApplicationInfo is never a system app, and an unreadable channel keeps "C0".
 * ProcessManager uses the package list and the system-app test when it ranks and lists running
 * apps.
 */
package com.valdevo.battery.core.process;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 *应用包名相关，获取已安装应用列表，判断应用是否处于停止状态等
 */
public final class PackageUtils {


    /**
     * Flags 0 asks for no extra package details. Any Throwable from the query, or a null result,
     * yields a new empty ArrayList, so callers can iterate without a null check.
     */
    public static List<PackageInfo> loadInstalledPackages(Context context) {
        List<PackageInfo> installedPackages = null;
        PackageManager pm = context.getPackageManager();
        try {
            installedPackages = pm.getInstalledPackages(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (installedPackages == null) {
            return new ArrayList<PackageInfo>();
        }
        return installedPackages;
    }

    /**
     * 判断一个应用是否处于停止状态（查询失败时视为停止）
     */
    @TargetApi(12)
    public static boolean isAppStopped(Context context, String packageName) {
        boolean stopped = true;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // The method returns false only when the lookup succeeds and FLAG_STOPPED is clear.
            if ((info.flags & ApplicationInfo.FLAG_STOPPED) == 0)
                stopped = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stopped;
    }

    /**
     * Updated system apps also count, so a preinstalled app that has since been updated still
     * reports true.
     */
    public static boolean isSystemApp(ApplicationInfo info) {
        return info != null && (((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0));
    }

    /**
     * 得到渠道号，读取失败时返回默认值 C0
     */
    public static String getChannel(Context context) {
        String CHANNEL = "C0";
        try {
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            CHANNEL = applicationInfo.metaData.getString("CHANNEL");
        } catch (Exception e) {

        }
        return CHANNEL;
    }
}
