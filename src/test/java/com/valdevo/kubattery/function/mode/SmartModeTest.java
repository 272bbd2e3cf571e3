package com.valdevo.kubattery.function.mode;

import static com.valdevo.kubattery.function.mode.GStart.idle;
import static com.valdevo.kubattery.function.mode.GStart.row;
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
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmartModeTest extends GStart {

    private BatteryModeActivity screen;

    /** Save tab -> mode card -> Smart tab -> the given row. */
    private <T extends Activity> T openSmart(int rowId, Class<T> type) {
        if (screen == null) {
            Activity main = GStart.main(3).get();
            main.findViewById(R.id.tab_save).performClick();
            idle();
            main.findViewById(R.id.select_mode).performClick();
            screen = GStart.next(main, BatteryModeActivity.class).get();
            ((ViewPager) screen.findViewById(R.id.vp_mode)).setCurrentItem(1);
            idle();
        }
        screen.findViewById(rowId).performClick();
        return GStart.next(screen, type).get();
    }

    private void chooseMode(Activity screen, int chooser, String tag, int position) {
        screen.findViewById(chooser).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) ((android.support.v4.app.FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentByTag(tag);
        row(dialog.getDialog().findViewById(R.id.dialog_content_recycleview), position).performClick();
        dialog.getDialog().findViewById(R.id.dialog_ok).performClick();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) GStart.app().getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) GStart.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private String fireNextAlarm() throws Exception {
        PendingIntent operation = alarms().getNextScheduledAlarm().operation;
        String action = shadowOf(operation).getSavedIntent().getAction();
        operation.send();
        idle();
        return action;
    }

    @Test
    public void timeRuleAppliesModeAtStartAndTellsTheEnd() throws Exception {
        SmartModeTimeActivity time = openSmart(R.id.ll_mode_time, SmartModeTimeActivity.class);
        chooseMode(time, R.id.ll_mode_time_select, ">>> smart mode time", 2); // Sleep
        time.findViewById(R.id.tv_enable).performClick();
        assertTrue(time.isFinishing());

        assertEquals(SmartModeReceiver.ACTION_START, fireNextAlarm());
        assertEquals(3, ModeManager.getInstance().getModeType());
        assertEquals("Smart mode is on", shadowOf(notifications().getNotification(10006)).getContentTitle());

        assertEquals(SmartModeReceiver.ACTION_END, fireNextAlarm());
        assertEquals("Smart mode ended", shadowOf(notifications().getNotification(10006)).getContentTitle());
        assertNotNull(alarms().peekNextScheduledAlarm()); // the next start
    }

    @Test
    public void equalTimesAreRefusedAndDisableCancels() {
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.putString2("mode_smart_by_time_start_hour", "06");
        SmartModeTimeActivity time = openSmart(R.id.ll_mode_time, SmartModeTimeActivity.class);
        time.findViewById(R.id.tv_enable).performClick();
        assertTrue(ShadowToast.showedCustomToast("Start and end time must differ", R.id.tv_toast));
        assertFalse(time.isFinishing());
        assertNull(alarms().peekNextScheduledAlarm());

        prefs.putString2("mode_smart_by_time_start_hour", "22");
        openSmart(R.id.ll_mode_time, SmartModeTimeActivity.class).findViewById(R.id.tv_enable).performClick();
        assertNotNull(alarms().peekNextScheduledAlarm());
        time = openSmart(R.id.ll_mode_time, SmartModeTimeActivity.class);
        time.findViewById(R.id.tv_disable).performClick();
        assertNull(alarms().peekNextScheduledAlarm());
        assertFalse(prefs.getBoolean("mode_smart_by_time", true));
    }

    private void batteryAt(int level, int plugged) {
        GStart.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0
                        ? BatteryManager.BATTERY_STATUS_DISCHARGING : BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
    }

    @Test
    public void levelRuleAppliesModeAtThreshold() {
        SmartModePowerActivity power = openSmart(R.id.ll_mode_power, SmartModePowerActivity.class);
        ((SeekBar) power.findViewById(R.id.seek_bar_power)).setProgress(25); // 20 %
        chooseMode(power, R.id.ll_mode_choose, ">>> smart mode power", 1); // Prolong
        power.findViewById(R.id.power_auto_enable).performClick();
        assertEquals(20, SharedPrefs.getInstance().getInt("mode_smart_by_power_value", 0));

        batteryAt(21, 0);
        assertNull(notifications().getNotification(10005));
        batteryAt(20, 0);
        assertEquals(2, ModeManager.getInstance().getModeType());
        assertNotNull(notifications().getNotification(10005));
    }

    @Test
    public void levelRuleSkipsWhileChargingWhenAsked() {
        SmartModePowerActivity power = openSmart(R.id.ll_mode_power, SmartModePowerActivity.class);
        chooseMode(power, R.id.ll_mode_choose, ">>> smart mode power", 2); // Sleep, at 20 %
        ((CheckBox) power.findViewById(R.id.switch_plugged_in)).setChecked(true);
        power.findViewById(R.id.power_auto_enable).performClick();

        batteryAt(20, BatteryManager.BATTERY_PLUGGED_AC);
        assertNull(notifications().getNotification(10005));
        batteryAt(21, 0);
        batteryAt(20, 0);
        assertEquals(3, ModeManager.getInstance().getModeType());
    }
}
