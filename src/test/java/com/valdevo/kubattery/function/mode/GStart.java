/*
 * Stands in for the Android host in Robolectric tests of the app. main() builds MainActivity with
 * AsyncTask work run inline. idle() then repeatedly drains the main looper, hands newly sent
 * broadcasts to the manifest's receivers and feeds service starts to a single KuBatteryService
 * controller. Two static fields carry state between calls: the service controller and
 * broadcastsSeen, the count of broadcasts already delivered. main() resets both, so it has to come
 * before idle() in each test. freshProcess clears singletons by reflection before the class and
 * after every test, and next, list, row, text and battery build on idle for navigation and view
 * checks.
 */
package com.valdevo.kubattery.function.mode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valdevo.battery.core.CoreTestBase;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.service.KuBatteryService;
import com.valdevo.kubattery.ui.BatteryNotifier;
import com.valdevo.kubattery.ui.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app and plays the host's part: it hands started services and sent broadcasts to the
 * manifest's service and receivers. Each test is a fresh process: singletons and EventBus go.
 */
public abstract class GStart {
    /**
     * The one KuBatteryService controller that idle feeds service starts to; it is null until the
     * first start and is then reused, so later starts reach the same instance through
     * startCommand.
     */
    private static ServiceController<KuBatteryService> service;
    /**
     * Position in the application's recorded broadcast list up to which broadcasts have already
     * been delivered; broadcasts before it are never delivered again.
     */
    private static int broadcastsSeen;

    @BeforeClass
    public static void freshProcess() throws Exception {
        // Core singletons are reset first, then the static fields of BatteryNotifier and
        // SmartModeManager, so a test class does not see state left by another one.
        CoreTestBase.resetSingletons();
        set(BatteryNotifier.class, "instance", null);
        set(SmartModeManager.class, "instance", null);
        set(SmartModeManager.class, "currentState", -1);
    }

    @After
    public void tearDown() throws Exception {
        // @BeforeClass runs once per class, so repeating the reset after each test gives the next
        // test in the same class a clean start as well.
        freshProcess();
    }

    /**
     * Passing null as the receiver to field.set means this works only for static fields, whatever
     * their access modifier.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The main screen as notification 10008 opens it (rank tab), with its service running. */
    public static ActivityController<MainActivity> main() {
        service = null;
        // Recording the current count means idle delivers only broadcasts sent from this point on,
        // not those left by an earlier test.
        broadcastsSeen = shadowOf(app()).getBroadcastIntents().size();
        // Runs AsyncTask bodies inline, so background loads have finished by the time idle()
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(app(), MainActivity.class).putExtra("TAB", 3);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Idling after setup delivers whatever the activity sent or started during creation, such
        // as its service start, before the controller is returned.
        idle();
        return main;
    }

    /** Save tab -> mode card. */
    public static ActivityController<BatteryModeActivity> modeScreen(Activity main) {
        // The save tab click is processed by idle before select_mode is clicked.
        main.findViewById(R.id.tab_save).performClick();
        idle();
        main.findViewById(R.id.select_mode).performClick();
        return next(main, BatteryModeActivity.class);
    }

    public static void idle() {
        // Five rounds allow chains in which a receiver posts to the looper or starts the service
        // and that in turn sends another broadcast; anything still pending after the fifth round
        // is left undelivered.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = shadowOf(app()).getBroadcastIntents();
            // Delivers in send order and advances broadcastsSeen one at a time; the size is
            // checked on every pass.
            while (broadcastsSeen < sent.size()) {
                Intent broadcast = sent.get(broadcastsSeen++);
                // Every receiver the package manager matches for the intent gets a new instance
                // through its public no-argument constructor.
                for (ResolveInfo r : app().getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
                    try {
                        ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app(), broadcast);
                    } catch (ReflectiveOperationException e) {
                        // A class that cannot be loaded or instantiated fails the test instead of
                        // being skipped.
                        throw new AssertionError(e);
                    }
                }
            }
            Intent next;
            // Drains every queued service start; starts for classes other than KuBatteryService
            // are consumed and dropped.
            while ((next = shadowOf(app()).getNextStartedService()) != null) {
                if (KuBatteryService.class.getName().equals(next.getComponent().getClassName())) {
                    if (service == null) {
                        // create() runs only on the first start after main(), so onCreate happens
                        // once and later starts go only to startCommand.
                        service = Robolectric.buildService(KuBatteryService.class, next).create();
                    }
                    // Every start is delivered with flags 0 and start id 1.
                    service.withIntent(next).startCommand(0, 1);
                }
            }
        }
    }

    /** The activity that the given one started last, resumed. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the activity's queue, so two calls never
        // return the same start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        idle();
        return activity;
    }

    public static RecyclerView list(View list) {
        // Raw ints used as measure specs carry mode UNSPECIFIED with sizes 1080 and 1920; the
        // layout that follows binds the rows, so holders exist for
        // findViewHolderForAdapterPosition.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return (RecyclerView) list;
    }

    public static View row(View list, int position) {
        // Only positions that the layout in list() bound have a holder; for any other position the
        // holder is null.
        return list(list).findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void battery(int level, int plugged) {
        // Sticky, so receivers registered later still get the last level; a scale of 100 makes the
        // level a percent.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? 3 : 2)); // discharging : charging
        // idle hands the broadcast to the manifest receivers and runs what the registered ones
        // post.
        idle();
    }
}
