/*
 * Exposes the library as static calls that all forward to one SceneManager. init creates that
 * manager through SceneManagerFactory and records whether its init succeeded; every other method
 * first calls isInitialized and, if init has not succeeded, does nothing or returns a fallback
 * (false, null, -1 or ""). init must therefore be called with a non-null Application before any
 * other call has an effect. The state is held in static fields shared by all callers.
 */
package com.business.scene;

import android.app.Application;
import android.util.Log;

import com.business.scene.common.SceneManager;
import com.business.scene.common.SceneManagerFactory;

/**
 * 业务对外公开接口类
 */
public class BusinessLib {
    /**
     * Created once by the first init call and reused by later calls.
     */
    private static SceneManager sceneManager;
    private static Application application;
    /**
     * Becomes true only when sceneManager.init returns true; a call with a null Application leaves
     * it unchanged.
     */
    private static boolean initialized;

    /**
     * Logs an error on every guarded call made before a successful init, also when init ran but
     * failed, although the message names only a null context.
     */
    private static boolean isInitialized() {

        if (initialized) {
            return true;
        } else {
            Log.e("BusinessLib", "BusinessLib init failed,context can't be null");
            return false;
        }
    }

    public static void customLockIcon1(int iconId, int iconOutsideRingId, int iconInsideRingId, int iconHeightWidth, String message, LockIconOnClickListener lockIconOnClickListener) {
        if (isInitialized()) {
            sceneManager.customLockIcon1(iconId, iconOutsideRingId, iconInsideRingId, iconHeightWidth, message, lockIconOnClickListener);
        }
    }

    public static void customLockIcon2(int iconId, int iconOutsideRingId, int iconInsideRingId, int iconHeightWidth, String message, LockIconOnClickListener lockIconOnClickListener) {
        if (isInitialized()) {
            sceneManager.customLockIcon2(iconId, iconOutsideRingId, iconInsideRingId, iconHeightWidth, message, lockIconOnClickListener);
        }
    }

    public static void customLockIcon3(int iconId, int iconOutsideRingId, int iconInsideRingId, int iconHeightWidth, String message, LockIconOnClickListener lockIconOnClickListener) {
        if (isInitialized()) {
            sceneManager.customLockIcon3(iconId, iconOutsideRingId, iconInsideRingId, iconHeightWidth, message, lockIconOnClickListener);
        }
    }

    public static boolean getAppExitStatus() {
        if (isInitialized()) {
            return sceneManager.getAppExitStatus();
        } else {
            return false;
        }
    }

    public static boolean getAppSwitchStatus() {
        if (isInitialized()) {
            return sceneManager.getAppSwitchStatus();
        } else {
            return false;
        }
    }

    public static boolean getChargeLockStatus() {
        if (isInitialized()) {
            return sceneManager.getChargeLockStatus();
        } else {
            return false;
        }
    }

    /**
     * Returns null both before init and whenever the manager itself returns null, so callers
     * cannot tell the two apart.
     */
    public static LockListener getLockListener() {
        if (isInitialized()) {
            return sceneManager.getLockListener();
        } else {
            return null;
        }
    }

    public static boolean getScreenLockStatus() {
        if (isInitialized()) {
            return sceneManager.getScreenLockStatus();
        } else {
            return false;
        }
    }

    public static boolean getUnlockFullscreenStatus() {
        if (isInitialized()) {
            return sceneManager.getUnlockFullscreenStatus();
        } else {
            return false;
        }
    }


    public static int getVersionCode() {
        if (isInitialized()) {
            return sceneManager.getVersionCode();
        } else {
            // -1 and the empty string below stand for "not initialized" because the manager is
            // never asked.
            return -1;
        }
    }

    public static String getVersionName() {
        if (isInitialized()) {
            return sceneManager.getVersionName();
        } else {
            return "";
        }
    }

    public static boolean getWifiStatus() {
        if (isInitialized()) {
            return sceneManager.getWifiStatus();
        } else {
            return false;
        }
    }

    public static void init(Application application, String pid) {
        // Passes a null BusinessBuild, leaving its handling to sceneManager.init.
        init(application, pid, null);
    }

    public static void init(Application application, String pid, BusinessBuild businessBuild) {
        // Runs before the null check, so even a call with a null Application creates the manager.
        if (sceneManager == null) {
            sceneManager = SceneManagerFactory.create();
        }

        // An early return keeps any earlier application and initialized value, so a good first
        // init stays in force.
        if (application == null) {
            Log.e("BusinessLib", "BusinessLib init failed,context can't be null");
            return;
        }
        BusinessLib.application = application;
        // A repeated call runs init again and overwrites initialized with the newest result; a
        // failed second call turns every guarded method into a no-op.
        initialized = sceneManager.init(BusinessLib.application, pid, businessBuild);
    }

    public static void setAppExitSwitchSceneSwitch(boolean isOpen) {
        if (isInitialized()) {
            sceneManager.setAppExitSwitchSceneSwitch(isOpen);
        }
    }

    public static void setAppSwitchSceneSwitch(boolean isOpen) {
        if (isInitialized()) {
            sceneManager.setAppSwitchSceneSwitch(isOpen);
        }
    }

    public static void setChargeLockSceneSwitch(boolean isOpen) {
        if (isInitialized()) {
            sceneManager.setChargeLockSceneSwitch(isOpen);
        }
    }

    /**
     * Like the scene switches, debug mode can only be set after a successful init.
     */
    public static void setDebugMode(boolean debugMode) {
        if (isInitialized()) {
            sceneManager.setDebugMode(debugMode);
        }
    }

    /**
     * The listener is held by the manager, so getLockListener returns it only after init.
     */
    public static void setLockListener(LockListener lockListener) {
        if (isInitialized()) {
            sceneManager.setLockListener(lockListener);
        }
    }

    public static void setNotificationSceneSwitch(boolean isOpen) {
        if (isInitialized()) {
            sceneManager.setNotificationSceneSwitch(isOpen);
        }
    }

    public static void setScreenLockSceneSwitch(boolean isOpen) {
        if (isInitialized()) {
            sceneManager.setScreenLockSceneSwitch(isOpen);
        }
    }

    public static void setUnlockFullscreenSceneSwitch(boolean isOpen) {
        if (isInitialized()) {
            sceneManager.setUnlockFullscreenSceneSwitch(isOpen);
        }
    }

    public static void setWifiSceneSwitch(boolean isOpen) {
        if (isInitialized()) {
            sceneManager.setWifiSceneSwitch(isOpen);
        }
    }
}
