/*
 * Tests the three smart rules reached from the Smart tab of the mode screen: a time rule driven by
 * alarms, a battery level rule, and a level already reached when the service starts.
 * openSmartScreen opens the mode screen once per test and caches it in screen, then each call
 * clicks a row and builds the activity that click started. chooseMode picks a mode in a chooser
 * dialog found by its tag. Alarms are fired by hand through the shadow AlarmManager, and battery
 * levels arrive through GStart.battery, so receivers and the service see each level in order.
 */
package com.valdevo.kubattery.function.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.service.KuBatteryService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmartModeTest extends GStart {
    /**
     * JUnit creates a new test instance per test, so this is null at the start of each test and
     * the mode screen is opened only once within a test.
     */
    private BatteryModeActivity screen;

    /** Mode screen -> Smart tab -> the given row. */
    private <T extends Activity> ActivityController<T> openSmartScreen(int rowId, Class<T> type) {
        if (screen == null) {
            screen = modeScreen(main().get()).get();
            ((ViewPager) screen.findViewById(R.id.vp_mode)).setCurrentItem(1);
            idle();
        }
        screen.findViewById(rowId).performClick();
        return next(screen, type);
    }

    private <T extends Activity> T openSmart(int rowId, Class<T> type) {
        return openSmartScreen(rowId, type).get();
    }

    /**
     * Opens the chooser, finds its dialog by tag (each screen uses its own tag), picks the row at
     * position and confirms with OK.
     */
    private void chooseMode(FragmentActivity screen, int chooser, String tag, int position) {
        screen.findViewById(chooser).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        row(dialog.getDialog().findViewById(R.id.dialog_content_recycleview), position).performClick();
        dialog.getDialog().findViewById(R.id.dialog_ok).performClick();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String notificationTitle(int id) {
        // The notification's RemoteViews are inflated into a view so that the title text can be
        // read.
        android.view.View view = shadowOf(notifications()).getNotification(id).contentView.apply(app(), null);
        return ((TextView) view.findViewById(R.id.tv_sbattery_status_hint)).getText().toString();
    }

    /**
     * getNextScheduledAlarm removes the alarm it returns, unlike peekNextScheduledAlarm, so each
     * call fires the alarm scheduled after the previous one; idle lets the manifest receiver
     * handle the sent intent.
     */
    private String fireNextAlarm() throws Exception {
        PendingIntent operation = alarms().getNextScheduledAlarm().operation;
        operation.send();
        idle();
        return shadowOf(operation).getSavedIntent().getAction();
    }

    @Test
    public void timeRuleAppliesModeAtStartAndTellsTheEnd() throws Exception {
        SmartModeTimeActivity time = openSmart(R.id.ll_mode_time, SmartModeTimeActivity.class);
        // Chooser row 2 is Sleep; after the start alarm fires, the mode type is 3.
        chooseMode(time, R.id.ll_mode_time_select, ">>> smart mode time", 2); // Sleep
        time.findViewById(R.id.tv_enable).performClick();
        assertTrue(time.isFinishing());

        // The first alarm is the start, and handling it schedules the end that the second call
        // fires; after the end, another start is queued.
        assertEquals(SmartModeReceiver.ACTION_START, fireNextAlarm());
        assertEquals(3, ModeManager.getInstance().getModeType());
        assertEquals("Smart mode is on", notificationTitle(10006));
        assertEquals(SmartModeReceiver.ACTION_END, fireNextAlarm());
        assertEquals("Smart mode ended", notificationTitle(10006));
        assertNotNull(alarms().peekNextScheduledAlarm()); // the next start
    }

    @Test
    public void equalTimesAreRefusedAndDisableCancels() {
        SharedPrefs prefs = SharedPrefs.getInstance();
        // With start hour 06, enabling is refused as equal to the end time: a toast is shown, the
        // screen stays open and no alarm is scheduled.
        prefs.putString("mode_smart_by_time_start_hour", "06");
        SmartModeTimeActivity time = openSmart(R.id.ll_mode_time, SmartModeTimeActivity.class);
        time.findViewById(R.id.tv_enable).performClick();
        assertTrue(ShadowToast.showedCustomToast("Start and end time must differ", R.id.tv_toast));
        assertFalse(time.isFinishing());
        assertNull(alarms().peekNextScheduledAlarm());

        // Hour 22 differs, so enabling schedules an alarm; disabling cancels it and stores false,
        // which the default of true in the getter makes a real check.
        prefs.putString("mode_smart_by_time_start_hour", "22");
        openSmart(R.id.ll_mode_time, SmartModeTimeActivity.class).findViewById(R.id.tv_enable).performClick();
        assertNotNull(alarms().peekNextScheduledAlarm());
        openSmart(R.id.ll_mode_time, SmartModeTimeActivity.class).findViewById(R.id.tv_disable).performClick();
        assertNull(alarms().peekNextScheduledAlarm());
        assertFalse(prefs.getBoolean("mode_smart_by_time", true));
    }

    @Test
    public void levelRuleAppliesModeAtThresholdUnlessCharging() {
        SmartModePowerActivity power = openSmart(R.id.ll_mode_power, SmartModePowerActivity.class);
        ((SeekBar) power.findViewById(R.id.seek_bar_power)).setProgress(50); // 30 %
        chooseMode(power, R.id.ll_mode_choose, ">>> smart mode power", 1); // Prolong
        ((CheckBox) power.findViewById(R.id.switch_plugged_in)).setChecked(true); // skip while charging
        power.findViewById(R.id.power_auto_enable).performClick();

        // Level 30 while plugged into AC is skipped because the plugged-in switch is on, and 31
        // unplugged is above the threshold, so neither posts notification 10005; only 30 unplugged
        // applies Prolong.
        battery(30, BatteryManager.BATTERY_PLUGGED_AC);
        battery(31, 0);
        assertNull(shadowOf(notifications()).getNotification(10005));
        battery(30, 0);
        assertEquals(2, ModeManager.getInstance().getModeType());
        assertNotNull(shadowOf(notifications()).getNotification(10005));
    }

    @Test
    public void modeChooserOpenWhileRecreatedDoesNotCrash() {
        // The controller is returned, not the activity, so the test can recreate it.
        ActivityController<SmartModePowerActivity> power = openSmartScreen(R.id.ll_mode_power, SmartModePowerActivity.class);
        power.get().findViewById(R.id.ll_mode_choose).performClick();
        idle();
        // After recreation, chooseMode clicks again and finds the rebuilt dialog by the same tag;
        // -2 is the stored id for Prolong, as also seeded in the last test.
        power.recreate(); // e.g. rotation: the fragment manager rebuilds the chooser
        idle();
        chooseMode(power.get(), R.id.ll_mode_choose, ">>> smart mode power", 1); // Prolong
        power.get().findViewById(R.id.power_auto_enable).performClick();
        assertEquals(-2, SharedPrefs.getInstance().getInt("mode_smart_by_power_mode", -1));
    }

    @Test
    public void levelOffTheSeekBarStepKeepsItsValueOnReopen() {
        SmartModePowerActivity power = openSmart(R.id.ll_mode_power, SmartModePowerActivity.class);
        ((SeekBar) power.findViewById(R.id.seek_bar_power)).setProgress(8); // 13 %
        power.findViewById(R.id.power_auto_enable).performClick();
        // Progress 8 is stored as 13, and on reopening the screen shows 13% and enabling again
        // keeps 13 rather than moving it to another value.
        assertEquals(13, SharedPrefs.getInstance().getInt("mode_smart_by_power_value", 0));

        power = openSmart(R.id.ll_mode_power, SmartModePowerActivity.class);
        assertEquals("13%", text(power.getWindow().getDecorView(), R.id.tv_power_percentage));
        power.findViewById(R.id.power_auto_enable).performClick();
        assertEquals(13, SharedPrefs.getInstance().getInt("mode_smart_by_power_value", 0));
    }

    @Test
    public void levelMetAsTheServiceStartsAppliesModeOnceLoaded() {
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.putBoolean("mode_smart_by_power", true);
        // The rule is enabled at 30 with Prolong (-2) before the service exists.
        prefs.putInt("mode_smart_by_power_value", 30);
        prefs.putInt("mode_smart_by_power_mode", -2); // Prolong
        // A sticky level of 30 out of 100, with no status or plug extras.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        List<Runnable> background = new ArrayList<>(); // the mode list loads only after the sticky level arrives
        // Background tasks are collected rather than run, so the service's receiver gets the
        // sticky level while the mode list is still not loaded.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Robolectric.buildService(KuBatteryService.class).create(); // ModeManager.init, then the battery receiver
        // The first idle delivers the sticky level; the queued tasks then run from a copy, since a
        // task adding to background during forEach would throw ConcurrentModificationException,
        // and the second idle runs what they posted.
        shadowOf(Looper.getMainLooper()).idle();
        new ArrayList<>(background).forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ModeManager.getInstance().getModeType());
    }
}
