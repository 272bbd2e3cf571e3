/*
 * Drives BatteryMonitor with synthetic battery-changed and power intents while Robolectric's clock
 * is moved forward. It then checks the charging state, the remaining-time texts, the step times
 * stored in SharedPrefs, BatteryPredictManager's estimates, the stored level rows and today's
 * charge record. The test registers itself on EventBus, so LevelChangedEvent and FastDrainEvent
 * land in events as short strings, in the order they were posted. Charge records appear only after
 * background work, so assertions on them follow a waitFor.
 */
package com.valdevo.battery.core.battery;

import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.valdevo.battery.core.CoreTestBase;
import com.valdevo.battery.core.database.*;
import com.valdevo.battery.core.event.FastDrainEvent;
import com.valdevo.battery.core.event.LevelChangedEvent;
import com.valdevo.battery.core.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.*;

// Instrumented so that System.currentTimeMillis follows Robolectric's clock.
@Config(instrumentedPackages = "com.valdevo.battery.core.battery")
@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest extends CoreTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final BatteryMonitor monitor = BatteryMonitor.getInstance();

    @Subscribe
    public void onLevel(LevelChangedEvent event) {
        events.add(event.oldLevel + ">" + event.newLevel);
    }

    @Subscribe
    public void onFastDrain(FastDrainEvent event) {
        events.add("fast");
    }

    @Before
    public void setUp() {
        // Registration is repeated for every test because the base teardown drops the default
        // EventBus together with its subscribers.
        EventBus.getDefault().register(this);
    }

    /**
     * With a scale of 100, level reads directly as a percentage. Every intent built here reports
     * AC power, whatever its status.
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
                .putExtra("status", status).putExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC);
    }

    @Test
    public void chargeCycleUpdatesStateEventsLevelsRecordAndEstimates() throws Exception {
        // The sticky broadcast makes the 40 % charging state readable by anything that asks for
        // the current battery intent. The monitor also receives the same values directly below.
        app.sendStickyBroadcast(battery(40, BATTERY_STATUS_CHARGING));
        monitor.handleIntent(new Intent(Intent.ACTION_POWER_CONNECTED));
        monitor.handleIntent(battery(40, BATTERY_STATUS_CHARGING));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        monitor.handleIntent(battery(43, BATTERY_STATUS_CHARGING));

        assertTrue(monitor.isCharging());
        // 5 min over 3 % is 100 s per percent, so 57 % take 5700 s.
        assertEquals("1h 35min", monitor.getRemainingText());
        // The step is stored in milliseconds: 300000 ms over 3 % is 100000 ms per percent.
        assertEquals(100000L, (long) SharedPrefs.getInstance().getLong("charge_ac_step_min", 0));
        // Usage estimate: 43 % of the standby duration (259.2 s per percent at 1000 mAh) = 11145 s.
        assertEquals(11145 / 3600.0, BatteryPredictManager.getInstance().estimateUsage(0), 1e-9);
        // 11145 s is 3 h 5 min 45 s, and the text drops the seconds.
        assertEquals("3h 5min", BatteryPredictManager.getInstance().getRemainingTimeText());

        monitor.handleIntent(battery(100, BatteryManager.BATTERY_STATUS_FULL));
        monitor.handleIntent(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // Today's charge row is written in the background, so the test polls until it exists
        // before reading the levels and the record.
        waitFor(() -> ChargeDbHelper.queryChargeRecord(app, ChargeDbHelper.getTodayDate()) != null);

        // The first change is reported from an old level of 0. The power-connected and
        // power-disconnected intents add no level events.
        assertEquals("[0>40, 40>43, 43>100]", events.toString());
        // Collecting into a sorted set makes the check ignore duplicate rows and row order.
        TreeSet<Integer> levels = new TreeSet<>();
        for (BatteryLevel level : BatteryDbHelper.queryLevelsSince(app, 0)) {
            levels.add(level.level);
        }
        assertEquals("[40, 43, 100]", levels.toString());
        // Full within the hour before unplugging: type 2.
        assertEquals(2, ChargeDbHelper.queryChargeRecord(app, ChargeDbHelper.getTodayDate()).value);
        assertFalse(monitor.getState().plugged);
    }

    @Test
    public void slowChargeStepPostsEventOnceAndDayKeepsHighestType() throws Exception {
        // Three step times, in milliseconds, go straight to trackDischargeRate. The test expects a
        // single FastDrainEvent for all three, not one per call, and a charge record for today.
        monitor.trackDischargeRate(100000);
        monitor.trackDischargeRate(300000);
        monitor.trackDischargeRate(400000);
        waitFor(() -> ChargeDbHelper.queryChargeRecord(app, ChargeDbHelper.getTodayDate()) != null);
        // Recording type 1 afterwards must not lower the day's type 4, because today's row keeps
        // the highest type.
        ChargeDbHelper.recordCharge(app, 1);
        waitFor(() -> true);

        assertEquals("[fast]", events.toString());
        assertEquals(4, ChargeDbHelper.queryChargeRecord(app, ChargeDbHelper.getTodayDate()).value);
    }

    @Test
    public void typeZeroRecordOfTodayIsUpdatedToTheNewType() throws Exception {
        // Recording 2 over today's type 0 row must update that row rather than add a new one, as
        // the count of 1 below shows.
        ChargeDbHelper.recordCharge(app, 0);
        waitFor(() -> ChargeDbHelper.queryChargeRecord(app, ChargeDbHelper.getTodayDate()) != null);
        ChargeDbHelper.recordCharge(app, 2);
        waitFor(() -> true);

        assertEquals(2, ChargeDbHelper.queryChargeRecord(app, ChargeDbHelper.getTodayDate()).value);
        assertEquals(1, ChargeDbHelper.queryChargesFrom(app, ChargeDbHelper.getTodayDate()).size());
    }

    @Test
    public void dischargeStepsTrainTheAverageOnlyWithinBounds() {
        // The first discharge intent only sets the starting level and time. The step is measured
        // from here to the next intent.
        monitor.handleIntent(battery(50, BATTERY_STATUS_DISCHARGING));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        monitor.handleIntent(battery(48, BATTERY_STATUS_DISCHARGING));
        // 300 s per percent averaged with the untrained 600 s: 450 s, so 48 % last 21600 s.
        assertEquals(450000L, (long) SharedPrefs.getInstance().getLong("charge_step_max", 0));
        assertEquals(2, SharedPrefs.getInstance().getInt("training_times", 0));
        assertEquals(21600, monitor.getTotalEstimate());
        // 50 min per percent is outside the 1000 mAh bounds (60-450 s): no training.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(50));
        monitor.handleIntent(battery(47, BATTERY_STATUS_DISCHARGING));
        // With training skipped, the average stays at 450 s, so only the level changes the
        // estimate: 47 × 450 = 21150 s.
        assertEquals(47 * 450, monitor.getTotalEstimate());
    }
}
