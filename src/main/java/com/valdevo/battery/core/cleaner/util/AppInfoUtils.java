/*
 * Looks up an installed app's icon and display label by package name, through the context's
 * PackageManager.
 */
package com.valdevo.battery.core.cleaner.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppInfoUtils {

    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Drawable icon = null;
        try {
            ApplicationInfo pi = pm.getApplicationInfo(packageName, 0);
            icon = pi.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // null when the package is not found.
        return icon;
    }

    public static String getAppLabel(Context context, String packageName) {
        // The package name itself is returned when the lookup fails.
        String label = packageName;
        PackageManager pm = context.getPackageManager();

        try {
            ApplicationInfo pi = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            label = pm.getApplicationLabel(pi).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return label;
    }
}
