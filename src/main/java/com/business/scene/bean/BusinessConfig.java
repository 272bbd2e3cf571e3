/*
 * Holds the settings the scene library starts with: for each scene a fun id, an on/off switch and
 * an ad placement id, plus strategy, statistics and third-party keys. It is a plain mutable bean
 * with no checks, so unset fields keep Java's defaults: 0 for ids, false for switches, and null
 * for strings and batAdConfig. SceneManager.init reads it once, copies parts of it into stored
 * preferences and hands the fun ids to the strategy SDK. Edits made after init therefore change
 * nothing that init already stored.
 */
package com.business.scene.bean;

import com.batmobi.BatAdConfig;

/**
 * The scene library's configuration, filled from BusinessBuild.
 */
public class BusinessConfig {
    /**
     * init passes all seven fun ids to StrategyCfg.setFunIds in the order charge lock, screen
     * lock, notification, unlock fullscreen, app exit, app switch, wifi; swapping two getters
     * there would swap their scenes.
     */
    private int chargeLockFunId;
    private int screenLockFunId;
    /**
     * The notification, app exit, app switch and wifi fun ids are also written to preferences on
     * every init, replacing the value stored before.
     */
    private int notificationFunId;
    private int unlockFullscreenFunId;
    private int appExitFunId;
    private int appSwitchFunId;
    private int wifiFunId;
    /**
     * The switches only seed the stored ones. init writes each switch only while its preference
     * key is still absent, so after the first run a value set through SceneManager wins over the
     * one here.
     */
    private boolean chargeLockSceneSwitch;
    private boolean screenLockSceneSwitch;
    private boolean notificationSceneSwitch;
    private boolean unlockFullscreenSceneSwitch;
    private boolean wifiSceneSwitch;
    private boolean appSwitchSceneSwitch;
    private boolean appExitSceneSwitch;
    /**
     * init passes this to StrategyCfg.setEntranceId; it is 0 unless set.
     */
    private int strategyEntranceId;
    /**
     * init passes this to StrategyCfg.setOpenedStats; it is false unless set.
     */
    private boolean statisticSwitch;
    /**
     * The charge lock, screen lock, wifi and unlock fullscreen placement ids are written to
     * preferences on every init, replacing what an earlier init stored.
     */
    private String chargeLockPlacementId;
    private String screenLockPlacementId;
    private String notificationPlacementId;
    private String unlockFullscreenPlacementId;
    private String wifiPlacementId;
    private String appSwitchPlacementId;
    private String appExitSwitchPlacementId;
    private String dspPlacementId;
    /**
     * The setter keeps the reference as given, without a copy, so later changes made to that
     * BatAdConfig object show through this field.
     */
    private BatAdConfig batAdConfig;
    private String optimizeFunId;
    private String optimizeProgram;
    private String appsFlyerKey;

    public int getChargeLockFunId() {
        return chargeLockFunId;
    }

    /**
     * Setters store the value with no range check, so a zero or negative id is kept exactly as
     * passed.
     */
    public void setChargeLockFunId(int chargeLockFunId) {
        this.chargeLockFunId = chargeLockFunId;
    }

    public int getScreenLockFunId() {
        return screenLockFunId;
    }

    public void setScreenLockFunId(int screenLockFunId) {
        this.screenLockFunId = screenLockFunId;
    }

    public int getNotificationFunId() {
        return notificationFunId;
    }

    public void setNotificationFunId(int notificationFunId) {
        this.notificationFunId = notificationFunId;
    }

    public int getUnlockFullscreenFunId() {
        return unlockFullscreenFunId;
    }

    public void setUnlockFullscreenFunId(int unlockFullscreenFunId) {
        this.unlockFullscreenFunId = unlockFullscreenFunId;
    }

    public int getAppExitFunId() {
        return appExitFunId;
    }

    public void setAppExitFunId(int appExitFunId) {
        this.appExitFunId = appExitFunId;
    }

    public int getAppSwitchFunId() {
        return appSwitchFunId;
    }

    public void setAppSwitchFunId(int appSwitchFunId) {
        this.appSwitchFunId = appSwitchFunId;
    }

    public int getWifiFunId() {
        return wifiFunId;
    }

    public void setWifiFunId(int wifiFunId) {
        this.wifiFunId = wifiFunId;
    }

    public boolean isChargeLockSceneSwitch() {
        return chargeLockSceneSwitch;
    }

