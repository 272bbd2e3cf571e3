/*
 * Drives the charge locker screen, using battery states that HTestBase feeds to BatteryMonitor. It
 * checks the clock, the level, the time-to-full countdown and the ad slot. It then checks the
 * three ways the screen changes: it finishes when the charger is unplugged, it finishes when a
 * full battery's page is swiped away, and its progress image hides while the screen is stopped and
 * shows again on return.
 */
package com.valdevo.chargelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.chargelocker.util.ClockFormatter;
import com.valdevo.kubattery.function.HTestBase;
import com.valdevo.kubattery.service.KuBatteryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PowerChargingActivityTest extends HTestBase {

    private PowerChargingActivity startLocker() {
        // setup() takes the activity through create, start and resume, so its layout is filled
        // before any assertion.
        return Robolectric.buildActivity(PowerChargingActivity.class).setup().get();
    }

    @Test
    public void lockerShowsClockLevelTimeToFullAndAdAndClosesWhenUnplugged() {
        charging(60);
        PowerChargingActivity locker = startLocker();
        View page = locker.layout;
        assertEquals(ClockFormatter.formatDate(), text(page, R.id.tv_locker_date));
        assertFalse(text(page, R.id.tv_locker_time).isEmpty());
        assertEquals("60%", text(page, R.id.tv_charge_level));
        assertEquals("Time to full charge", text(page, R.id.tv_charge_time_title));
        int seconds = BatteryMonitor.getInstance().getCachedEstimate();
        assertTrue(seconds > 0);
        // The cached estimate in seconds is split into whole hours and leftover minutes; for
        // example, 5400 s shows "1" and "30".
        assertEquals(String.valueOf(seconds / 3600), text(page, R.id.tv_charge_hour_number));
        assertEquals(String.valueOf(seconds % 3600 / 60), text(page, R.id.tv_charge_minute_number));
        assertTrue(((ViewGroup) page.findViewById(R.id.fl_locker_ad)).getChildCount() > 0);

        // The charger is pulled: KuBatteryService passes the broadcast on as FlagHolder(false).
        Robolectric.buildService(KuBatteryService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // Delivery of the broadcast and the finish that follows run only when the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(locker.isFinishing());
    }

    @Test
    public void fullWhileChargingShowsChargeFinishedAndSwipeAwayCloses() {
        charging(99);
        // The level goes from 99 to 100 with the charger still in, so the monitor sees a charge
        // that has just finished.
        battery(100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        PowerChargingActivity locker = startLocker();
        assertEquals("Charge finished", text(locker.layout, R.id.tv_charge_time_title));
        assertEquals(View.INVISIBLE, locker.layout.findViewById(R.id.ll_charge_time).getVisibility());
        assertFalse(locker.isFinishing());
        // Page 0 is the swipe-away page; selecting it is enough to finish the activity.
        locker.pager.setCurrentItem(0);
        assertTrue(locker.isFinishing());
    }

    @Test
    public void chargeProgressShowsAgainWhenTheLockerComesBack() {
        charging(60);
        ActivityController<PowerChargingActivity> controller =
                Robolectric.buildActivity(PowerChargingActivity.class).setup();
        View progress = controller.get().layout.findViewById(R.id.iv_charge_progress);
        // Pausing and stopping hide the progress image; the same view object is checked after
        // restart to show that it comes back.
        controller.pause().stop();
        assertEquals(View.INVISIBLE, progress.getVisibility());
        controller.restart().start().resume();
        assertEquals(View.VISIBLE, progress.getVisibility());
    }
}
