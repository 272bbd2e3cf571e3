/*
 * Resets process-wide state between Robolectric tests, so every test starts the app with no
 * leftovers from the one before. The static resetSingletons runs once before the class and again
 * from tearDown after each test. It nulls the static "instance" field of each class listed in
 * SINGLETONS, replaces the AdManager instance with a newly built one, and clears the default
 * EventBus. tearDown also clears AppStart.service and the animators still registered on the
 * thread. Before each test, frame callbacks are paused and a sticky battery broadcast is sent.
 */
package com.valdevo.kubattery.ui;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Robolectric builds a new KuApplication for each test while singletons and the default EventBus
 * stay in the JVM: they are dropped after each test (and before the first), so each start is new.
 */
public abstract class AppTestBase {

    /**
     * Each name must be a loadable class with a static field called exactly "instance"; a missing
     * class or field makes resetSingletons throw, which fails the whole test class.
     */
    private static final String[] SINGLETONS = {
            "com.valdevo.battery.core.cache.ScanController",
            "com.valdevo.battery.core.cache.store.CacheDatabase",
            "com.valdevo.battery.core.process.ProcessManager",
            "com.valdevo.battery.core.process.WhiteListManager",
            "com.valdevo.kubattery.ui.BatteryNotifier",
            "com.valdevo.kubattery.ui.UpdateChecker",
            "com.valdevo.kubattery.function.mode.ModeManager",
            "com.valdevo.kubattery.function.mode.SmartModeManager",
            "com.valdevo.kubattery.function.home.HomeState",
    };

    /**
     * Frames run only as the clock is moved, so endless animations can't keep the looper busy; the
     * phone has its sticky battery broadcast, as every phone does.
     */
    @Before
    public void phoneState() {
        ShadowChoreographer.setPaused(true);
        // Sent before each test body, so receivers of the sticky battery intent see 80% and
        // discharging unless a test calls AppStart.setBattery with other values.
        AppStart.app().sendStickyBroadcast(AppStart.battery(80, android.os.BatteryManager.BATTERY_STATUS_DISCHARGING, 300));
    }

    /** Also drops the animations left running, so the next test's animations get frames. */
    @After
    public void tearDown() throws Exception {
        // Reuses the @BeforeClass reset, so each test ends as the first one began.
        resetSingletons();
        // AppStart.service is static and would otherwise carry one test's service into the next.
        AppStart.service = null;
        // Reads the framework's private static ThreadLocal by reflection; removing this thread's
        // value drops its handler together with its animators, and a missing field throws and
        // fails tearDown.
        java.lang.reflect.Field handler = android.animation.AnimationHandler.class.getDeclaredField("sAnimatorHandler");
        handler.setAccessible(true);
        ((ThreadLocal<?>) handler.get(null)).remove();
    }

    @BeforeClass
    public static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Unlike the listed classes, AdManager's instance is replaced rather than nulled, using
        // its no-argument constructor made accessible in case it is private.
        java.lang.reflect.Field ads = Class.forName("com.cyvarix.publisher.AdManager").getDeclaredField("instance");
        ads.setAccessible(true);
        java.lang.reflect.Constructor<?> make = ads.getType().getDeclaredConstructor();
        make.setAccessible(true);
        ads.set(null, make.newInstance());
        // EventBus.getDefault() builds a new bus when defaultInstance is null, so subscribers
        // registered by the last test's screens are dropped.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
