/*
 * Gives the Robolectric tests a shared teardown and helpers. After each test it waits until
 * main-looper work and AsyncTask threads have gone quiet. It then nulls, by reflection, the static
 * instance field of each listed singleton and EventBus's default instance. The wait must come
 * before the reset, so that no task still running can use state the reset is about to drop.
 * install registers a package with the shadow PackageManager, together with PackageStats.
 */
package com.valdevo.battery.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.*;
import android.os.AsyncTask;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Robolectric builds a KuApplication per test while static singletons and the EventBus stay: they
 * are dropped before the first test and after each one, so each onCreate starts them anew.
 */
public abstract class CoreTestBase {

    /**
     * Each class named here must have a static field called instance. drop throws if the class or
     * the field is missing, which fails the test class before any test runs.
     */
    private static final String[] SINGLETONS = {
            "com.valdevo.battery.core.cache.ScanController",
            "com.valdevo.battery.core.cache.store.CacheDatabase",
            "com.valdevo.battery.core.process.ProcessManager",
            "com.valdevo.battery.core.process.WhiteListManager",
    };

    @After
    public void tearDown() throws Exception {
        // An always-true condition makes waitFor wait only for the looper and the pool to go quiet
        // before anything is reset.
        waitFor(() -> true);
        resetSingletons();
    }

    @BeforeClass
    public static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            drop(name);
        }
        // EventBus keeps its default bus in this static field. Nulling it drops every subscriber
        // that earlier tests registered, so the next getDefault builds a fresh bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Drops the named class's singleton, so its next init builds a new one. */
    public static void drop(String className) throws Exception {
        Field field = Class.forName(className).getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper and waits until the AsyncTask pool is idle and condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        int idleRounds = 0;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // A task just handed to a new pool thread is not active yet, but its thread runs.
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            // Every thread named like an AsyncTask pool thread must also be out of the RUNNABLE
            // state before a round counts as idle.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                idle &= !thread.getName().startsWith("AsyncTask #") || thread.getState() != Thread.State.RUNNABLE;
            }
            // Any busy round resets the count, and three idle rounds in a row are needed. For
            // example, idle, idle, busy, idle, idle, idle returns on the sixth round, provided
            // condition holds then.
            idleRounds = idle ? idleRounds + 1 : 0;
            if (idleRounds > 2 && condition.call()) {
                return;
            }
            // The 20 s deadline is checked after every round, so a condition that never holds
            // fails the test instead of hanging it.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Installs pkg (or re-adds it) with the package stats that the junk scan asks for. */
    public static void install(String pkg, int flags) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info;
        try {
            // A package already known keeps its existing PackageInfo and is only re-added with
            // fresh PackageStats. In that case the flags argument is ignored.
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
