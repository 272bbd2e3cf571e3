package com.valdevo.kubattery.function.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdevo.battery.core.cache.ScanController;
import com.valdevo.battery.core.cleaner.event.PathProgressEvent;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.HTestBase;
import com.valdevo.kubattery.function.home.BatteryDetailInfoActivity;
import com.valdevo.kubattery.function.mode.ModeManager;
import com.valdevo.kubattery.function.save.AutoStartApps;
import com.valdevo.kubattery.function.save.PowerSaveManager;
import com.valdevo.kubattery.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CleanTest extends HTestBase {
    private final File root = Environment.getExternalStorageDirectory();

    private void file(String path, int size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
    }

    /** An installed app with a cache folder, an ad folder, a leftover folder and an old apk. */
    @Before
    public void setUp() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.cacheapp";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        shadowOf(app.getPackageManager()).addPackage(info, new PackageStats(info.packageName));
        file("CacheApp/cache/a.tmp", 2000);
        file("AdNetwork/ads/ad.dat", 3000);
        file("OldApp/data.bin", 4000);
        file("Download/old.apk", 5000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        waitFor(() -> true);
    }

    private static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The clean animation: each step starts on the frame after the last one ended, then the cards show. */
    private static void waitForCards(RecyclerView list) {
        for (int i = 0; i < 200 && !(list.getAdapter() instanceof CleanCardAdapter); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(list.getAdapter() instanceof CleanCardAdapter);
    }

    @Test
    public void drawerCleanScansListsCleansTheChosenAndShowsTheCards() throws Exception {
        charging(60);
        MainActivity main = startMainAndService();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_clean, 0);
        CleanActivity clean = next(main, CleanActivity.class);
        RecyclerView list = clean.findViewById(R.id.recycle_view_clean);
        waitFor(() -> ScanController.getInstance().isReady() && list.getAdapter().getItemCount() > 5);
        // Each type is a header with its size, followed by its entries: cache, apk, leftover, ad, memory.
        assertEquals("Obsolete APKs", text(row(list, 2), R.id.clean_item_name));
        assertEquals(ScanController.getInstance().formatSize(1), text(row(list, 2), R.id.clean_item_size));
        assertEquals(ScanController.getInstance().getItems(1).get(0).getSizeString(), text(row(list, 3), R.id.clean_item_size));
        // Keep the apk: its check mark turns off.
        row(list, 3).findViewById(R.id.clean_check).performClick();

        clean.findViewById(R.id.scan_view).performClick();
        waitFor(() -> !new File(root, "OldApp").exists());
        assertFalse(new File(root, "CacheApp/cache").exists());
        assertFalse(new File(root, "AdNetwork/ads").exists());
        assertTrue(new File(root, "Download/old.apk").exists());

        waitForCards(list);
        int cards = list.getAdapter().getItemCount();
        assertEquals("75%", text(row(list, 1), R.id.clean_percent));
        row(list, cards - 2).performClick();
        Intent time = shadowOf(clean).getNextStartedActivity();
        assertEquals(BatteryDetailInfoActivity.class.getName(), time.getComponent().getClassName());
        assertEquals(1, time.getIntExtra("Start_Page", 0));
        row(list, cards - 3).findViewById(R.id.card_container).performClick();
        assertEquals(1, ModeManager.getInstance().getModeType());
        row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.card_finish).performClick();
        Intent finish = shadowOf(clean).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals(0, finish.getIntExtra("TAB", -1));
    }

    /** A tall screen, so that every card is laid out. */
    @Test
    @Config(qualifiers = "h1600dp")
    public void theAdvancedCardComesAndGoesWithTheAppsThatStartAtBoot() throws Exception {
        charging(60);
        MainActivity main = startMainAndService();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_clean, 0);
        ActivityController<CleanActivity> clean = Robolectric.buildActivity(CleanActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView list = clean.get().findViewById(R.id.recycle_view_clean);
        waitFor(() -> ScanController.getInstance().isReady() && list.getAdapter().getItemCount() > 5);
        clean.get().findViewById(R.id.scan_view).performClick();
        waitForCards(list);
        assertEquals(5, list.getAdapter().getItemCount());

        // An app that starts at boot is running when the user comes back to the cards.
        AutoStartApps.install("com.example.bootapp", "Boot App");
        clean.pause().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("Advanced saving", text(row(list, 2), R.id.card_title));
        // Power-save mode on: its card goes, the advanced card stays.
        row(list, 3).findViewById(R.id.card_container).performClick();
        assertEquals(5, list.getAdapter().getItemCount());

        // The app is stopped: back on the cards, the advanced card goes too.
        PowerSaveManager.getInstance().ignorePackage("com.example.bootapp");
        clean.pause().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertTrue(row(list, 2).findViewById(R.id.save_call_time) != null);
        assertTrue(row(list, 3).findViewById(R.id.card_finish) != null);
    }

    /** Holds the scan's worker threads at their first progress report until released. */
    private final CountDownLatch hold = new CountDownLatch(1);

    @Subscribe
    public void onProgress(PathProgressEvent event) throws InterruptedException {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            hold.await(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void backStopsARunningScanAndAFreshScanIsReused() throws Exception {
        ScanController controller = ScanController.getInstance();
        EventBus.getDefault().register(this);
        CleanActivity first = Robolectric.buildActivity(CleanActivity.class).setup().get();
        first.onBackPressed();
        hold.countDown();
        waitFor(() -> true);
        assertFalse(controller.isReady());

        controller.startScan();
        waitFor(controller::isReady);
        CleanActivity second = Robolectric.buildActivity(CleanActivity.class).setup().get();
        RecyclerView list = second.findViewById(R.id.recycle_view_clean);
        assertTrue(list.getAdapter().getItemCount() > 5);
    }
}
