package com.valdevo.battery.core.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessManagerTest extends CoreTestBase {

    private static final String OWN = "com.valdevo.kubattery";
    private final Context app = RuntimeEnvironment.getApplication();
    private final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    private final List<String> killed = Collections.synchronizedList(new ArrayList<String>());

    @Subscribe
    public void onKilled(NameListEvent event) {
        killed.add(sorted(event.items).toString());
    }

    private static List<String> sorted(List<String> names) {
        List<String> list = new ArrayList<>(names);
        Collections.sort(list);
        return list;
    }

    private static List<String> names(List<RunningAppInfo> infos) {
        List<String> list = new ArrayList<>();
        for (RunningAppInfo info : infos) {
            list.add(info.packageName);
        }
        return sorted(list);
    }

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
        install("com.example.camera", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.systemui", ApplicationInfo.FLAG_SYSTEM);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Main";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, camera);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (String pkg : new String[]{"com.example.user", "com.example.keep:push", "com.example.camera",
                "com.example.systemui", OWN}) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.process = pkg;
            service.pid = 100 + services.size();
            services.add(service);
        }
        shadowOf(am).setServices(services);
        // The process filter reads the launcher entries when the manager starts.
        drop("com.valdevo.battery.core.process.ProcessManager");
        ProcessManager.init(app);
        waitFor(() -> true);
    }

    @Test
    public void listsRanksAndKillsRunningAppsHonouringTheRankLists() throws Exception {
        ProcessManager manager = ProcessManager.getInstance();
        // Own app, home and keyboard are filtered; system apps without a launcher too.
        assertEquals("[com.example.keep, com.example.user]", names(manager.getRunningApps(true)).toString());
        assertEquals("[com.example.camera, com.example.keep, com.example.user]",
                names(manager.getRunningApps(false)).toString());

        int self = Integer.parseInt(new File("/proc/self").getCanonicalFile().getName());
        processes("com.example.user", self, "com.example.user:remote", 999990, "com.example.keep", 999991);
        List<RunningAppInfo> ranked = manager.getRankedUsage(true, false, OWN);
        assertEquals("[com.example.user]", names(ranked).toString());
        RunningAppInfo user = ranked.get(0);
        assertEquals(100f, user.percent, 0.001f);
        assertTrue(user.score > 0);
        assertEquals(user.score, user.userTime + user.systemTime);
        assertEquals("[" + self + ", 999990]", user.pids.toString());

        WhiteListManager whiteList = WhiteListManager.getInstance();
        whiteList.addToList(app, 1, "com.example.keep");
        whiteList.addToList(app, 0, "com.example.user");
        whiteList.addToList(app, 0, "com.example.camera");
        whiteList.removeFromList(app, 0, "com.example.camera");
        manager.killAllApps(true);
        waitFor(() -> killed.size() == 1);
        manager.killAllApps(false);
        waitFor(() -> killed.size() == 2);
        assertEquals("[[com.example.user], [com.example.keep, com.example.user]]", killed.toString());
        manager.killApp("com.example.camera");
        assertEquals("com.example.camera", shadowOf(am).getBackgroundPackage());

        // The lists live in preferences: a new manager reads them back.
        drop("com.valdevo.battery.core.process.WhiteListManager");
        WhiteListManager.init(app);
        assertTrue(WhiteListManager.getInstance().isKeepApp("com.example.keep"));
        assertTrue(WhiteListManager.getInstance().isNoRemindApp("com.example.user"));
        assertFalse(WhiteListManager.getInstance().isNoRemindApp("com.example.camera"));
        assertFalse(WhiteListManager.getInstance().isKeepApp("com.example.user"));
    }

    @Test
    public void rankingEmulatesUnreadableProcessesSkipsOwnAppAndCachesForAnHour() {
        ProcessManager manager = ProcessManager.getInstance();
        processes("com.example.user", 999990, "com.example.keep", 999991, OWN, 999992, "com.example.camera", 999993);
        assertTrue(manager.getRankedUsage(true, false, OWN).isEmpty());

        List<RunningAppInfo> emulated = manager.getRankedUsage(true, true, OWN);
        assertEquals("[com.example.keep, com.example.user]", names(emulated).toString());
        // One tick each out of four counted: 25 % each.
        assertEquals(25f, emulated.get(0).percent, 0.001f);
        // Each setting of rank_show_system has its own cache; a cached list is kept for an hour.
        SharedPrefs.getInstance().putBoolean2("rank_show_system", true);
        List<RunningAppInfo> withSystem = manager.getRankedUsage(false, true, OWN);
        assertEquals("[com.example.camera, com.example.keep, com.example.user]", names(withSystem).toString());
        processes("com.example.user", 999990);
        assertSame(withSystem, manager.getRankedUsage(false, true, OWN));
    }
}
