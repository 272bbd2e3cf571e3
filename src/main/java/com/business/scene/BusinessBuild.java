/*
 * Builds a BusinessConfig for the library in two steps: the nested Builder collects scene fun ids,
 * on/off switches, ad placement ids and a few string settings, each with a default, and create()
 * hands the builder to the private constructor, which copies every value into a new
 * BusinessConfig. The result is read back through getBusinessConfig. Callers chain Builder setters
 * in any order and must call create() last, since nothing is copied until then.
 */
package com.business.scene;

import com.batmobi.BatAdConfig;
import com.business.scene.bean.BusinessConfig;
import com.business.scene.utils.DebugFlags;

/**
 * 创建构造类
 */
public class BusinessBuild {
    /**
     * Set in the constructor and never reassigned, so it is never null; when the builder is null
     * it stays a fresh BusinessConfig with no builder values copied into it.
     */
    private BusinessConfig config;

    /**
     * Private, so instances come only from Builder.create, which always passes itself.
     */
    private BusinessBuild(Builder builder) {
        config = new BusinessConfig();
        if (builder == null) {
            DebugFlags.warning("BusinessBuild", "BusinessLib init failed,Builder can't be null");
        } else {
            // Values are copied once here; setter calls on the Builder after create() do not
            // change this config.
            config.setChargeLockFunId(builder.chargeLockFunId);
            config.setScreenLockFunId(builder.screenLockFunId);
            config.setNotificationFunId(builder.notificationFunId);
            config.setUnlockFullscreenFunId(builder.unlockFullscreenFunId);
            config.setAppExitFunId(builder.appExitFunId);
            config.setAppSwitchFunId(builder.appSwitchFunId);
            config.setWifiFunId(builder.wifiFunId);
            config.setChargeLockSceneSwitch(builder.chargeLockSceneSwitch);
            config.setScreenLockSceneSwitch(builder.screenLockSceneSwitch);
            config.setNotificationSceneSwitch(builder.notificationSceneSwitch);
            config.setUnlockFullscreenSceneSwitch(builder.unlockFullscreenSceneSwitch);
            config.setWifiSceneSwitch(builder.wifiSceneSwitch);
            config.setAppSwitchSceneSwitch(builder.appSwitchSceneSwitch);
            config.setAppExitSceneSwitch(builder.appExitSceneSwitch);
            config.setStrategyEntranceId(builder.strategyEntranceId);
            config.setStatisticSwitch(builder.statisticSwitch);
            config.setChargeLockPlacementId(builder.chargeLockPlacementId);
            config.setScreenLockPlacementId(builder.screenLockPlacementId);
            config.setNotificationPlacementId(builder.notificationPlacementId);
            config.setUnlockFullscreenPlacementId(builder.unlockFullscreenPlacementId);
            config.setWifiPlacementId(builder.wifiPlacementId);
            config.setAppSwitchPlacementId(builder.appSwitchPlacementId);
            config.setAppExitSwitchPlacementId(builder.appExitSwitchPlacementId);
            config.setDspPlacementId(builder.dspPlacementId);
            // Passed as-is and may be null, which is the Builder's default.
            config.setBatAdConfig(builder.batAdConfig);
            config.setOptimizeFunId(builder.optimizeFunId);
            config.setOptimizeProgram(builder.optimizeProgram);
            config.setAppsFlyerKey(builder.appsFlyerKey);
        }
    }

    public BusinessConfig getBusinessConfig() {
        return config;
    }

    /**
     * Mutable and not synchronized; each setter only stores its argument and returns this so calls
     * can be chained, with no range or null checks.
     */
    public static class Builder {
        private BatAdConfig batAdConfig = null;
        /**
         * The fun id defaults for notification (16), wifi (4), app exit (6) and app switch (5)
         * equal the fallbacks BusinessService uses when the matching SpHelper key is absent;
         * change them together to keep both paths consistent.
         */
        private int chargeLockFunId = 10;
        private int screenLockFunId = 8;
        private int notificationFunId = 16;
        private int unlockFullscreenFunId = 3;
        private int appSwitchFunId = 5;
        private int appExitFunId = 6;
        private int wifiFunId = 4;
        /**
         * Every scene starts switched on, matching the true fallbacks BusinessService reads for
         * its switch keys.
         */
        private boolean chargeLockSceneSwitch = true;
        private boolean screenLockSceneSwitch = true;
        private boolean notificationSceneSwitch = true;
        private boolean unlockFullscreenSceneSwitch = true;
        private boolean wifiSceneSwitch = true;
        private boolean appSwitchSceneSwitch = true;
        private boolean appExitSceneSwitch = true;
        /**
         * Defaults to 1 unless setStrategyEntranceId is called.
         */
        private int strategyEntranceId = 1;
        private boolean statisticSwitch = true;
        /**
         * Placement ids default to an empty string rather than null, while the last three String
         * fields below default to null.
         */
        private String chargeLockPlacementId = "";
        private String screenLockPlacementId = "";
        private String notificationPlacementId = "";
        private String unlockFullscreenPlacementId = "";
        private String wifiPlacementId = "";
        private String appSwitchPlacementId = "";
        private String appExitSwitchPlacementId = "";
        private String dspPlacementId = "";
        /**
         * Unlike the other fun ids this one is a String, so it is passed through without any
         * numeric default.
         */
        private String optimizeFunId;
        private String optimizeProgram;
        private String appsFlyerKey;


