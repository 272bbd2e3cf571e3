/*
 * Runs ScanController over a fake external-storage tree and one fake running service. It checks
 * that each file lands in the expected item type with its exact size, and that cleaning deletes
 * the chosen items. It also checks how isReady and isActive change around scan, clean and
 * finishScan. CleanDoneEvent and PathProgressEvent are counted through EventBus, and since scans
 * finish in the background, each test waits on isReady. Type 4 holds the running process, whose
 * size comes from MemoryShadow.
 */
package com.valdevo.battery.core.cache;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;

import com.valdevo.battery.core.CoreTestBase;
import com.valdevo.battery.core.cache.model.CacheItem;
import com.valdevo.battery.core.cleaner.event.CleanDoneEvent;
import com.valdevo.battery.core.cleaner.event.PathProgressEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

@Config(shadows = ScanControllerTest.MemoryShadow.class)
@RunWith(RobolectricTestRunner.class)
public class ScanControllerTest extends CoreTestBase {

    /** Robolectric leaves getProcessMemoryInfo to the system: 2 MB of PSS per process here. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        /**
         * Every pid gets an otherPss of 2048 kB, so the scan reports 2048 × 1024 = 2097152 bytes
         * for each process.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = 2048;
            }
            return infos;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();
    private final AtomicInteger done = new AtomicInteger();
    private final AtomicInteger progress = new AtomicInteger();

    @Subscribe
    public void onDone(CleanDoneEvent event) {
        done.incrementAndGet();
    }

    @Subscribe
    public void onProgress(PathProgressEvent event) {
        // Only progress events with a positive total are counted, so the test can require that
        // real progress was reported.
        if (event.total > 0) {
            progress.incrementAndGet();
        }
    }

    private void file(String path, int size) throws Exception {
        new File(root, path).getParentFile().mkdirs();
        Files.write(new File(root, path).toPath(), new byte[size]);
    }

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().register(this);
        // com.example.cacheapp must count as installed for its cache row to match, and the service
        // below gives it a running process.
        install(app.getPackageName(), 0);
        install("com.example.cacheapp", 0);
        // One running service, in process com.example.cacheapp:sync with pid 4321, becomes the
        // single type 4 item.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.process = "com.example.cacheapp:sync";
        service.pid = 4321;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(service));
        // There is one file per category, plus a music file that no category should claim. The
        // sizes all differ, so each item can be identified by its size alone.
        file("CacheApp/cache/a.tmp", 2000);
        file("AdNetwork/ads/ad.dat", 3000);
        file("OldApp/files/img/data.bin", 4000);
        file("Download/old.apk", 5000);
        file("Music/song.mp3", 6000);
    }

    private String sizes(int type) {
        List<Long> sizes = new ArrayList<>();
        for (CacheItem item : ScanController.getInstance().getItems(type)) {
            sizes.add(item.getSize());
        }
        return sizes.toString();
    }

    @Test
    public void scanFindsEachTypeAndCleanDeletesTheChosenItems() throws Exception {
        ScanController controller = ScanController.getInstance();
        controller.startScan();
        waitFor(controller::isReady);

        assertEquals(1, done.get());
        assertTrue(progress.get() > 0);
        assertEquals("[2000]", sizes(0));
        assertEquals("[5000]", sizes(1));
        assertEquals("[4000]", sizes(2));
        assertEquals("[3000]", sizes(3));
        assertEquals("[2097152]", sizes(4));
        // The total is the sum of all five types: 14000 bytes of files plus 2097152 for the
        // process, giving 2111152.
        assertEquals(2000 + 5000 + 4000 + 3000 + 2097152, controller.getTotalBytes());

        List<CacheItem> files = new ArrayList<>();
        for (int type = 0; type < 4; type++) {
            files.addAll(controller.getItems(type));
        }
        // File items are added with 1 and process items with 0. After clean, the file paths must
        // be gone and the process list empty as well.
        controller.addItems(files, 1);
        // getItems returns the controller's own list (the replay test checks this with
        // assertSame), so a copy is passed rather than that list itself.
        controller.addItems(new ArrayList<>(controller.getItems(4)), 0);
        controller.clean(app);
        // done reaches 2 from one CleanDoneEvent after the scan and one after the clean.
        waitFor(() -> done.get() == 2);

        // The cache, ad and leftover folders must be removed whole, and the apk file deleted.
        // Music/song.mp3 belongs to no type and stays.
        for (String path : new String[]{"CacheApp/cache", "AdNetwork/ads", "OldApp", "Download/old.apk"}) {
            assertFalse(path, new File(root, path).exists());
        }
        assertTrue(new File(root, "Music/song.mp3").exists());
        // Cleaning empties every type, and isActive stays false until finishScan is called.
        assertEquals(0, controller.getTotalBytes());
        assertEquals("[]", sizes(4));
        assertFalse(controller.isActive());
        // Finishing after the clean returns the controller to idle.
        controller.finishScan();
        assertTrue(controller.isActive());
        assertFalse(controller.isReady());
    }

    @Test
    public void secondScanWithinAMinuteReplaysTheResult() throws Exception {
        ScanController controller = ScanController.getInstance();
        controller.startScan();
        waitFor(controller::isReady);
        List<CacheItem> caches = controller.getItems(0);

        // A startScan within a minute of the last scan replays at once, so no waitFor is needed
        // before done is checked.
        controller.startScan();
        // Replayed at once: done posted again, still ready, same items.
        assertEquals(2, done.get());
        assertTrue(controller.isReady());
        assertSame(caches, controller.getItems(0));
        assertEquals("[2000]", sizes(0));
    }

    @Test
    public void databaseRowsCountOnlyInTheirInstallStateAndAppFolderCachesAlways() throws Exception {
        // Removing cacheapp leaves its cache folder unmatched, and the running service no longer
        // maps to an installed package, so no process item appears. Installing oldapp stops the
        // OldApp folder from counting as leftover.
        shadowOf(app.getPackageManager()).removePackage("com.example.cacheapp");
        install("com.example.oldapp", 0);
        // A cache folder under Android/data counts for any package name, even one that is not
        // installed, as the 1500 in type 0 shows.
        file("Android/data/com.example.game/cache/c.tmp", 1500);
        ScanController controller = ScanController.getInstance();
        controller.startScan();
        waitFor(controller::isReady);

        // A cache row needs its app installed, a leftover row needs it gone; an ad row always counts.
        assertEquals("[1500]", sizes(0));
        assertEquals("[]", sizes(2));
        assertEquals("[3000]", sizes(3));
        assertEquals("[]", sizes(4));
    }
}