    /**
     * Changing this after the first init does not reach the stored switch, not even through a
     * second init; SceneManager.setChargeLockSceneSwitch is the call that changes it at run time.
     */
    public void setChargeLockSceneSwitch(boolean chargeLockSceneSwitch) {
        this.chargeLockSceneSwitch = chargeLockSceneSwitch;
    }

    public boolean isScreenLockSceneSwitch() {
        return screenLockSceneSwitch;
    }

    public void setScreenLockSceneSwitch(boolean screenLockSceneSwitch) {
        this.screenLockSceneSwitch = screenLockSceneSwitch;
    }

    public boolean isNotificationSceneSwitch() {
        return notificationSceneSwitch;
    }

    public void setNotificationSceneSwitch(boolean notificationSceneSwitch) {
        this.notificationSceneSwitch = notificationSceneSwitch;
    }

    public boolean isUnlockFullscreenSceneSwitch() {
        return unlockFullscreenSceneSwitch;
    }

    public void setUnlockFullscreenSceneSwitch(boolean unlockFullscreenSceneSwitch) {
        this.unlockFullscreenSceneSwitch = unlockFullscreenSceneSwitch;
    }

    public boolean isWifiSceneSwitch() {
        return wifiSceneSwitch;
    }

    public void setWifiSceneSwitch(boolean wifiSceneSwitch) {
        this.wifiSceneSwitch = wifiSceneSwitch;
    }

    public boolean isAppSwitchSceneSwitch() {
        return appSwitchSceneSwitch;
    }

    public void setAppSwitchSceneSwitch(boolean appSwitchSceneSwitch) {
        this.appSwitchSceneSwitch = appSwitchSceneSwitch;
    }

    public boolean isAppExitSceneSwitch() {
        return appExitSceneSwitch;
    }

    public void setAppExitSceneSwitch(boolean appExitSceneSwitch) {
        this.appExitSceneSwitch = appExitSceneSwitch;
    }

    public int getStrategyEntranceId() {
        return strategyEntranceId;
    }

    public void setStrategyEntranceId(int strategyEntranceId) {
        this.strategyEntranceId = strategyEntranceId;
    }

    public boolean isStatisticSwitch() {
        return statisticSwitch;
    }

    public void setStatisticSwitch(boolean statisticSwitch) {
        this.statisticSwitch = statisticSwitch;
    }

    public String getChargeLockPlacementId() {
        return chargeLockPlacementId;
    }

    public void setChargeLockPlacementId(String chargeLockPlacementId) {
        this.chargeLockPlacementId = chargeLockPlacementId;
    }

    public String getScreenLockPlacementId() {
        return screenLockPlacementId;
    }

    public void setScreenLockPlacementId(String screenLockPlacementId) {
        this.screenLockPlacementId = screenLockPlacementId;
    }

    public void setNotificationPlacementId(String notificationPlacementId) {
        this.notificationPlacementId = notificationPlacementId;
    }

    public String getUnlockFullscreenPlacementId() {
        return unlockFullscreenPlacementId;
    }

    public void setUnlockFullscreenPlacementId(String unlockFullscreenPlacementId) {
        this.unlockFullscreenPlacementId = unlockFullscreenPlacementId;
    }

    public String getWifiPlacementId() {
        return wifiPlacementId;
    }

    public void setWifiPlacementId(String wifiPlacementId) {
        this.wifiPlacementId = wifiPlacementId;
    }

    public void setAppSwitchPlacementId(String appSwitchPlacementId) {
        this.appSwitchPlacementId = appSwitchPlacementId;
    }

    public void setAppExitSwitchPlacementId(String appExitSwitchPlacementId) {
        this.appExitSwitchPlacementId = appExitSwitchPlacementId;
    }

    public void setDspPlacementId(String dspPlacementId) {
        this.dspPlacementId = dspPlacementId;
    }

    public void setBatAdConfig(BatAdConfig batAdConfig) {
        this.batAdConfig = batAdConfig;
    }

    public void setOptimizeFunId(String optimizeFunId) {
        this.optimizeFunId = optimizeFunId;
    }

    public void setOptimizeProgram(String optimizeProgram) {
        this.optimizeProgram = optimizeProgram;
    }

    public void setAppsFlyerKey(String appsFlyerKey) {
        this.appsFlyerKey = appsFlyerKey;
    }
}
