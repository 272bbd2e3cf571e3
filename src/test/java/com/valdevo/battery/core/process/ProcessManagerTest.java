/*
 * Checks ProcessManager against a Robolectric device. setUp installs four packages: two user apps,
 * and two system apps of which only camera has a launcher entry. It gives each package a running
 * service, then starts a fresh ProcessManager so that it reads this state. The tests read the
 * running-app list and the CPU ranking built from the fake processes, and they catch kills as
 * NameListEvents on the EventBus. The subscriber fills the shared killed list, so the tests wait
 * on that list's size before asserting.
 */
package com.valdevo.battery.core.process;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.*;

import com.valdevo.battery.core.CoreTestBase;
import com.valdevo.battery.core.event.NameListEvent;
import com.valdevo.battery.core.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ProcessManagerTest extends CoreTestBase {

    private static final String OWN = "com.valdevo.kubattery";
    private final Context app = RuntimeEnvironment.getApplication();
    private final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    /**
     * Synchronized because the default EventBus subscriber runs on the thread that posts, which
     * need not be the test thread.
     */
    private final List<String> killed = Collections.synchronizedList(new ArrayList<String>());

    @Subscribe
    public void onKilled(NameListEvent event) {
        // Each event is stored as one sorted string, so the order of a kill batch does not matter;
        // for example, items user then keep become "[com.example.keep, com.example.user]".
        killed.add(new TreeSet<>(event.items).toString());
    }

    /**
     * Sorted short names let assertions compare sets. A package outside com.example, such as this
     * app's own, would keep its full name.
     */
    private static String names(List<RunningAppInfo> infos) {
        TreeSet<String> names = new TreeSet<>();
        for (RunningAppInfo info : infos) {
            names.add(info.packageName.replace("com.example.", ""));
        }
        return names.toString();
    }

    /**
     * Takes alternating name and pid pairs and replaces the shadow's whole process list. An odd
     * count throws ArrayIndexOutOfBoundsException, and a pid that is not an Integer throws
     * ClassCastException.
     */
    private void processes(Object... nameAndPid) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        for (int i = 0; i < nameAndPid.length; i += 2) {
            list.add(new ActivityManager.RunningAppProcessInfo((String) nameAndPid[i], (Integer) nameAndPid[i + 1], null));
        }
        shadowOf(am).setProcesses(list);
    }

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().register(this);
        install("com.example.user", 0);
        install("com.example.keep", 0);
        // Camera and systemui are system apps; only camera gets a launcher entry below, and that
        // entry decides which of them can be listed.
        install("com.example.camera", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.systemui", ApplicationInfo.FLAG_SYSTEM);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, camera);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (String process : new String[]{"com.example.user", "com.example.keep:push", "com.example.camera",
                "com.example.systemui", OWN}) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.process = process;
            // Each service gets its own pid, counting up from 999900 by list position.
            service.pid = 999900 + services.size();
            services.add(service);
        }
        shadowOf(am).setServices(services);
        // The process filter reads the launcher entries when the manager starts.
        drop("com.valdevo.battery.core.process.ProcessManager");
        ProcessManager.init(app);
        // With an always-true condition, this only waits for whatever waitFor itself checks, so
        // the manager's startup work ends before a test begins.
        waitFor(() -> true);
    }

    @Test
    public void listsRanksAndKillsRunningAppsHonouringTheRankLists() throws Exception {
        ProcessManager manager = ProcessManager.getInstance();
        // This app and system apps without a launcher entry are left out.
        assertEquals("[keep, user]", names(manager.getRunningApps(true)));
        // Passing false lets camera in, because it has a launcher entry; systemui, which has none,
        // stays out either way.
        assertEquals("[camera, keep, user]", names(manager.getRunningApps(false)));

        // The canonical path of /proc/self names this JVM's own pid. user's main process therefore
        // has readable CPU times, while the made-up pids below give none, so only user is ranked
        // and holds all of the 100 %.
        int self = Integer.parseInt(new File("/proc/self").getCanonicalFile().getName());
        processes("com.example.user", self, "com.example.user:remote", 999990, "com.example.keep", 999991);
        List<RunningAppInfo> ranked = manager.getRankedUsage(true, false, OWN);
        assertEquals("[user]", names(ranked));
        assertEquals(100f, ranked.get(0).percent, 0.001f);
        assertEquals(ranked.get(0).score, ranked.get(0).userTime + ranked.get(0).systemTime);

        // keep goes on list 1. user is added to list 0 and removed again, which leaves it on
        // neither list.
        WhiteListManager.getInstance().addToList(app, 1, "com.example.keep");
        WhiteListManager.getInstance().addToList(app, 0, "com.example.user");
        WhiteListManager.getInstance().removeFromList(app, 0, "com.example.user");
        manager.killAllApps(true);
        waitFor(() -> killed.size() == 1);
        manager.killAllApps(false);
        waitFor(() -> killed.size() == 2);
        // With true, the list-1 entry keep is spared; with false it is killed as well. user is
        // killed both times, and the system apps never appear in a batch.
        assertEquals("[[com.example.user], [com.example.keep, com.example.user]]", killed.toString());
        manager.killApp("com.example.camera");
        // The shadow records the package of the last background kill, which shows that killApp
        // goes through ActivityManager.
        assertEquals("com.example.camera", shadowOf(am).getBackgroundPackage());
        assertFalse(WhiteListManager.getInstance().isNoRemindApp("com.example.user"));
    }

    @Test
    public void rankingEmulatesUnreadableProcessesSkipsOwnAppAndCachesForAnHour() {
        ProcessManager manager = ProcessManager.getInstance();
        // Clearing the services leaves the process list below as the only source of running apps.
        shadowOf(am).setServices(new ArrayList<ActivityManager.RunningServiceInfo>());
        processes("com.example.user", 999990, "com.example.keep", 999991, OWN, 999992, "com.example.camera", 999993);
        // All four pids are made up, so without emulation no process has readable times and the
        // ranking is empty.
        assertTrue(manager.getRankedUsage(true, false, OWN).isEmpty());
        List<RunningAppInfo> emulated = manager.getRankedUsage(true, true, OWN);
        // The own app and the system app camera are counted in the total but left out of the list,
        // which is why the two listed apps get a quarter each.
        assertEquals("[keep, user]", names(emulated));
        // One tick each out of four counted: 25 % each.
        assertEquals(25f, emulated.get(0).percent, 0.001f);

        // Each setting of rank_show_system has its own cache; a cached list is kept for an hour.
        SharedPrefs.getInstance().putBoolean("rank_show_system", true);
        List<RunningAppInfo> withSystem = manager.getRankedUsage(false, true, OWN);
        assertEquals("[camera, keep, user]", names(withSystem));
        // The process list shrinks to a single app, but the call still returns the very same list
        // object, which proves the cache answered.
        processes("com.example.user", 999990);
        assertSame(withSystem, manager.getRankedUsage(false, true, OWN));
    }
}
