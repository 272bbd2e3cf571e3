/*
 * Runs the library's scenes in a CustomService. onFirstStart registers a receiver for seven update
 * actions through BroadcastHub, then starts the wifi, lock and notification scenes whose SpHelper
 * switches are on, and always starts a GlobalScene. onHandleIntent lazily creates and starts the
 * app-exit scene, and the receiver reads the switch keys again on each update to create, start,
 * stop or release scenes. All scene fields are shared between these callbacks and onDestroy, which
 * releases them and unregisters the receiver.
 */
package com.business.scene;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.business.scene.common.CustomService;
import com.business.scene.event.broadcast.BroadcastHub;
import com.business.scene.event.broadcast.EventReceiver;
import com.business.scene.scenes.GlobalScene;
import com.business.scene.scenes.SceneTask;
import com.business.scene.scenes.app.AppSwitchScene;
import com.business.scene.scenes.lock.LockScene;
import com.business.scene.scenes.notification.NotificationScene;
import com.business.scene.scenes.wifi.WifiScene;
import com.business.scene.utils.DebugFlags;
import com.business.scene.utils.SpHelper;

public class BusinessService extends CustomService {
    /**
     * Created in onFirstStart and the same instance is passed to BroadcastHub.unregister in
     * onDestroy.
     */
    private BusinessBroadcastReceiver receiver;
    private SceneTask lockScene;
    private SceneTask notificationScene;
    private SceneTask wifiScene;
    private SceneTask appExitScene;
    private GlobalScene globalScene;

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Both switches default to true, so a missing preference still starts the scene; the null
        // check keeps repeated intents from making a second instance.
        if ((boolean) SpHelper.get(getApplicationContext(), "sp_key_switch_app_exit", true) ||
                (boolean) SpHelper.get(getApplicationContext(), "sp_key_switch_app_switch", true)) {
            int exitFunId = (int) SpHelper.get(getApplicationContext(), "sp_key_fun_id_app_exit", 6);
            int switchFunId = (int) SpHelper.get(getApplicationContext(), "sp_key_fun_id_app_switch", 5);

            if (appExitScene == null) {
                // One AppSwitchScene serves both the exit and the switch case, taking both fun
                // ids.
                appExitScene = new AppSwitchScene(getApplicationContext(), exitFunId, switchFunId);
                appExitScene.start();
            }
        }
    }

    @Override
    protected void onFirstStart(Intent intent) {
        receiver = new BusinessBroadcastReceiver();
        String[] receiverActions = {
                "com.business.scene.ACTION_UPDATE_CHARGE_LOCK",
                "com.business.scene.ACTION_UPDATE_SCREEN_LOCK",
                "com.business.scene.ACTION_UPDATE_UNLOCK_FULL",
                "com.business.scene.ACTION_UPDATE_NOTIFICATION",
                "com.business.scene.ACTION_UPDATE_APP_EXIT",
                "com.business.scene.ACTION_UPDATE_APP_SWITCH",
                "com.business.scene.ACTION_UPDATE_WIFI"};
        BroadcastHub.getInstance().setActions(receiverActions).register(receiver);

        if ((boolean) SpHelper.get(getApplicationContext(), "sp_key_switch_wifi", true)) {
            int wifiFunId = (int) SpHelper.get(getApplicationContext(), "sp_key_fun_id_wifi", 4);
            wifiScene = new WifiScene(getApplicationContext(), wifiFunId);
            wifiScene.start();
        }
        // Any one of the three lock switches is enough to start the lock scene, and all default to
        // true.
        if ((boolean) SpHelper.get(getApplicationContext(), "sp_key_switch_charge_lock", true) ||
                (boolean) SpHelper.get(getApplicationContext(), "sp_key_switch_screen_lock", true) ||
                (boolean) SpHelper.get(getApplicationContext(), "sp_key_switch_unlock", true)) {
            lockScene = new LockScene(getApplicationContext());
            lockScene.start();
        }
        if ((boolean) SpHelper.get(getApplicationContext(), "sp_key_switch_notification", true)) {
            // An existing instance is reused and only started again.
            if (notificationScene == null) {
                int funId = (int) SpHelper.get(getApplicationContext(), "sp_key_fun_id_notification", 16);
                // A stored 0 counts as unset: for example, a saved value of 0 becomes 16, the same
                // as a missing key.
                if (funId == 0) {
                    funId = 16;
                }
                notificationScene = new NotificationScene(getApplicationContext(), funId);
            }
            notificationScene.start();
        }
        // Started regardless of any switch, so it runs for the whole life of the service.
        globalScene = new GlobalScene(getApplicationContext());
        globalScene.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appExitScene != null) {
            // Only a running scene is released, but the field is cleared either way so a later
            // start builds a new one.
            if (appExitScene.isRunning()) {
                appExitScene.release();
            }
            appExitScene = null;
        }
        if (wifiScene != null) {
            if (wifiScene.isRunning()) {
                wifiScene.release();
            }
            wifiScene = null;
        }
        if (notificationScene != null) {
            if (notificationScene.isRunning()) {
                notificationScene.release();
            }
            notificationScene = null;
        }
        // Released without checking isRunning, and the field is not cleared here.
        if (lockScene != null) {
            lockScene.release();
        }
        if (globalScene != null) {
            globalScene.release();
            globalScene = null;
        }
        // Unregistered last, after all scenes are released.
        BroadcastHub.unregister(receiver);
    }

    class BusinessBroadcastReceiver implements EventReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is used as the switch key below, so an intent without an action throws
            // NullPointerException in the switch.
            DebugFlags.debug("BusinessService", intent.getAction());
            // The lock scene is created or released only here. It is released once the charge,
            // screen and unlock switches are all off.
            switch (intent.getAction()) {
                case "com.business.scene.ACTION_UPDATE_CHARGE_LOCK":
                case "com.business.scene.ACTION_UPDATE_SCREEN_LOCK":
                    boolean chargeLock = (boolean) SpHelper.get(context, "sp_key_switch_charge_lock", true);
                    boolean screenLock = (boolean) SpHelper.get(context, "sp_key_switch_screen_lock", true);
                    boolean unlock = (boolean) SpHelper.get(context, "sp_key_switch_unlock", true);
                    if (lockScene == null) {
                        // Creating needs charge or screen on, while keeping an existing scene also
                        // accepts unlock: with charge and screen off and unlock on, no scene is
                        // created, but an existing one stays.
                        if (chargeLock || screenLock) {
                            lockScene = new LockScene(getApplicationContext());
                            lockScene.start();
                        }
                    } else {
                        if (chargeLock || screenLock || unlock) {
                            //do nothing;
                        } else {
                            lockScene.release();
                            lockScene = null;
                        }
                    }
                    break;
                case "com.business.scene.ACTION_UPDATE_APP_EXIT":
                case "com.business.scene.ACTION_UPDATE_APP_SWITCH":
                    boolean appExit = (boolean) SpHelper.get(context, "sp_key_switch_app_exit", true);
                    boolean appSwitch = (boolean) SpHelper.get(context, "sp_key_switch_app_switch", true);

                    if (appExitScene == null) {
                        if (appExit || appSwitch) {
                            // The fun ids are read only when a new instance is built; restarting
                            // the existing scene below keeps the ids it was created with.
                            int exitFunId = (int) SpHelper.get(getApplicationContext(), "sp_key_fun_id_app_exit", 6);
                            int switchFunId = (int) SpHelper.get(getApplicationContext(), "sp_key_fun_id_app_switch", 5);

                            appExitScene = new AppSwitchScene(getApplicationContext(), exitFunId, switchFunId);
                            appExitScene.start();
                        }
                    } else {
                        // A running scene whose switches are both off is stopped rather than
                        // released, so a later broadcast can start the same instance again.
                        if (appExitScene.isRunning()) {
                            if (!appExit && !appSwitch) {
                                appExitScene.stop();
                            }
                        } else {
                            if (appExit || appSwitch) {
                                appExitScene.start();
                            }
                        }
                    }
                    break;
                // Notification and full-screen unlock updates are received but change no scene.
                case "com.business.scene.ACTION_UPDATE_NOTIFICATION":
                    break;
                case "com.business.scene.ACTION_UPDATE_UNLOCK_FULL":
                    break;
                case "com.business.scene.ACTION_UPDATE_WIFI":
                    boolean wifiSwitch = (boolean) SpHelper.get(context, "sp_key_switch_wifi", true);
                    if (wifiScene == null) {
                        if (wifiSwitch) {
                            int wifiFunId = (int) SpHelper.get(getApplicationContext(), "sp_key_fun_id_wifi", 4);
                            wifiScene = new WifiScene(getApplicationContext(), wifiFunId);
                            wifiScene.start();
                        }
                    } else {
                        // Switching wifi on restarts a stopped scene; switching it off releases
                        // and clears a running one, so the next enable builds a new scene with a
                        // freshly read fun id. A scene that is not running is kept when wifi is
                        // off.
                        if (wifiSwitch) {
                            if (!wifiScene.isRunning()) {
                                wifiScene.start();
                            }
                        } else {
                            if (wifiScene.isRunning()) {
                                wifiScene.release();
                                wifiScene = null;
                            }
                        }
                    }
            }
        }
    }
}
