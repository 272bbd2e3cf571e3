/*
 * Static helpers for auto-start tests. install creates fake user apps, each with a BOOT_COMPLETED
 * receiver and a running service, and openSaveTab and openAutoStartList drive the UI to the Save
 * tab and to the auto-start list. waitFor and settle advance the main looper in simulated time,
 * with waitFor also sleeping briefly in real time on each pass so background threads can progress.
 * nextActivity and nextService search the application's recorded starts and consume every start
 * before the match.
 */
package com.valdevo.kubattery.function.save;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.save.autostartlist.AutoStartOptActivity;
import com.valdevo.kubattery.ui.AppStart;
import com.valdevo.kubattery.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test setup: user apps that start at boot and run a service, and the way to the Save tab. */
public final class AutoStartApps {

    /** Installs each (package, label) pair with a BOOT_COMPLETED receiver and a running service. */
    public static void install(String... packagesAndLabels) {
        Application app = RuntimeEnvironment.getApplication();
        // Stopped apps stay out of scans for ten minutes; each test starts without any.
        PowerSaveManager.getInstance().clearIgnored();
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        // Arguments come in pairs, package then label; with an odd count, the last label read goes
        // past the end of the array.
        for (int i = 0; i < packagesAndLabels.length; i += 2) {
            String pkg = packagesAndLabels[i];
            ApplicationInfo ai = new ApplicationInfo();
            ai.packageName = pkg;
            ai.processName = pkg;
            ai.nonLocalizedLabel = packagesAndLabels[i + 1];
            // Each app gets its own uid 10100+i and pid 2000+i; i steps by 2, so the second app
            // gets uid 10102 and pid 2002.
            ai.uid = 10100 + i;
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            pi.applicationInfo = ai;
            shadowOf(app.getPackageManager()).installPackage(pi);
            ActivityInfo receiver = new ActivityInfo();
            receiver.packageName = pkg;
            receiver.name = pkg + ".BootReceiver";
            receiver.applicationInfo = ai;
            // The receiver and its BOOT_COMPLETED filter are both registered with the package
            // manager, so a query for boot receivers finds the app.
            shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
            shadowOf(app.getPackageManager()).addIntentFilterForReceiver(
                    new ComponentName(pkg, receiver.name), new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.process = pkg;
            service.pid = 2000 + i;
            // The service's process name equals the package name, as set on the ApplicationInfo
            // above.
            service.service = new ComponentName(pkg, pkg + ".SyncService");
            services.add(service);
        }
        // setServices replaces the whole list once after the loop, so a single install call covers
        // all apps, and a second call drops the services of the first.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    /** The app's main screen, started with the service as the system does, then a tap on the Save tab. */
    public static MainActivity openSaveTab() {
        // Opened on tab 3: the home tab's endless animation would keep the looper busy.
        MainActivity main = AppStart.main(new Intent(AppStart.app(), MainActivity.class).putExtra("TAB", 3));
        main.findViewById(R.id.tab_save).performClick();
        // Lets 500 ms of simulated time pass so the tab switch and what it posts are handled.
        settle();
        return main;
    }

    /** Save tab, then a tap on the gauge: the auto-start list, once its scan has shown the apps. */
    public static AutoStartOptActivity openAutoStartList() {
        MainActivity main = openSaveTab();
        main.findViewById(R.id.auto_start_dash_layout).performClick();
        // Searches starts from the whole application, skipping and consuming any others recorded
        // before the list.
        Intent intent = nextActivity(AutoStartOptActivity.class.getName());
        final AutoStartOptActivity list = Robolectric.buildActivity(AutoStartOptActivity.class, intent).setup().get();
        // Waits until the list holds more than one entry.
        waitFor(() -> ((ListView) list.findViewById(R.id.auto_start_list)).getCount() > 1);
        settle();
        return list;
    }

    /** Runs the main looper, with time passing, until the condition holds (background work included). */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            // The limit is 20 s of real time; on timeout the loop just ends, leaving the caller's
            // later checks to fail.
            long end = System.currentTimeMillis() + 20000;
            while (!condition.call() && System.currentTimeMillis() < end) {
                // Real sleep gives background threads time, then 100 ms of simulated time runs
                // what they posted to the main looper.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        } catch (Exception e) {
            // Any exception from the condition or the sleep fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /** The next activity started anywhere in the app whose class or action is the given name. */
    public static Intent nextActivity(String classOrAction) {
        Application app = RuntimeEnvironment.getApplication();
        // Each call removes the intent it returns, so non-matching starts are discarded; null
        // means nothing matched.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (classOrAction.equals(i.getAction())
                    || i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** The next service start for the given class. */
    public static Intent nextService(Class<?> service) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            // Intents without a component are skipped, as are starts for other classes.
            if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    public static void settle() {
        // Advances the main looper's clock by 500 ms, running every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
