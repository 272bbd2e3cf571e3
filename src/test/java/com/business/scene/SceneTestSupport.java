package com.business.scene;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the scene library as the app does and runs the service its init asks for.
 */
public class SceneTestSupport {
    public static ServiceController<BusinessService> startLibrary(BusinessBuild build) {
        Application app = RuntimeEnvironment.getApplication();
        BusinessLib.init(app, "test-pid", build);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BusinessService.class.getName(), started.getComponent().getClassName());
        ServiceController<BusinessService> service = Robolectric.buildService(BusinessService.class, started)
                .create().startCommand(0, 1);
        idle();
        return service;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean listensFor(String action) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }
}
