/*
 * Turns a BusinessConfig into stored preferences, a strategy SDK configuration and a started
 * BusinessService, and then lets the app read and flip each scene's switch. init has to come
 * first, because it sets the context that every preference and broadcast call uses; until then
 * context is null. Each switch flip goes through setSwitch, which writes the preference and then
 * announces the change on BroadcastHub with an action for that scene. customLockIcon1/2/3 need no
 * context and only hand a SpeedData to LockManager.
 */
package com.business.scene.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.business.scene.BusinessBuild;
import com.business.scene.BusinessService;
import com.business.scene.LockIconOnClickListener;
import com.business.scene.LockListener;
import com.business.scene.bean.BusinessConfig;
import com.business.scene.bean.SpeedData;
import com.business.scene.event.broadcast.BroadcastHub;
import com.business.scene.scenes.lock.LockManager;
import com.business.scene.utils.DebugFlags;
import com.business.scene.utils.SpHelper;
import com.dorbetor.sdk.StrategyCfg;
import com.dorbetor.sdk.StrategySdk;

/**
 * Behind BusinessLib: stores the configuration where the scenes read it, starts BusinessService and
 * tells it when a scene switch changes.
 */
public class SceneManager {
    /**
     * getVersionCode and getVersionName report these fixed values; they are unrelated to the host
     * app's own version.
     */
    private static final int VERSION_CODE = 1;
    private static final String VERSION_NAME = "1.0.0";
    private Context context;
    /**
     * It is only stored and handed back; nothing in this class calls it.
     */
    private LockListener lockListener;

    public boolean init(Application application, String pid, BusinessBuild businessBuild) {
        context = application;
        // A null build falls back to one made from an empty Builder, so the config read below is
        // never taken from a null build.
        BusinessConfig config = (businessBuild != null ? businessBuild : new BusinessBuild.Builder().create())
                .getBusinessConfig();
        // A switch the user has set is kept; the configuration gives only the first value.
        putIfAbsent("sp_key_switch_charge_lock", config.isChargeLockSceneSwitch());
        putIfAbsent("sp_key_switch_screen_lock", config.isScreenLockSceneSwitch());
        putIfAbsent("sp_key_switch_unlock", config.isUnlockFullscreenSceneSwitch());
        putIfAbsent("sp_key_switch_notification", config.isNotificationSceneSwitch());
        putIfAbsent("sp_key_switch_wifi", config.isWifiSceneSwitch());
        putIfAbsent("sp_key_switch_app_switch", config.isAppSwitchSceneSwitch());
        putIfAbsent("sp_key_switch_app_exit", config.isAppExitSceneSwitch());
        // Unlike the switches, fun ids and placement ids are overwritten on every init, so the
        // latest configuration always replaces what an earlier run stored.
        SpHelper.put(context, "sp_key_fun_id_app_exit", config.getAppExitFunId());
        SpHelper.put(context, "sp_key_fun_id_app_switch", config.getAppSwitchFunId());
        SpHelper.put(context, "sp_key_fun_id_wifi", config.getWifiFunId());
        SpHelper.put(context, "sp_key_fun_id_notification", config.getNotificationFunId());
        SpHelper.put(context, "sp_key_placement_id_charge_lock", config.getChargeLockPlacementId());
        SpHelper.put(context, "sp_key_placement_id_screen_lock", config.getScreenLockPlacementId());
        SpHelper.put(context, "sp_key_placement_id_wifi", config.getWifiPlacementId());
        SpHelper.put(context, "sp_key_placement_id_unlock", config.getUnlockFullscreenPlacementId());
        // The seven fun ids go in a fixed order, charge lock first and wifi last; pid is the only
        // value here that does not come from BusinessConfig.
        StrategySdk.getInstance(context).loadStrategyCfg(new StrategyCfg(pid, null)
                .setEntranceId(config.getStrategyEntranceId())
                .setFunIds(config.getChargeLockFunId(), config.getScreenLockFunId(), config.getNotificationFunId(),
                        config.getUnlockFullscreenFunId(), config.getAppExitFunId(), config.getAppSwitchFunId(),
                        config.getWifiFunId())
                .setOpenedStats(config.isStatisticSwitch()));
        // This runs on every init; starting a service that is already running delivers another
        // start command to it rather than creating a second instance.
        context.startService(new Intent(context, BusinessService.class));
        // init always returns true; nothing above reports a failure through the return value.
        return true;
    }

    /**
     * It writes only when the key has never been stored, so a false set by the user survives later
     * inits whose configuration passes true.
     */
    private void putIfAbsent(String key, boolean value) {
        if (!SpHelper.contains(context, key)) {
            SpHelper.put(context, key, value);
        }
    }

