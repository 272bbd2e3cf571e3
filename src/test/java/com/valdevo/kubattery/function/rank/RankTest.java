/*
 * Tests the rank list on the main screen, which GStart.main opens on that tab. setUp installs one
 * app, Game, and reports a running process for it under this JVM's pid. The tests cover the row
 * and the menu that toggles system apps, including its delayed title refresh and the screen being
 * destroyed before that refresh. They also cover the detail screen's keep and close actions, and
 * removing the package, which finishes the detail screen and leaves the list empty.
 */
package com.valdevo.kubattery.function.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.process.WhiteListManager;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.mode.GStart;
import com.valdevo.kubattery.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RankTest extends GStart {
    /**
     * One package name used for the installed app, its process and the removal broadcast.
     */
    private static final String GAME = "com.example.game";

    private void processes(java.util.List<RunningAppProcessInfo> running) {
        // Replaces the shadow's whole running process list: setUp reports one process, and the
        // removal test clears it.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(running);
    }

    /** An installed app whose process is this test's own, so it has real CPU time. */
    @Before
    public void setUp() {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        info.applicationInfo.nonLocalizedLabel = "Game";
        // FLAG_INSTALLED is the only flag set; with system apps hidden, the list shows this single
        // app.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        shadowOf(app().getPackageManager()).addPackage(info, new PackageStats(GAME));
        processes(Collections.singletonList(new RunningAppProcessInfo(GAME, (int) ProcessHandle.current().pid(), null)));
    }

    @Test
    public void rankListsAppsAndMenuTogglesSystemApps() {
        MainActivity main = main().get();
        View list = main.findViewById(R.id.lv_rank_list);
        assertEquals(1, list(list).getAdapter().getItemCount());
        assertEquals("Game", text(row(list, 0), R.id.tv_app_name));
        assertEquals("Stop", text(row(list, 0), R.id.tv_action_button));

        shadowOf(main).clickMenuItem(R.id.action_rank_settings);
        // Idles 2 s of simulated time because the title refresh after the menu click is posted
        // with a delay of 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(SharedPrefs.getInstance().getBoolean("rank_show_system", false));
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar_main);
        assertEquals("Hide system apps", toolbar.getMenu().findItem(R.id.action_rank_settings).getTitle().toString());
    }

    @Test
    public void leavingRightAfterMenuToggleDoesNotCrash() {
        ActivityController<MainActivity> main = main();
        shadowOf(main.get()).clickMenuItem(R.id.action_rank_settings);
        // The screen is destroyed before the delayed refresh runs; the setting must still have
        // been stored.
        main.pause().stop().destroy();
        // The title refresh posted for 1 s later finds the screen gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(SharedPrefs.getInstance().getBoolean("rank_show_system", false));
    }

    @Test
    public void rowOpensDetailAndRemovedPackageLeaves() {
        MainActivity main = main().get();
        View list = main.findViewById(R.id.lv_rank_list);
        row(list, 0).performClick();
        RankAppInfoActivity detail = next(main, RankAppInfoActivity.class).get();
        assertEquals("Game", text(detail.getWindow().getDecorView(), R.id.tv_app_name));
        assertTrue(detail.findViewById(R.id.btn_uninstall).isEnabled());
        // The keep checkbox adds GAME to WhiteListManager's keep list.
        detail.findViewById(R.id.cb_keep).performClick();
        assertTrue(WhiteListManager.getInstance().isKeepApp(GAME));
        detail.findViewById(R.id.btn_close).performClick();
        // The close button starts the system's app details settings, checked by the intent action
        // only.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(detail).getNextStartedActivity().getAction());

        // The package is deleted and its process cleared before ACTION_PACKAGE_REMOVED is sent
        // with a package: URI; idle delivers it to the manifest receivers, after which the detail
        // screen finishes and the empty view shows.
        shadowOf(app().getPackageManager()).deletePackage(GAME);
        processes(new ArrayList<RunningAppProcessInfo>());
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + GAME)));
        idle();
        assertTrue(detail.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_rank_empty).getVisibility());
    }
}
