package com.valdevo.kubattery.function.mode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.valdevo.kubattery.service.KuBatteryService;
import com.valdevo.kubattery.ui.MainActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as a user does and plays the host's part: it delivers startService calls. Each
 * test runs as a fresh process: the singletons and the default EventBus are dropped around it.
 */
public abstract class GStart {
    private static ServiceController<KuBatteryService> service;
    private static int broadcastsSeen;
    private static final String[] SINGLETONS = {
            "com.valdevo.battery.core.cache.ScanController",
            "com.valdevo.battery.core.cache.store.CacheDatabase",
            "com.valdevo.battery.core.process.ProcessManager",
            "com.valdevo.battery.core.process.WhiteListManager",
            "com.valdevo.kubattery.ui.BatteryNotifier",
            "com.valdevo.kubattery.function.home.HomeState",
            "com.valdevo.kubattery.function.mode.ModeManager",
            "com.valdevo.kubattery.function.mode.SmartModeManager",
    };

    @BeforeClass
    @AfterClass
    public static void freshProcess() throws Exception {
        for (String name : SINGLETONS) {
            try {
                set(Class.forName(name), "instance", null);
            } catch (ReflectiveOperationException absent) {
                // not in this build
            }
        }
        set(EventBus.class, "defaultInstance", null);
        set(SmartModeManager.class, "currentState", -1);
    }

    @After
    public void tearDown() throws Exception {
        freshProcess();
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** MainActivity on the given tab, with the service it starts running. */
    public static ActivityController<MainActivity> main(int tab) {
        service = null;
        broadcastsSeen = shadowOf(app()).getBroadcastIntents().size();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(app(), MainActivity.class).putExtra("TAB", tab);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return main;
    }

    /**
     * Runs the main looper, hands every started KuBatteryService intent to the service and every
     * sent broadcast to the manifest's receivers that match it.
     */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = shadowOf(app()).getBroadcastIntents();
            while (broadcastsSeen < sent.size()) {
                Intent broadcast = sent.get(broadcastsSeen++);
                for (ResolveInfo r : app().getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
                    try {
                        ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance())
                                .onReceive(app(), broadcast);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            Intent next;
            while ((next = shadowOf(app()).getNextStartedService()) != null) {
                if (!KuBatteryService.class.getName().equals(next.getComponent().getClassName())) {
                    continue;
                }
                if (service == null) {
                    service = Robolectric.buildService(KuBatteryService.class, next).create();
                }
                service.withIntent(next).startCommand(0, 1);
            }
        }
    }

    /** Builds the activity that the given one started last, resumed. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        idle();
        return activity;
    }

    /** Lays a list out so that its rows exist. */
    public static android.support.v7.widget.RecyclerView list(android.view.View list) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return (android.support.v7.widget.RecyclerView) list;
    }

    public static android.view.View row(android.view.View list, int position) {
        return list(list).findViewHolderForAdapterPosition(position).itemView;
    }
}
