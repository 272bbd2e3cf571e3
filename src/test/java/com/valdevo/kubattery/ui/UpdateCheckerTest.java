/*
 * Tests the update check against a local HTTP server run as a separate python3 process.
 * startServer picks a free port, starts the script with that port and version arguments, and
 * points the "update.server" system property at it. It then waits until the port accepts
 * connections and installs a store app; stopServer kills the process and clears the property. The
 * test polls for the "dialog" fragment, checks its title and the store intent its button starts,
 * and then expects a KeyValue event to leave no dialog.
 */
package com.valdevo.kubattery.ui;

import static com.valdevo.kubattery.ui.AppStart.idle;
import static com.valdevo.kubattery.ui.AppStart.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.model.KeyValue;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest extends AppTestBase {

    /**
     * java.lang.Process, since no other Process is imported in this file.
     */
    private Process server;

    /** The update server replacement on a free loopback port; its latest version is 2 ("2.0"). */
    @Before
    public void startServer() throws Exception {
        int port;
        // Binding port 0 lets the system choose a free port; the probe is closed so the script can
        // bind the same number.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // Needs python3 on the PATH and a working directory where the relative script path
        // resolves; the arguments are the port, then "2" and "2.0".
        server = new ProcessBuilder("python3", "stubs/update-server/update_server.py", "" + port, "2", "2.0").start();
        System.setProperty("update.server", "http://127.0.0.1:" + port + "/");
        // Retries every 100 ms; a refused connection before the 10 s deadline is ignored, and
        // after it the assertion fails the setup.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                assertTrue("update server did not start", System.currentTimeMillis() < end);
            }
        }
        // A store app is installed so the dialog's button has a store package to start.
        AppStart.installStore();
    }

    @After
    public void stopServer() {
        // Runs even when the test fails, so no server process outlives the test.
        server.destroy();
        System.clearProperty("update.server");
    }

    private static DialogFragment dialog(MainActivity main) throws Exception {
        // The answer comes at a time the test does not control, so the looper is idled every 50 ms
        // for up to 10 s; after a timeout this returns null.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
            if (main.getSupportFragmentManager().findFragmentByTag("dialog") != null) {
                break;
            }
        }
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void newerVersionShowsUpdateDialogOncePerVersionAndOpensStore() throws Exception {
        MainActivity main = main(null);
        DialogFragment update = dialog(main);
        TextView title = (TextView) update.getDialog().findViewById(R.id.dialog_title);
        // The title is the new-version string, a space, and the version name the server returned.
        assertEquals(main.getString(R.string.dialog_new_version) + " 2.0", title.getText().toString());

        shadowOf(main).clearNextStartedActivities();
        update.getDialog().findViewById(R.id.save_rate_text).performClick();
        idle();
        // The button stores the version name under new_version and opens this app's market details
        // page in the store package.
        assertEquals("2.0", SharedPrefs.getInstance().getString("new_version", ""));
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());

        // A KeyValue event naming the version already stored must leave no "dialog" fragment.
        EventBus.getDefault().post(new KeyValue("2.0", "again"));
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
