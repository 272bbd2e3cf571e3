package com.valdevo.battery.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Robolectric builds a new KuApplication for each test while the core's singletons and the default
 * EventBus stay in the JVM: they are dropped after each test (and before the first one), so each
 * onCreate starts them anew.
 */
public abstract class CoreTestBase {

    private static final String[] SINGLETONS = {
            "com.valdevo.battery.core.cache.ScanController",
            "com.valdevo.battery.core.cache.store.CacheDatabase",
            "com.valdevo.battery.core.process.ProcessManager",
            "com.valdevo.battery.core.process.WhiteListManager",
    };

    @After
    public void tearDown() throws Exception {
        waitFor(() -> true);
        resetSingletons();
    }

    @BeforeClass
    public static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            drop(name);
        }
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Drops the singleton instance of the named class, so its next init builds a new one.
     */
    public static void drop(String className) throws Exception {
        java.lang.reflect.Field field = Class.forName(className).getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper and waits for the AsyncTask pool to go idle until condition holds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            if (idle && condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Installs pkg (or re-adds an installed one) with empty package stats, which the junk scan asks
     * for.
     */
    public static void install(String pkg, int flags) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | flags;
        }
        shadowOf(pm).addPackage(info, new PackageStats(pkg));
    }
}
