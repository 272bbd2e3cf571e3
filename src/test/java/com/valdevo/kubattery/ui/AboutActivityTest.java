/*
 * Opens AboutActivity from the main screen's drawer and checks its version text, the share item's
 * toast when there is no network, and the view intents of the two web buttons. It also checks the
 * hidden crash-log switch: seven taps on the logo set the open_crash_log preference and install
 * CrashLogger as the default uncaught-exception handler. The previous handler is put back
 * afterwards so the rest of the run keeps it.
 */
package com.valdevo.kubattery.ui;

import static com.valdevo.kubattery.ui.AppStart.app;
import static com.valdevo.kubattery.ui.AppStart.fromDrawer;
import static com.valdevo.kubattery.ui.AppStart.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.util.CrashLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends AppTestBase {

    @Test
    public void aboutShowsVersionLinksShareHintAndCrashLogSwitch() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, fromDrawer(main(null), R.id.nav_about)).setup().get();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());

        // A null active network makes the share item show the no-network toast instead of sharing.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(about).clickMenuItem(R.id.action_share);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals(about.getString(R.string.no_network), toast.getText().toString());

        about.findViewById(R.id.btn_google).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith("https://plus.google.com/"));
        about.findViewById(R.id.btn_facebook).performClick();
        Intent facebook = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertTrue(facebook.getDataString().startsWith("https://www.facebook.com/"));

        // Saved before the taps, because the switch replaces the process-wide handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        for (int i = 0; i < 7; i++) {
            about.findViewById(R.id.iv_logo).performClick();
        }
        assertEquals("Crash log opened", ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPrefs.getInstance().getBoolean("open_crash_log", false));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashLogger);
        Thread.setDefaultUncaughtExceptionHandler(before);
    }
}
