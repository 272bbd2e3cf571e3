/*
 * Builds two package sets once per instance: skipped, with this app, every home app and the
 * default input method's package, and launchable, with every package that has a launcher activity.
 * shouldSkip loads them on first use and tests against them under the same lock, so one instance
 * can be shared between threads; the sets are never rebuilt, so a home app or keyboard changed
 * later is seen only by a new instance.
 */
package com.valdevo.battery.core.process;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Set;

/**
 * Packages that the running-app lists leave out: this app, the home screens and the current input
 * method, and system packages that have no launcher entry.
 */
public class ProcessFilter {
    private Context context;
    private Set<String> skipped = new HashSet<String>();
    private Set<String> launchable = new HashSet<String>();
    private boolean loaded;

    public ProcessFilter(Context context) {
        this.context = context;
    }

    /**
     * Reads the lists once; shouldSkip reads them itself if this has not run yet.
     */
    public synchronized void load() {
        if (loaded) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        skipped.add(context.getPackageName());
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : pm.queryIntentActivities(home, 0)) {
            skipped.add(info.activityInfo.packageName);
        }
        String inputMethod = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting holds a flattened component name; a missing or unparsable value adds
        // nothing.
        ComponentName component = inputMethod == null ? null : ComponentName.unflattenFromString(inputMethod);
        if (component != null) {
            skipped.add(component.getPackageName());
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            launchable.add(info.activityInfo.packageName);
        }
        // Set last, so a load that throws part way is retried on the next call.
        loaded = true;
    }

    public synchronized boolean shouldSkip(String packageName, boolean isSystem) {
        load();
        // A user app is skipped only if it is in skipped; a system package also when it has no
        // launcher activity, so a system app with an icon stays listed.
        return skipped.contains(packageName) || (isSystem && !launchable.contains(packageName));
    }
}
