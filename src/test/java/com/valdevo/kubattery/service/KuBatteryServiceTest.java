/*
 * Tests KuBatteryService as the main screen starts it. Battery broadcasts update the ongoing
 * notification, the alerts and the widget, and quiet hours hold alerts back. System broadcasts
 * become EventBus events, and a boot broadcast starts the service and the floating window. Events
 * subscribes to EventBus and appends every FlagHolder, ToggleHolder, IntentHolder and
 * NameListEvent to one list in arrival order, so the assertions read events by index.
 * startService, send and title wrap AppStart so that each broadcast is delivered and the main
 * looper idled before anything is checked.
 */
package com.valdevo.kubattery.service;

import static com.valdevo.kubattery.ui.AppStart.app;
import static com.valdevo.kubattery.ui.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;

import com.valdevo.battery.core.event.NameListEvent;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.floatwindow.FloatingWindowService;
import com.valdevo.kubattery.function.home.OneKeyOptimizationActivity;
import com.valdevo.kubattery.function.mode.ModeManager;
import com.valdevo.kubattery.function.widget.BatteryAppWidgetProvider;
import com.valdevo.kubattery.model.FlagHolder;
import com.valdevo.kubattery.model.IntentHolder;
import com.valdevo.kubattery.model.ToggleHolder;
import com.valdevo.kubattery.ui.AppStart;
import com.valdevo.kubattery.ui.AppTestBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KuBatteryServiceTest extends AppTestBase {

    /** Records the events the service posts. */
    public static class Events {
        /**
         * Synchronized because the test thread reads the list while events may be added from other
         * threads.
         */
        public final List<Object> seen = java.util.Collections.synchronizedList(new ArrayList<>());

        @Subscribe
        public void on(FlagHolder e) {
            seen.add(e);
        }

        @Subscribe
        public void on(ToggleHolder e) {
            seen.add(e);
        }

        @Subscribe
        public void on(IntentHolder e) {
            seen.add(e);
        }

        @Subscribe
        public void on(NameListEvent e) {
            seen.add(e);
        }
    }

    /** The service as the main screen starts it. */
    private static void startService() {
        // Passing null makes AppStart.main go through the splash; it also creates and starts the
        // service.
        AppStart.main(null);
    }

    private static void send(Intent intent) {
        // sendBroadcast only queues delivery; idle then runs the receivers before the caller
        // checks anything.
        app().sendBroadcast(intent);
        idle();
    }

    private static String title(int id) {
        // Reads the hint line from the notification's rendered content view; if no notification
        // has that id, this throws.
        return AppStart.text(AppStart.notification(id), R.id.tv_sbattery_status_hint);
    }

    @Test
    public void batteryBroadcastsUpdateWidgetNotificationAndAlerts() {
        startService();
        AppStart.batteryBroadcast(99, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        // Level 100 while charging at 460 tenths (46.0 degrees Celsius) is expected to produce
        // three things: 100 % in notification 10000, the full-charge title in 10001 and the
        // high-temperature title in 10004.
        AppStart.batteryBroadcast(100, BatteryManager.BATTERY_STATUS_CHARGING, 460);
        assertEquals("100 %", AppStart.text(AppStart.notification(10000), R.id.tv_notification_power_percent));
        assertEquals(app().getString(R.string.notice_title_complete), title(10001));
        assertEquals(app().getString(R.string.notice_title_tem_high), title(10004));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling and resending at 470 checks that the temperature alert is not posted again
        // while the charger stays connected.
        nm.cancel(10004);
        AppStart.batteryBroadcast(100, BatteryManager.BATTERY_STATUS_CHARGING, 470);
        assertNull(AppStart.notification(10004)); // once until unplugged
        // A disconnect resets that, so the same broadcast shows the alert again.
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        AppStart.batteryBroadcast(100, BatteryManager.BATTERY_STATUS_CHARGING, 470);
        assertNotNull(AppStart.notification(10004));
        List<Intent> sent = shadowOf((Application) app()).getBroadcastIntents();
        // The last broadcast sent must be the widget update addressed to BatteryAppWidgetProvider.
        Intent widget = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widget.getAction());
        assertEquals(BatteryAppWidgetProvider.class.getName(), widget.getComponent().getClassName());

        // At 30 percent while discharging, notification 10007 suggests power-save mode. After mode
        // type 2 is applied, at 20 percent it shows the save-power title and opens
        // OneKeyOptimizationActivity.
        AppStart.batteryBroadcast(30, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        assertEquals(app().getString(R.string.notice_title_power_save_mode), title(10007));
        ModeManager.getInstance().applyModeType(2);
        AppStart.batteryBroadcast(20, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        assertEquals(app().getString(R.string.notice_title_save_power), title(10007));
        Notification low = shadowOf(nm).getNotification(10007);
        assertEquals(OneKeyOptimizationActivity.class.getName(),
                shadowOf(low.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void quietHoursHoldBackAllButOngoingNotification() {
        SharedPrefs prefs = SharedPrefs.getInstance();
        // Quiet hours from 00:00 to 23:59 cover nearly the whole day. The full-charge alert must
        // be held back, while the ongoing notification still shows.
        prefs.putBoolean("open_disturb_time", true);
        prefs.putString("detail_info_start_hour", "00");
        prefs.putString("detail_info_start_minute", "00");
        prefs.putString("detail_info_end_hour", "23");
        prefs.putString("detail_info_end_minute", "59");
        startService();
        AppStart.batteryBroadcast(99, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        AppStart.batteryBroadcast(100, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        assertNotNull(AppStart.notification(10000));
        assertNull(AppStart.notification(10001));
    }

    @Test
    public void powerScreenAndPackageEventsArePostedAndLockClearsApps() throws Exception {
        startService();
        Events events = new Events();
        // Registered after the service starts; the three sends below must produce exactly three
        // events, in this order.
        EventBus.getDefault().register(events);
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
        assertTrue(((FlagHolder) events.seen.get(0)).flag);
        assertFalse(((ToggleHolder) events.seen.get(1)).on);
        assertEquals("package:com.example.gone", ((IntentHolder) events.seen.get(2)).intent.getDataString());
        assertEquals(3, events.seen.size());

        // With lock_save on, a screen-off also leads to a NameListEvent after its ToggleHolder. It
        // can arrive later, so the loop idles for up to 10 seconds until the fifth event is in.
        SharedPrefs.getInstance().putBoolean("lock_save", true);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        for (long end = System.currentTimeMillis() + 10000; events.seen.size() < 5 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        assertTrue(events.seen.get(4) instanceof NameListEvent);
    }

    @Test
    public void bootStartsServiceAndFloatWindowWhenOn() throws Exception {
        SharedPrefs.getInstance().putBoolean("create_floating_window", true);
        Application application = (Application) app();
        // Clearing earlier starts makes the next two recorded services the ones the boot receivers
        // started.
        shadowOf(application).clearStartedServices();
        // The system hands BOOT_COMPLETED to the receivers the manifest declares for it.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Looks up this app's own receivers for BOOT_COMPLETED in the manifest and calls onReceive
        // on a new instance of each.
        for (ResolveInfo r : app().getPackageManager().queryBroadcastReceivers(boot, 0)) {
            if (r.activityInfo.packageName.equals(app().getPackageName())) {
                ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app(), boot);
            }
        }
        Intent first = shadowOf(application).getNextStartedService();
        assertEquals(KuBatteryService.class.getName(), first.getComponent().getClassName());
        // The main service comes first, with action start_from_boot. FloatingWindowService follows
        // because create_floating_window was set on.
        assertEquals("start_from_boot", first.getAction());
        assertEquals(FloatingWindowService.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
    }
}
