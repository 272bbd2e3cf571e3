/*
 * Gives part H's activity tests their common steps. Battery states are posted as sticky broadcasts
 * and also handed straight to BatteryMonitor. Started activities and services are built from the
 * intents that the shadows recorded. A wait loop advances the paused main looper and polls until
 * the AsyncTask pool is idle and a condition holds. The view helpers read texts and lay out a view
 * at a fixed size.
 */
package com.valdevo.kubattery.function;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.battery.core.database.ProviderContract;
import com.valdevo.kubattery.service.KuBatteryService;
import com.valdevo.kubattery.ui.AppTestBase;
import com.valdevo.kubattery.ui.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Shared steps of part H's tests: the battery as KuBatteryService hands it to BatteryMonitor, the
 * main screen as the launcher opens it, and the screen that a tap opened next.
 */
public abstract class HTestBase extends AppTestBase {
    protected final Context app = RuntimeEnvironment.getApplication();

    /** Lets the background loads of a test end before the next test starts. */
    @After
    public void waitForPool() throws Exception {
        waitFor(() -> true);
    }

    /**
     * Like CoreTestBase.waitFor, but moves the clock 20 ms a round: with frames paused, a pending
     * layout holds back the main looper's messages until the next frame.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The cast holds because AsyncTask's shared pool executor is a ThreadPoolExecutor; its
        // counters show whether any background load is still running or queued.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Because of the short-circuit, the condition is called only once the pool is idle, so
            // it never reads views while a load is still writing them.
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && condition.call()) {
                return;
            }
            // The timeout is 20 seconds of wall-clock time, not looper time; when it passes, the
            // test fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives the pool threads real time to run between rounds.
            Thread.sleep(10);
        }
    }

    protected void battery(int level, int status, int plugged) {
        // With a scale of 100, the level is already a percentage.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
                .putExtra("status", status).putExtra("plugged", plugged);
        // The sticky copy serves receivers registered later. The direct handleIntent call updates
        // the monitor now, without waiting for delivery.
        app.sendStickyBroadcast(intent);
        BatteryMonitor.getInstance().handleIntent(intent);
    }

    protected void charging(int level) {
        // POWER_CONNECTED goes in before the level so that the monitor counts the following state
        // as a charge in progress.
        BatteryMonitor.getInstance().handleIntent(new Intent(Intent.ACTION_POWER_CONNECTED));
        battery(level, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
    }

    protected MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    /** The last start of service {@code type} that {@code from} asked for. */
    protected static Intent nextService(Activity from, Class<?> type) {
        // Started services of other types are taken off the queue and dropped. If none matches,
        // started becomes null and the loop throws NullPointerException.
        Intent started = shadowOf(from).getNextStartedService();
        while (!type.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(from).getNextStartedService();
        }
        return started;
    }

    /** The main screen and the KuBatteryService it starts (which sets up ModeManager, among others). */
    protected MainActivity startMainAndService() {
        MainActivity main = startMain();
        // Start id 1, as for the first start the system would give.
        Robolectric.buildService(KuBatteryService.class, nextService(main, KuBatteryService.class)).create().startCommand(0, 1);
        return main;
    }

    /** Starts the activity that {@code from} asked for last, checking that it is {@code type}. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        // If nothing was started, the intent is null and the next line throws
        // NullPointerException; a different activity type fails with its class name.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(View root, int id) {
        // The id must name a TextView in this tree; otherwise the call throws ClassCastException
        // or NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        // Searches the whole window through its decor view, including views outside the content
        // layout.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected void chargeRecord(String date, int type) {
        ContentValues values = new ContentValues();
        values.put(ProviderContract.ChargeColumns.CHARGE_DATE, date);
        values.put(ProviderContract.ChargeColumns.CHARGE_TYPE, type);
        // The record goes through the app's content provider, so screens reading charge history
        // see it like a real charge.
        app.getContentResolver().insert(ProviderContract.ChargeColumns.CONTENT_URI, values);
    }

    protected static void layout(View view) {
        // An exact 480 x 1600 size makes views such as a RecyclerView create and place their child
        // rows without a window frame.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }
}
