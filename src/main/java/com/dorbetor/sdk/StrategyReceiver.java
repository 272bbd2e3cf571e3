/*
 * Handles the Play Store install-referrer broadcast, logging the referrer and, while no utm source
 * is stored yet, saving the referrer and the utm_source value cut from it into preferences;
 * PrefsUtils.clear is then called on the same context. Because a stored utm source blocks later
 * saves, the first referrer that yields one wins. isExsistAppsflyerReceiver separately checks
 * whether the app's manifest declares either AppsFlyer install receiver.
 */
package com.dorbetor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dorbetor.core.util.Logger;
import com.dorbetor.core.util.PrefsUtils;

public class StrategyReceiver extends BroadcastReceiver {
    private static final String TAG = StrategyReceiver.class.getName();

    private void clearStrategyData(Context context) {
        Logger.info(TAG, "clear strategy data");
        PrefsUtils.clear(context);
    }

    /**
     * Example: for "utm_source%3Dgoogle%26utm_medium%3Dcpc" the encoded key is found at 0, start
     * becomes 13, the remainder "google%26utm_medium%3Dcpc" has "%26" at 6, and "google" is
     * stored.
     */
    private void extractUtmSource(Context context, String referrer, String utmKey, String encodeKey) {
        String value = null;
        // Prefer the URL-encoded key, fall back to the plain one
        int start = referrer.indexOf(encodeKey);
        if (start < 0) {
            start = referrer.indexOf(utmKey);
            if (start > -1) {
                start += utmKey.length();
            }
        } else {
            start = start + encodeKey.length();
        }

        // Not found leaves start at -1; a key found at index 0 still gives start equal to the key
        // length, so it passes.
        if (start > 0) {
            value = referrer.substring(start);
            start = value.indexOf("%26");
            if (start < 0) {
                start = value.indexOf("&");
            }

            // The value is stored only when a "%26" or "&" follows at least one character, so a
            // utm_source that ends the referrer, or an empty one, is not written.
            if (start >= 1) {
                value = value.substring(0, start);
                PrefsUtils.put(context, "sp_key_install_utm_source", value);
            }
        }
    }

    /**
     * Any exception, including a null receivers array when the app declares none, is caught and
     * yields false.
     */
    public boolean isExsistAppsflyerReceiver(Context context) {
        boolean res = false;

        try {
            PackageManager pm = null;
            PackageInfo packinfo = null;
            synchronized (context) {
                pm = context.getPackageManager();
                packinfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            }

            ActivityInfo[] activities = packinfo.receivers;

            for (ActivityInfo info : activities) {
                String name = info.name;
                if ("com.appsflyer.MultipleInstallBroadcastReceiver".equals(name)) {
                    res = true;
                    break;
                }
                if ("com.appsflyer.SingleInstallBroadcastReceiver".equals(name)) {
                    res = true;
                    break;
                }
            }
        } catch (Exception ex) {
            if (Logger.isDebug() && Logger.isDebug()) {
                ex.printStackTrace();
            }
        }

        return res;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.android.vending.INSTALL_REFERRER".equals(action)) {
            return;
        }

        String referrer = intent.getStringExtra("referrer");

        // The referrer is saved before PrefsUtils.clear runs.
        saveReferrer(context, referrer);
        clearStrategyData(context);
    }

    private void saveReferrer(Context context, String referrer) {
        Logger.debug(TAG, "receive referrer:" + referrer);
        if (TextUtils.isEmpty(referrer)) {
            return;
        }
        // Once a utm source is stored, neither the referrer nor a new utm source is written.
        String utmSource = PrefsUtils.getPrefs(context).getString("sp_key_install_utm_source", "");
        if (!TextUtils.isEmpty(utmSource)) {
            Logger.info(TAG, "utm no empty:" + utmSource);
            return;
        }
        PrefsUtils.put(context, "sp_key_install_referrer", referrer);
        extractUtmSource(context, referrer, "utm_source=", "utm_source%3D");
    }
}
