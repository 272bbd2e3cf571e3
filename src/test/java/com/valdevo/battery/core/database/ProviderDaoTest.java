package com.valdevo.battery.core.database;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;

import com.valdevo.battery.core.CoreTestBase;
import com.valdevo.battery.core.process.RunningAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ProviderDaoTest extends CoreTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Runs syncStarts over entries made from package and process start time pairs. */
    private HashMap<String, AppEntry> sync(Object... pkgAndStart) {
        HashMap<String, AppEntry> map = new HashMap<>();
        for (int i = 0; i < pkgAndStart.length; i += 2) {
            AppEntry entry = new AppEntry();
            entry.packageName = (String) pkgAndStart[i];
            entry.runningInfo = new RunningAppInfo();
            entry.runningInfo.startTime = (Integer) pkgAndStart[i + 1];
            map.put(entry.packageName, entry);
        }
        AutoStartDao.syncStarts(app, map);
        return map;
    }

    @Test
    public void modesAndAutoStartCountsGoThroughTheProvider() {
        ModeDbHelper.insertMode(app, ModeBean.create(1, "Long"));
        ModeBean saved = ModeDbHelper.queryModes(app).get(0);
        assertEquals("Long", saved.name);
        saved.name = "Night";
        saved.settings = new int[]{50, 60, 1, 0, 1, 0, 1, 0, 1};
        ModeDbHelper.updateMode(app, saved);
        ModeBean updated = ModeDbHelper.queryModes(app).get(0);
        assertEquals("Night", updated.name);
        assertEquals("[50, 60, 1, 0, 1, 0, 1, 0, 1]", Arrays.toString(updated.settings));
        ModeDbHelper.deleteMode(app, updated);
        assertTrue(ModeDbHelper.queryModes(app).isEmpty());

        sync("com.example.a", 100, "com.example.b", 200);
        // Same boot: b started again, a did not.
        HashMap<String, AppEntry> second = sync("com.example.a", 100, "com.example.b", 300);
        assertTrue(second.get("com.example.b").stored);
        assertEquals(2, second.get("com.example.b").totalCount);
        AutoStartBean a = AutoStartDao.findByPackage(app, "com.example.a");
        AutoStartBean b = AutoStartDao.findByPackage(app, "com.example.b");
        assertEquals(1, a.startCount);
        assertEquals(2, b.startCount);
        assertEquals(300, b.startTime);
        assertEquals(null, AutoStartDao.findByPackage(app, "com.example.c"));
    }

    @Test
    public void newBootRestartsTheBootCountButKeepsTheTotal() {
        sync("com.example.a", 100);
        ContentValues oldBoot = new ContentValues();
        oldBoot.put("uptime", 1000L);
        app.getContentResolver().update(ProviderContract.AutoStartColumns.CONTENT_URI, oldBoot, "package=?",
                new String[]{"com.example.a"});
        sync("com.example.a", 100);
        AutoStartBean a = AutoStartDao.findByPackage(app, "com.example.a");
        assertEquals(1, a.startCount);
        assertEquals(2, a.totalCount);
        assertTrue(a.uptime > 1000);
    }
}
