/*
 * Describes an APK file found on storage as type code 1. At construction it reads the archive
 * through PackageManager to fill in the package name, both version names, the label and whether
 * the package is installed. Construction needs ProcessManager's singleton to already hold a
 * context.
 */
package com.valdevo.battery.core.cache.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valdevo.battery.core.process.ProcessManager;

/**
 * apk文件结构类<br>
 * <p>
 */
public class ApkCache extends PathItem {

    private boolean installed;

    private boolean useless;

    private String packageName;

    private String installedVersion;

    private String versionName;

    private String apkName;

    private String appName;

    public ApkCache(String apkName, String path, long size) {
        this.apkName = apkName;
        this.path = path;
        this.size = size;
        type = 1;
        // The package fields are filled here, so they are set, or left null, by the time the
        // constructor returns.
        resolveInfo();
    }

    private void resolveInfo() {
        PackageManager pm = ProcessManager.getInstance().context
                .getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        // A null result means the file could not be parsed as a package, so the item is marked
        // useless and its display name falls back to apkName.
        if (info == null) {
            useless = true;
            appName = apkName;
            return;
        }
        // Pointing both source dirs at the archive lets loadLabel below read the label from the
        // uninstalled APK's own resources.
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        useless = false;
        packageName = info.packageName;
        versionName = info.versionName;
        appName = info.applicationInfo.loadLabel(pm).toString();

        try {
            // getPackageInfo throws when no package with this name is installed, and that
            // exception is what leaves installed false.
            installedVersion = pm.getPackageInfo(packageName, 0).versionName;
            installed = true;
        } catch (Exception e) {
            installed = false;
        }

    }

    public boolean isInstalled() {
        return installed;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("path : ").append(path).append("||");
        sb.append("sizeString : ").append(size).append("||");
        sb.append("type : ").append("APK").append("||");
        sb.append("apkName : ").append(apkName).append("||");
        sb.append("pkgName : ").append(packageName).append("||");
        sb.append("isInstall : ").append(installed).append("||");
        sb.append("nowVer : ").append(versionName).append("||");
        sb.append("installVer : ").append(installedVersion).append("||");
        sb.append("isUseless : ").append(useless).append("||");
        sb.append("appName :").append(appName);
        return sb.toString();
    }

}
