/*
 * Helpers that start the app the way the system does and read what it shows. main() goes through
 * launcherIntent and splashHandOver unless it is given an intent, then builds MainActivity. It
 * picks the KuBatteryService start out of the services the screen started and creates that service
 * only once, keeping it and its intent in static fields that later calls share. battery builds
 * ACTION_BATTERY_CHANGED intents: batteryBroadcast delivers them through the looper, and
 * setBattery also hands them straight to BatteryMonitor. idle and runFor advance the main looper.
 */
package com.valdevo.kubattery.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.service.KuBatteryService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a tap on its icon does: the launcher's splash, then the screen it opens.
 */
public final class AppStart {

    private AppStart() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due, then one frame (a pending layout holds other messages until it runs). */
    public static void idle() {
        // First runs everything already due, then advances 17 ms, just over one 16 ms frame, so
        // that a layout posted during the first pass also runs.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLooper.idleMainLooper(17, TimeUnit.MILLISECONDS);
    }

    /** The intent the launcher sends for the app's icon. */
    public static Intent launcherIntent() {
        // getLaunchIntentForPackage returns null if no launcher activity is declared, which would
        // throw on the next line.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Moves the clock frame by frame, running what falls due. */
    public static void runFor(long millis) {
        // Steps of 16 ms; for 2000 ms that is 125 steps, t going from 0 to 1984.
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets the splash fade and hand over; returns the intent it started. */
    public static Intent splashHandOver() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        runFor(2000);
        // Null if the splash has not started its successor within those 2000 ms.
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The intent the main screen last started KuBatteryService with. */
    public static Intent serviceIntent;
    /** This test's KuBatteryService, created once as the system does. */
    public static org.robolectric.android.controller.ServiceController<KuBatteryService> service;

    /**
     * The main screen as the splash opens it (or with the given intent), resumed; the service it
     * starts is then created and started, as the system does.
     */
    public static MainActivity main(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent == null ? splashHandOver() : intent).setup().get();
        // The main screen may start other services first. The loop skips them until it reaches the
        // KuBatteryService intent, and throws if none was started.
        serviceIntent = shadowOf(main).getNextStartedService();
        while (!KuBatteryService.class.getName().equals(serviceIntent.getComponent().getClassName())) {
            serviceIntent = shadowOf(main).getNextStartedService();
        }
        // The service is created only on the first call; later calls only deliver another start
        // command to the same instance.
        if (service == null) {
            service = Robolectric.buildService(KuBatteryService.class, serviceIntent).create();
        }
        // startCommand(0, 1) passes no flags and start id 1.
        service.withIntent(serviceIntent).startCommand(0, 1);
        idle();
        return main;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Notification id as the status bar shows it, or null. */
    public static View notification(int id) {
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        // Inflates the RemoteViews into a throwaway FrameLayout parent so its views can be
        // searched like an ordinary layout.
        return n == null ? null : n.contentView.apply(app(), new FrameLayout(app()));
    }

    /** Taps a drawer item of the main screen; returns what it started. */
    public static Intent fromDrawer(MainActivity main, int item) {
        // Clearing first makes the returned intent the one this tap started, not an earlier one.
        shadowOf(main).clearNextStartedActivities();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /** A store app that opens market: links. */
    public static void installStore() {
        // Registers a store activity and a VIEW filter with the default category for the market
        // scheme, so market: intents resolve to it.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    /** A battery broadcast as the system sends it. */
    public static Intent battery(int level, int status, int tenthsCelsius) {
        // Scale is fixed at 100, so level is a percentage. The plugged extra is AC only while the
        // status is charging and 0 otherwise.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius)
                .putExtra(BatteryManager.EXTRA_PLUGGED, status == BatteryManager.BATTERY_STATUS_CHARGING ? BatteryManager.BATTERY_PLUGGED_AC : 0);
    }

    /** The system's sticky battery broadcast, delivered. */
    public static void batteryBroadcast(int level, int status, int tenthsCelsius) {
        // A sticky broadcast is also handed to receivers registered later for the action; idle
        // then runs the receivers already registered.
        app().sendStickyBroadcast(battery(level, status, tenthsCelsius));
        idle();
    }

    /** Puts the phone's battery in the given state: the sticky broadcast, as the monitor reads it. */
    public static void setBattery(int level, int status, int tenthsCelsius) {
        Intent intent = battery(level, status, tenthsCelsius);
        app().sendStickyBroadcast(intent);
        // Passes the intent to the monitor directly, so its state is set without idling the
        // looper.
        BatteryMonitor.getInstance().handleIntent(intent);
    }
}
