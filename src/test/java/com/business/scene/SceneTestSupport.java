/*
 * Shared helpers for the scene tests. startLibrary takes the service intent queued at app start
 * and drives it through create and one start command. idle runs the main-looper tasks that are
 * due, and listensFor scans the shadow application's registered receivers for an action.
 */
package com.business.scene;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the service that the app's own BusinessLib.init (KuApplication) asked for.
 */
public class SceneTestSupport {
    public static ServiceController<BusinessService> startLibrary() {
        // Image loads run at once, so a card whose image fails shows before the test looks.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService removes the intent from the queue, so this can succeed only once
        // per test.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BusinessService.class.getName(), started.getComponent().getClassName());
        ServiceController<BusinessService> service = Robolectric.buildService(BusinessService.class, started)
                .create().startCommand(0, 1);
        idle();
        return service;
    }

    public static void idle() {
        // idle runs only tasks that are already due; it does not move the clock, so delayed posts
        // need idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean listensFor(String action) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Any receiver whose filter has the action counts, whatever else it also listens for.
            if (wrapper.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }
}