    /**
     * The preference is written before the intent is queued, so receivers, which run later on the
     * main thread, run after the new value is in place.
     */
    private void setSwitch(String key, boolean isOpen, String action) {
        SpHelper.put(context, key, isOpen);
        BroadcastHub.send(context, new Intent(action));
    }

    /**
     * An absent key reads as true, so a scene whose switch was never stored counts as on; the cast
     * expects a Boolean under the key.
     */
    private boolean getSwitch(String key) {
        return (boolean) SpHelper.get(context, key, true);
    }

    /**
     * Fills slot 0. iconId serves both the speed and the full stage, the outside ring the
     * continuous stage, and the inside ring the trickle stage.
     */
    public void customLockIcon1(int iconId, int iconOutsideRingId, int iconInsideRingId, int iconHeightWidth, String message, LockIconOnClickListener listener) {
        LockManager.setLockIcon(0, new SpeedData(iconId, iconOutsideRingId, iconInsideRingId, iconId, message, listener));
    }

    /**
     * Same mapping as customLockIcon1, for slot 1.
     */
    public void customLockIcon2(int iconId, int iconOutsideRingId, int iconInsideRingId, int iconHeightWidth, String message, LockIconOnClickListener listener) {
        LockManager.setLockIcon(1, new SpeedData(iconId, iconOutsideRingId, iconInsideRingId, iconId, message, listener));
    }

    /**
     * Same mapping, for slot 2; slots 0 to 2 cover the three icons.
     */
    public void customLockIcon3(int iconId, int iconOutsideRingId, int iconInsideRingId, int iconHeightWidth, String message, LockIconOnClickListener listener) {
        LockManager.setLockIcon(2, new SpeedData(iconId, iconOutsideRingId, iconInsideRingId, iconId, message, listener));
    }

    public boolean getAppExitStatus() {
        return getSwitch("sp_key_switch_app_exit");
    }

    public boolean getAppSwitchStatus() {
        return getSwitch("sp_key_switch_app_switch");
    }

    public boolean getChargeLockStatus() {
        return getSwitch("sp_key_switch_charge_lock");
    }

    public boolean getScreenLockStatus() {
        return getSwitch("sp_key_switch_screen_lock");
    }

    public boolean getUnlockFullscreenStatus() {
        return getSwitch("sp_key_switch_unlock");
    }

    public boolean getWifiStatus() {
        return getSwitch("sp_key_switch_wifi");
    }

    public LockListener getLockListener() {
        return lockListener;
    }

    public void setLockListener(LockListener lockListener) {
        this.lockListener = lockListener;
    }

    public int getVersionCode() {
        return VERSION_CODE;
    }

    public String getVersionName() {
        return VERSION_NAME;
    }

    /**
     * This sets a static flag, so it changes behaviour for every SceneManager in the process at
     * once.
     */
    public void setDebugMode(boolean debugMode) {
        DebugFlags.DEBUG = debugMode;
    }

    /**
     * Each setter sends its own action string, so a receiver registered with BroadcastHub only for
     * another scene's action is not told.
     */
    public void setAppExitSwitchSceneSwitch(boolean isOpen) {
        setSwitch("sp_key_switch_app_exit", isOpen, "com.business.scene.ACTION_UPDATE_APP_EXIT");
    }

    public void setAppSwitchSceneSwitch(boolean isOpen) {
        setSwitch("sp_key_switch_app_switch", isOpen, "com.business.scene.ACTION_UPDATE_APP_SWITCH");
    }

    public void setChargeLockSceneSwitch(boolean isOpen) {
        setSwitch("sp_key_switch_charge_lock", isOpen, "com.business.scene.ACTION_UPDATE_CHARGE_LOCK");
    }

    public void setNotificationSceneSwitch(boolean isOpen) {
        setSwitch("sp_key_switch_notification", isOpen, "com.business.scene.ACTION_UPDATE_NOTIFICATION");
    }

    public void setScreenLockSceneSwitch(boolean isOpen) {
        setSwitch("sp_key_switch_screen_lock", isOpen, "com.business.scene.ACTION_UPDATE_SCREEN_LOCK");
    }

    public void setUnlockFullscreenSceneSwitch(boolean isOpen) {
        setSwitch("sp_key_switch_unlock", isOpen, "com.business.scene.ACTION_UPDATE_UNLOCK_FULL");
    }

    public void setWifiSceneSwitch(boolean isOpen) {
        setSwitch("sp_key_switch_wifi", isOpen, "com.business.scene.ACTION_UPDATE_WIFI");
    }
}
