/*
 * Robolectric tests of the lock page. Battery broadcasts give the library a level and a plug
 * state, and a screen-off broadcast makes the service start LockActivity. The tests build that
 * activity from the started intent and check its type, its texts, its ad card and its buttons.
 * LOCK_TYPE is 1 while charging with the charge lock on, and 2 otherwise.
 */
package com.business.scene;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.business.res.R;
import com.business.scene.scenes.lock.screen.LockSimpleDateView;

import com.valdevo.battery.core.CoreTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.business.scene.SceneTestSupport.idle;
import static com.business.scene.SceneTestSupport.startLibrary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest extends CoreTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Battery as the system reports it, then the screen goes off; returns the page that opens. */
    private ActivityController<LockActivity> screenOff(int level, int plugged) {
        // Scale 100 makes the level a percentage; plugged 0 means on battery, and any
        // BATTERY_PLUGGED value means charging.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Asserting the component proves the screen-off receiver chose LockActivity; the page is
        // then set up from that very intent, so the service's extras reach it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<LockActivity> page = Robolectric.buildActivity(LockActivity.class, started).setup();
        idle();
        return page;
    }

    private String text(LockActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void screenOffWhileChargingShowsChargePageAndAdTapClosesIt() {
        ServiceController<BusinessService> service = startLibrary();
        // Charging from 80 % to 81 % took two minutes: 19 % more take 38 minutes.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // Idling the main looper for two minutes moves the clock forward between the 80 and 81
        // broadcasts, and that elapsed time feeds the full-charge estimate checked below.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        ActivityController<LockActivity> controller = screenOff(81, BatteryManager.BATTERY_PLUGGED_AC);
        LockActivity page = controller.get();

        // Type 1 is the charge page, chosen because the broadcast reported AC power.
        assertEquals(1, page.getIntent().getIntExtra(LockActivity.LOCK_TYPE, 0));
        assertEquals("81%", text(page, R.id.percent));
        assertEquals("Time until full: 38min", text(page, R.id.left_minites));
        assertFalse(text(page, R.id.hour_minute).isEmpty());
        assertEquals(View.VISIBLE, page.findViewById(R.id.lock_ad_parent).getVisibility());
        // The test ad names carry their placement, so the name shows which placement filled the
        // card.
        assertTrue(text(page, R.id.adName).contains("batmobi_battery_locker"));

        // A tap on the ad container, then a pause, must end the page within 1600 ms of looper
        // time.
        page.findViewById(R.id.AdViewContainer).performClick();
        controller.pause();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(page.isFinishing());
        service.destroy();
    }

    @Test
    public void screenOffShowsScreenLockPageWhoseHeaderTurnsTheLockerOff() {
        ServiceController<BusinessService> service = startLibrary();
        // Plugged 0 means on battery, so the screen-lock page, type 2, opens.
        LockActivity page = screenOff(40, 0).get();

        assertEquals(2, page.getIntent().getIntExtra(LockActivity.LOCK_TYPE, 0));
        // The week strip must already have its day views once the page is set up.
        assertTrue(((LockSimpleDateView) page.findViewById(R.id.lock_week)).getChildCount() > 0);
        assertTrue(text(page, R.id.adName).contains("batmobi_battery_screen_locker"));

        // The settings icon reveals the turn-off button; confirming the dialog's positive button
        // must switch the screen lock off and close the page.
        page.findViewById(R.id.setting).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.turn_off_button).getVisibility());
        page.findViewById(R.id.turn_off_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positive).performClick();
        idle();
        assertFalse(BusinessLib.getScreenLockStatus());
        assertTrue(page.isFinishing());
        service.destroy();
    }

    @Test
    public void chargingWithChargeLockOffFallsBackToScreenLock() {
        ServiceController<BusinessService> service = startLibrary();
        // With charge lock off, a screen-off while USB charging still opens the lock page, but as
        // type 2.
        BusinessLib.setChargeLockSceneSwitch(false);
        idle();
        LockActivity page = screenOff(60, BatteryManager.BATTERY_PLUGGED_USB).get();
        assertEquals(2, page.getIntent().getIntExtra(LockActivity.LOCK_TYPE, 0));
        service.destroy();
    }
}
