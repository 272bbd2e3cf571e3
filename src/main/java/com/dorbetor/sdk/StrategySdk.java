/*
 * Lazily created singleton bound to the application context; creating it runs SdkSetup.init and
 * records the first-install time and the app's version code in preferences only while they are
 * unset. It reads and writes the install utm source under the same key the receiver uses, and
 * loadStrategyCfg copies that value into a StrategyCfg before passing it to a new StrategyLoader
 * and calling load. Debug mode is a static flag that is also forwarded to Logger.
 */
package com.dorbetor.sdk;

import android.content.Context;

import com.dorbetor.core.setup.SdkSetup;
import com.dorbetor.core.util.AppUtils;
import com.dorbetor.core.util.Logger;
import com.dorbetor.core.util.PrefsUtils;
import com.dorbetor.sdk.loader.StrategyLoader;

public class StrategySdk {
    private static StrategySdk instance;
    private static boolean open_debug = false;
    private Context context;

    private StrategySdk(Context context) {
        this.context = context;
        initInstallInfo();
    }

    private void initInstallInfo() {
        SdkSetup.init();
        long time = PrefsUtils.getPrefs(this.context).getLong("sp_key_install_time", 0L);
        // The default 0 marks the time as unset, so the first launch's timestamp is kept on later
        // launches.
        if (time < 1L) {
            PrefsUtils.put(this.context, "sp_key_install_time", Long.valueOf(System.currentTimeMillis()));
        }

        int version = PrefsUtils.getPrefs(this.context).getInt("sp_key_app_previous_version", 0);
        // Stored only once, so later version codes never overwrite this value here.
        if (version < 1) {
            version = AppUtils.getVersionCode(this.context);
            Logger.debug("StrategySdk", "save current version:" + version);
            PrefsUtils.put(this.context, "sp_key_app_previous_version", Integer.valueOf(version));
        }
    }

    /**
     * The second check inside the lock stops two threads that both saw null from each constructing
     * an instance; after creation any context passed in is ignored.
     */
    public static StrategySdk getInstance(Context context) {
        if (context == null) {
            throw new RuntimeException("Context is null");
        }

        if (instance != null) {
            return instance;
        }

        synchronized (StrategySdk.class) {
            if (instance != null) {
                return instance;
            }
            instance = new StrategySdk(context.getApplicationContext());
        }
        return instance;
    }

    public static String getVersionName() {
        return "1.0.0";
    }

    public static boolean isOpenDebug() {
        return open_debug;
    }

    public static void setDebugMode(boolean debug) {
        open_debug = debug;
        Logger.setDebug(debug);
    }

    public String getUtmSource() {
        return PrefsUtils.getPrefs(this.context).getString("sp_key_install_utm_source", "");
    }

    public void loadStrategyCfg(StrategyCfg cfg) {
        // Overwrites any utm source already set on cfg with the stored one, or "" when none is
        // stored.
        StrategyLoader loader = new StrategyLoader(this.context, cfg.setUtmSource(PrefsUtils.getPrefs(this.context).getString("sp_key_install_utm_source", "")));
        loader.load();
    }

    /**
     * Shares the receiver's key, so a non-empty value here makes the receiver skip later
     * referrers.
     */
    public void setUtmSource(String utmSource) {
        PrefsUtils.put(this.context, "sp_key_install_utm_source", utmSource);
    }
}
