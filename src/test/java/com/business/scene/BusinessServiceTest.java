/*
 * Robolectric tests of the scene service that the library starts. Each test starts it and flips
 * scene switches through BusinessLib. It then drains the main looper so the service can
 * re-register its receivers. Finally it checks which broadcast actions are listened for, or which
 * lock status is reported. Receivers are read from the shadow application, so registration is seen
 * directly.
 */
package com.business.scene;

import android.content.Intent;
import android.net.wifi.WifiManager;

import com.valdevo.battery.core.CoreTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static com.business.scene.SceneTestSupport.idle;
import static com.business.scene.SceneTestSupport.listensFor;
import static com.business.scene.SceneTestSupport.startLibrary;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusinessServiceTest extends CoreTestBase {

    @Test
    public void serviceStartsSwitchedOnScenesAndRebuildsOnSwitchChange() {
        // The app's startup already asked for the service; startLibrary builds it from that
        // intent, so the default switches are all on here.
        ServiceController<BusinessService> service = startLibrary();
        assertTrue(listensFor(Intent.ACTION_SCREEN_OFF));
        assertTrue(listensFor(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        assertTrue(listensFor(Intent.ACTION_BATTERY_CHANGED));

        // Switch changes take effect only after the main looper runs, which is why idle comes
        // before each check.
        BusinessLib.setWifiSceneSwitch(false);
        idle();
        assertFalse(listensFor(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        BusinessLib.setWifiSceneSwitch(true);
        idle();
        assertTrue(listensFor(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        BusinessLib.setAppExitSwitchSceneSwitch(false);
        idle();
        // The close-system-dialogs receiver is expected to stay registered even with the app-exit
        // switch off.
        assertTrue(listensFor(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        service.destroy();
    }

    @Test
    public void lockerSwitchesTurnLockScenesOffAndOnAndShowState() {
        ServiceController<BusinessService> service = startLibrary();
        assertTrue(BusinessLib.getChargeLockStatus());
        assertTrue(BusinessLib.getScreenLockStatus());

        BusinessLib.setChargeLockSceneSwitch(false);
        BusinessLib.setScreenLockSceneSwitch(false);
        idle();
        assertFalse(BusinessLib.getChargeLockStatus());
        assertFalse(BusinessLib.getScreenLockStatus());
        // With both lock scenes off, the ACTION_USER_PRESENT receiver is still registered, yet a
        // screen-off broadcast must start no activity.
        assertTrue(listensFor(Intent.ACTION_USER_PRESENT));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        BusinessLib.setScreenLockSceneSwitch(true);
        idle();
        assertTrue(BusinessLib.getScreenLockStatus());
        assertTrue(listensFor(Intent.ACTION_SCREEN_OFF));

        // Charge lock is already off from above, so turning off unlock-fullscreen and screen lock
        // together leaves no scene that needs the screen-off receiver.
        BusinessLib.setUnlockFullscreenSceneSwitch(false);
        BusinessLib.setScreenLockSceneSwitch(false);
        idle();
        assertFalse(listensFor(Intent.ACTION_SCREEN_OFF));
        service.destroy();
    }

    @Test
    public void restartKeepsTheUserSwitchOverTheConfiguredOne() {
        // Starting and destroying the service first runs the library's normal setup, before the
        // user's switch is written.
        startLibrary().destroy();
        BusinessLib.setChargeLockSceneSwitch(false);
        // A second init whose config turns charge lock on must not override the user's earlier
        // choice to turn it off.
        BusinessLib.init(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageName(),
                new BusinessBuild.Builder().setChargeLockSceneSwitch(true).create());
        assertFalse(BusinessLib.getChargeLockStatus());
    }
}
