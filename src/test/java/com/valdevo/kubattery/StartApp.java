/*
 * Boots the app in one Robolectric run. It builds the activity named by the launcher intent and
 * advances the clock so the splash can ask for its next screen. It builds that screen if there is
 * one, then creates and starts every service that screen asked for. Finally it walks the shown
 * window for its texts and, only in native graphics, draws the window into a PNG file.
 */
package com.valdevo.kubattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdevo.kubattery.ui.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on its host: taps the launcher icon, lets the splash open the next screen, then
 * prints which activity shows with its visible texts and saves a screenshot to
 * target/start-screen.png when the graphics mode (system property robolectric.graphicsMode) is NATIVE,
 * whose native library exists for x86-64 only. Run: see README, "Start the app".
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // With frames paused, the clock and the frames move only when AppStart.runFor advances
        // them, so the start runs the same way each time.
        ShadowChoreographer.setPaused(true);
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The phone's battery, as the system's sticky broadcast tells it.
        app.sendStickyBroadcast(AppStart.battery(76, BatteryManager.BATTERY_STATUS_DISCHARGING, 310));
        Intent icon = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent names its activity class, so the class can be loaded by reflection
        // and built with that same intent.
        Activity splash = Robolectric.buildActivity(activityClass(icon), icon).setup().get();
        AppStart.runFor(2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // If the splash started nothing, the splash itself is the screen that is reported.
        Activity shown = next == null ? splash
                : Robolectric.buildActivity(activityClass(next), next).setup().get();
        // The system creates and starts the services the app started.
        for (Intent s = shadowOf(shown).getNextStartedService(); s != null; s = shadowOf(shown).getNextStartedService()) {
            Robolectric.buildService(serviceClass(s), s).create().startCommand(0, 1);
        }
        AppStart.runFor(1000);

        View root = shown.getWindow().getDecorView();
        System.out.println("Showing: " + shown.getClass().getName() + " (started by " + splash.getClass().getSimpleName() + ")");
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.print(texts);
        GraphicsMode.Mode mode = ConfigurationRegistry.get(GraphicsMode.Mode.class);
        if (mode != GraphicsMode.Mode.NATIVE) {
            System.out.println("No screenshot in graphics mode " + mode);
            return;
        }

        // The size comes from the decor view's last layout. A zero width or height makes
        // createBitmap throw IllegalArgumentException.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/start-screen.png");
        // Creates the target directory if it is missing, so that the output stream can open the
        // file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Requires an explicit intent: with no component, getComponent() returns null and the call
        // throws NullPointerException.
        return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static Class<Service> serviceClass(Intent intent) throws ClassNotFoundException {
        return (Class<Service>) Class.forName(intent.getComponent().getClassName());
    }

    private static void collectTexts(View view, StringBuilder out) {
        // isShown() is false when the view or any of its ancestors is not visible, so hidden
        // subtrees are skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Texts are collected depth first in child order, one per line, and empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
