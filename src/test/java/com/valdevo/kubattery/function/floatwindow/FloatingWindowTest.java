/*
 * Checks the floating window feature under Robolectric, from the settings switch to the toggle
 * panel. The test grants usage-stats access, puts a launcher in front and turns the switch on. It
 * then captures the service intent that the switch sends and starts FloatingWindowService by hand.
 * Next it finds the overlay among the views the shadow window manager holds and taps it to open
 * FloatWindowActivity. Finally it presses all eight toggles and compares the adapter's private
 * state array, read by reflection, before and after.
 */
package com.valdevo.kubattery.function.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.HTestBase;
import com.valdevo.kubattery.ui.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest extends HTestBase {

    /**
     * Registers a home activity for the HOME intent and a foreground move of that same package one
     * second ago, so a usage-stats query for the app in front sees the launcher.
     */
    private void launcherInFront() {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                "com.example.launcher", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /**
     * Reads the adapter's private states array by name. The clone keeps the snapshot fixed if the
     * adapter later writes into that same array.
     */
    private static boolean[] states(FloatWindowAdapter adapter) throws Exception {
        Field states = FloatWindowAdapter.class.getDeclaredField("states");
        states.setAccessible(true);
        return ((boolean[]) states.get(adapter)).clone();
    }

    @Test
    public void settingStartsOverlayOnHomeScreenWhoseTapOpensTogglesThatChangeSettings() throws Exception {
        // Usage-stats access is allowed for this uid and package, so the usage events added by
        // launcherInFront can be read.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        launcherInFront();
        // Bluetooth is declared present, so its toggle takes part like the others.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        charging(60);
        startMainAndService();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_item_float_window_switch).performClick();
        // Clicking the switch only asks for the service; the captured intent is used below to
        // create and start it.
        Intent start = nextService(settings, FloatingWindowService.class);

        ServiceController<FloatingWindowService> service =
                Robolectric.buildService(FloatingWindowService.class, start).create().startCommand(0, 1);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The service's window is the last one added, so it is taken from the end of the list.
        View overlay = windows.get(windows.size() - 1);
        // A service may only add an overlay window; the default application type fails on a device.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);
        // Waits until both the overlay and its icon are shown.
        waitFor(() -> overlay.getVisibility() == View.VISIBLE
                && overlay.findViewById(R.id.iv_float_window_show).getVisibility() == View.VISIBLE);

        overlay.performClick();
        FloatWindowActivity panel = next(settings, FloatWindowActivity.class);
        RecyclerView grid = panel.findViewById(R.id.float_window_recycle_view);
        layout(grid);
        FloatWindowAdapter adapter = (FloatWindowAdapter) grid.getAdapter();
        assertEquals(8, grid.getChildCount());
        // This snapshot is taken before any tap and compared with the one taken after the states
        // are refreshed.
        boolean[] before = states(adapter);
        for (int i = 0; i < 8; i++) {
            grid.getChildAt(i).findViewById(R.id.item_icon).performClick();
        }
        // Location and mobile data (newest first) open their settings screens; the six others switch their setting.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Reloads the states before the second snapshot.
        adapter.refreshStates();
        boolean[] after = states(adapter);
        for (int i = 0; i < 8; i++) {
            // Every index except 1 and 6 must have changed. The message prints both arrays, so a
            // failing index can be read off.
            assertEquals("toggle " + i + " " + Arrays.toString(before) + Arrays.toString(after), i != 1 && i != 6, before[i] != after[i]);
        }

        panel.findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        // The settings button both opens SettingActivity and finishes the panel.
        assertTrue(panel.isFinishing());
        // Tears down the service built above.
        service.destroy();
    }
}