        /**
         * Each call makes a new BusinessBuild holding a new BusinessConfig that reflects the
         * builder's values at that moment, so one builder can produce several snapshots.
         */
        public BusinessBuild create() {
            return new BusinessBuild(this);
        }

        public Builder setAppExitFunId(int appExitFunId) {
            this.appExitFunId = appExitFunId;
            return this;
        }

        /**
         * Stored in appExitSwitchPlacementId and copied through setAppExitSwitchPlacementId, not a
         * method named after the app exit placement alone.
         */
        public Builder setAppExitSwitchPlacementId(String appExitSwitchPlacementId) {
            this.appExitSwitchPlacementId = appExitSwitchPlacementId;
            return this;
        }

        /**
         * Despite its name, this sets the appExitSceneSwitch field, which the constructor copies
         * with setAppExitSceneSwitch.
         */
        public Builder setAppExitSwitchSceneSwitch(boolean appExitSceneSwitch) {
            this.appExitSceneSwitch = appExitSceneSwitch;
            return this;
        }

        /**
         * Stored as given; a value of 0 or a negative value is not rejected.
         */
        public Builder setAppSwitchFunId(int appSwitchFunId) {
            this.appSwitchFunId = appSwitchFunId;
            return this;
        }

        public Builder setAppSwitchPlacementId(String appSwitchPlacementId) {
            this.appSwitchPlacementId = appSwitchPlacementId;
            return this;
        }

        public Builder setAppSwitchSceneSwitch(boolean appSwitchSceneSwitch) {
            this.appSwitchSceneSwitch = appSwitchSceneSwitch;
            return this;
        }

        public Builder setAppsFlyerKey(String appsFlyerKey) {
            this.appsFlyerKey = appsFlyerKey;
            return this;
        }

        public Builder setBatAdConfig(BatAdConfig batAdConfig) {
            this.batAdConfig = batAdConfig;
            return this;
        }

        public Builder setChargeLockFunId(int chargeLockFunId) {
            this.chargeLockFunId = chargeLockFunId;
            return this;
        }

        public Builder setChargeLockPlacementId(String chargeLockPlacementId) {
            this.chargeLockPlacementId = chargeLockPlacementId;
            return this;
        }

        public Builder setChargeLockSceneSwitch(boolean chargeLockSceneSwitch) {
            this.chargeLockSceneSwitch = chargeLockSceneSwitch;
            return this;
        }

        public Builder setDspPlacementId(String dspPlacementId) {
            this.dspPlacementId = dspPlacementId;
            return this;
        }

        public Builder setNotificationFunId(int notificationFunId) {
            this.notificationFunId = notificationFunId;
            return this;
        }

        public Builder setNotificationPlacementId(String notificationPlacementId) {
            this.notificationPlacementId = notificationPlacementId;
            return this;
        }

        public Builder setNotificationSceneSwitch(boolean notificationSceneSwitch) {
            this.notificationSceneSwitch = notificationSceneSwitch;
            return this;
        }

        /**
         * Held as text and copied unchanged into the config.
         */
        public Builder setOptimizeFunId(String optimizeFunId) {
            this.optimizeFunId = optimizeFunId;
            return this;
        }

        public Builder setOptimizeProgram(String optimizeProgram) {
            this.optimizeProgram = optimizeProgram;
            return this;
        }

        public Builder setScreenLockFunId(int screenLockFunId) {
            this.screenLockFunId = screenLockFunId;
            return this;
        }

        public Builder setScreenLockPlacementId(String screenLockPlacementId) {
            this.screenLockPlacementId = screenLockPlacementId;
            return this;
        }

        public Builder setScreenLockSceneSwitch(boolean screenLockSceneSwitch) {
            this.screenLockSceneSwitch = screenLockSceneSwitch;
            return this;
        }

        /**
         * Copied into the config as the statistic switch; it defaults to true.
         */
        public Builder setStatisticSwitch(boolean statisticSwitch) {
            this.statisticSwitch = statisticSwitch;
            return this;
        }

        /**
         * Any int is accepted and copied unchanged.
         */
        public Builder setStrategyEntranceId(int strategyEntranceId) {
            this.strategyEntranceId = strategyEntranceId;
            return this;
        }

        public Builder setUnlockFullscreenFunId(int unlockFullscreenFunId) {
            this.unlockFullscreenFunId = unlockFullscreenFunId;
            return this;
        }

        public Builder setUnlockFullscreenPlacementId(String unlockFullscreenPlacementId) {
            this.unlockFullscreenPlacementId = unlockFullscreenPlacementId;
            return this;
        }

        public Builder setUnlockFullscreenSceneSwitch(boolean unlockFullscreenSceneSwitch) {
            this.unlockFullscreenSceneSwitch = unlockFullscreenSceneSwitch;
            return this;
        }

        public Builder setWifiFunId(int wifiFunId) {
            this.wifiFunId = wifiFunId;
            return this;
        }

        public Builder setWifiPlacementId(String wifiPlacementId) {
            this.wifiPlacementId = wifiPlacementId;
            return this;
        }

        /**
         * Only affects the config built by a later create(); an existing BusinessBuild keeps its
         * old value.
         */
        public Builder setWifiSceneSwitch(boolean wifiSceneSwitch) {
            this.wifiSceneSwitch = wifiSceneSwitch;
            return this;
        }
    }
}
