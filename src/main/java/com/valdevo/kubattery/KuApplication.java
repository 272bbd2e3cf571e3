/*
 * Runs once per process before any activity, service or receiver is created. It keeps itself and a
 * new FragmentRegistry in static fields, then initialises the app's singletons in a fixed order.
 * getInstance and getCore only read those fields, so they return null before onCreate has run.
 * SharedPrefs comes first because the managers after it depend on it. The ad manager and
 * BusinessLib are set up last, with four placement ids.
 */
package com.valdevo.kubattery;

import android.app.Application;

import com.cyvarix.publisher.AdManager;
import com.cyvarix.publisher.e.AdInfo;
import com.business.scene.BusinessBuild;
import com.business.scene.BusinessLib;
import com.registry.core.FragmentRegistry;
import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.battery.core.battery.BatteryPredictManager;
import com.valdevo.battery.core.cache.ScanController;
import com.valdevo.battery.core.cache.store.CacheManager;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.process.ProcessManager;
import com.valdevo.battery.core.process.WhiteListManager;
import com.valdevo.kubattery.function.mode.ModeManager;

/**
 * Starts the singletons that every screen and service reads.
 */
public class KuApplication extends Application {

    private static KuApplication instance;
    private static FragmentRegistry core;

    public static KuApplication getInstance() {
        return instance;
    }

    public static FragmentRegistry getCore() {
        return core;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls, so code run inside them can already use getInstance.
        instance = this;
        core = new FragmentRegistry();
        // BatteryMonitor's constructor reads both SharedPrefs and BatteryPredictManager.
        SharedPrefs.init(this, getPackageName());
        BatteryPredictManager.init(this);
        BatteryMonitor.init(this);
        ModeManager.init(this);
        ProcessManager.init(this);
        WhiteListManager.init(this);
        CacheManager.init(this, getPackageName());
        ScanController.getInstance().register();
        AdManager.getInstance().init(this, new AdInfo());
        // Each placement id names one ad surface: charge lock, screen lock, Wi-Fi and full-screen
        // unlock.
        BusinessLib.init(this, getPackageName(), new BusinessBuild.Builder()
                .setChargeLockPlacementId("batmobi_battery_locker")
                .setScreenLockPlacementId("batmobi_battery_screen_locker")
                .setWifiPlacementId("batmobi_battery_wifi")
                .setUnlockFullscreenPlacementId("batmobi_battery_unlock_fullscreen")
                .create());
    }
}
