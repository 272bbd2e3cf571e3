/*
 * Tests the settings screen as opened from the drawer. Each switch must write its SharedPrefs key
 * and change behaviour: notifications, temperature unit, launcher shortcut broadcasts, BusinessLib
 * lock scenes and the floating-window service. The quiet-hours and charge-monitor screens must
 * hand their results back. openSettings builds SettingActivity from the intent the settings drawer
 * item starts on a fresh main screen. usageAccess sets this app's usage-stats app-op, so the
 * floating-window path can be driven with access both missing and granted.
 */
package com.valdevo.kubattery.ui;

import static com.valdevo.kubattery.ui.AppStart.app;
import static com.valdevo.kubattery.ui.AppStart.fromDrawer;
import static com.valdevo.kubattery.ui.AppStart.main;
import static com.valdevo.kubattery.ui.AppStart.notification;
import static com.valdevo.kubattery.ui.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import com.business.scene.BusinessLib;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.floatwindow.FloatingWindowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTestBase {

    private static SharedPrefs prefs() {
        return SharedPrefs.getInstance();
    }

    /** Settings as the drawer opens them. */
    private static ActivityController<SettingActivity> openSettings() {
        // A main screen is created first so settings start from the same intent a drawer tap
        // gives.
        return Robolectric.buildActivity(SettingActivity.class, fromDrawer(main(null), R.id.nav_settings)).setup();
    }

    @Test
    public void switchesWritePreferencesAndTakeEffect() {
        SettingActivity s = openSettings().get();
        // Each click flips one switch from its default; every getBoolean below passes the opposite
        // of the expected value as default, so a key that was never written fails the check (for
        // example lower_power_switch must read false despite a true default).
        s.findViewById(R.id.setting_item_lower_power_switch).performClick();
        s.findViewById(R.id.setting_item_usage_reminder_switch).performClick();
        s.findViewById(R.id.setting_item_change_complete_switch).performClick();
        s.findViewById(R.id.setting_item_clear_background_switch).performClick();
        assertFalse(prefs().getBoolean("lower_power_switch", true));
        assertFalse(prefs().getBoolean("usage_switch", true));
        assertFalse(prefs().getBoolean("complete_switch", true));
        assertTrue(prefs().getBoolean("lock_save", false));
        // With complete_switch off, charging from 99 to 100 must post no notification with id
        // 10001.
        AppStart.batteryBroadcast(99, android.os.BatteryManager.BATTERY_STATUS_CHARGING, 300);
        AppStart.batteryBroadcast(100, android.os.BatteryManager.BATTERY_STATUS_CHARGING, 300);
        assertNull(notification(10001));

        // Tapping the temperature row switches the unit; both the row label and the ongoing
        // notification 10000 must follow.
        s.findViewById(R.id.setting_item_battery_temperature_container).performClick();
        assertEquals("℉", text(s, R.id.setting_item_battery_temperature_switch));
        assertTrue(text(notification(10000), R.id.tv_notification_temperature).endsWith("°F"));

        // Only the last recorded broadcast is checked: turning on must end with INSTALL_SHORTCUT
        // and set create_mode_shortcut, and turning off must end with UNINSTALL_SHORTCUT.
        s.findViewById(R.id.setting_item_shortcut_switch).performClick();
        assertTrue(prefs().getBoolean("create_mode_shortcut", false));
        List<Intent> sent = shadowOf((android.app.Application) app()).getBroadcastIntents();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(sent.size() - 1).getAction());
        s.findViewById(R.id.setting_item_shortcut_switch).performClick();
        sent = shadowOf((android.app.Application) app()).getBroadcastIntents();
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(sent.size() - 1).getAction());
    }

    /**
     * Sets the mode for this process's uid and package name, the pair a usage-access check for
     * this app would look up.
     */
    private static void usageAccess(int mode) {
        ((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), mode);
    }

    @Test
    public void lockerSwitchesTurnTheLockScenesOffAndOn() {
        SettingActivity s = openSettings().get();
        // The lock states are read first because the test does not fix them; the
        // close-charge-locker box is checked exactly when charge locking is off, and each click
        // must invert its scene.
        boolean charge = BusinessLib.getChargeLockStatus();
        boolean screen = BusinessLib.getScreenLockStatus();
        assertEquals(!charge, ((CheckBox) s.findViewById(R.id.setting_item_close_charge_locker)).isChecked());
        s.findViewById(R.id.setting_item_close_charge_locker).performClick();
        s.findViewById(R.id.setting_item_close_locker).performClick();
        assertEquals(!charge, BusinessLib.getChargeLockStatus());
        assertEquals(!screen, BusinessLib.getScreenLockStatus());
    }

    @Test
    public void floatWindowNeedsUsageAccessFirstAndStaysOffOnceSwitchedOff() {
        // Without usage access, the float switch must send the user to the usage-access settings
        // and leave create_floating_window false.
        usageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<SettingActivity> c = openSettings();
        SettingActivity s = c.get();
        s.findViewById(R.id.setting_item_float_window_switch).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(s).getNextStartedActivity().getAction());
        assertFalse(prefs().getBoolean("create_floating_window", false));

        // Granting access and then resuming finishes the pending request: the key turns true and
        // FloatingWindowService is started.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        c.pause().resume();
        assertTrue(prefs().getBoolean("create_floating_window", false));
        assertEquals(FloatingWindowService.class.getName(), shadowOf(s).getNextStartedService().getComponent().getClassName());

        // After switching off and resuming, no service may be queued; this relies on
        // getNextStartedService above having taken the earlier start off the queue.
        s.findViewById(R.id.setting_item_float_window_switch).performClick();
        c.pause().resume();
        assertFalse(prefs().getBoolean("create_floating_window", true));
        assertNull(shadowOf(s).getNextStartedService());
    }

    @Test
    public void quietHoursEnableReturnsTimesDisableClears() {
        SettingActivity s = openSettings().get();
        // The row starts SettingDisturbActivity; its intent is kept so results can be handed back
        // with receiveResult.
        s.findViewById(R.id.setting_item_do_not_disturb_container).performClick();
        Intent open = shadowOf(s).getNextStartedActivity();
        SettingDisturbActivity d = Robolectric.buildActivity(SettingDisturbActivity.class, open).setup().get();
        // Enable must finish with RESULT_OK and set open_disturb_time; its result intent then
        // makes the row show "22:00-06:00".
        d.findViewById(R.id.detail_info_time_enable).performClick();
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertTrue(prefs().getBoolean("open_disturb_time", false));
        shadowOf(s).receiveResult(open, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertEquals("22:00-06:00", text(s, R.id.setting_item_do_not_disturb_time));

        // A second screen from the same intent: disable clears the key, and a cancelled result
        // with no data must leave the do-not-disturb switch visible.
        d = Robolectric.buildActivity(SettingDisturbActivity.class, open).setup().get();
        d.findViewById(R.id.detail_info_time_disable).performClick();
        assertFalse(prefs().getBoolean("open_disturb_time", true));
        shadowOf(s).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, s.findViewById(R.id.setting_item_do_not_disturb_switch).getVisibility());
    }

    @Test
    public void chargeMonitorSwitchStoresReminder() {
        SettingActivity s = openSettings().get();
        s.findViewById(R.id.setting_item_charge_monitor_container).performClick();
        // The charge-monitor row starts SettingChargeActivity; one tap on its switch must turn
        // charging_monitor_reminder off from a true default.
        SettingChargeActivity c = Robolectric.buildActivity(SettingChargeActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        c.findViewById(R.id.change_complete_switch).performClick();
        assertFalse(prefs().getBoolean("charging_monitor_reminder", true));
    }
}
