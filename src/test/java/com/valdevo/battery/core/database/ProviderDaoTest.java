package com.valdevo.battery.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.valdevo.battery.core.CoreTestBase;
import com.valdevo.battery.core.battery.NamedValue;
import com.valdevo.battery.core.process.RunningAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ProviderDaoTest extends CoreTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    private static AppEntry entry(String pkg, long startTime) {
        AppEntry entry = new AppEntry();
        entry.packageName = pkg;
        entry.runningInfo = new RunningAppInfo();
        entry.runningInfo.startTime = startTime;
        return entry;
    }

    private static HashMap<String, AppEntry> entries(AppEntry... list) {
        HashMap<String, AppEntry> map = new HashMap<>();
        for (AppEntry entry : list) {
            map.put(entry.packageName, entry);
        }
        return map;
    }

    private void charge(String date, int type) {
        ContentValues values = new ContentValues();
        values.put(ProviderContract.ChargeColumns.CHARGE_DATE, date);
        values.put(ProviderContract.ChargeColumns.CHARGE_TYPE, type);
        app.getContentResolver().insert(ProviderContract.ChargeColumns.CONTENT_URI, values);
    }

    @Test
    public void modesAutoStartsLevelsAndChargesGoThroughTheProvider() throws Exception {
        ModeDbHelper.insertMode(app, ModeBean.create(1, "Long"));
        ModeBean saved = ModeDbHelper.queryModes(app).get(0);
        assertEquals("Long", saved.name);
        assertEquals(Arrays.toString(ModeBean.PRESET_1), Arrays.toString(saved.settings));
        saved.name = "Night";
        saved.settings = new int[]{50, 60, 1, 0, 1, 0, 1, 0, 1};
        ModeDbHelper.updateMode(app, saved);
        ModeBean updated = ModeDbHelper.queryModes(app).get(0);
        assertEquals("Night", updated.name);
        assertEquals("[50, 60, 1, 0, 1, 0, 1, 0, 1]", Arrays.toString(updated.settings));
        ModeDbHelper.deleteMode(app, updated);
        assertTrue(ModeDbHelper.queryModes(app).isEmpty());

        AutoStartDao.syncStarts(app, entries(entry("com.example.a", 100), entry("com.example.b", 200)));
        // Same boot: b started again, a did not.
        HashMap<String, AppEntry> second = entries(entry("com.example.a", 100), entry("com.example.b", 300));
        AutoStartDao.syncStarts(app, second);
        assertTrue(second.get("com.example.b").stored);
        assertEquals(2, second.get("com.example.b").totalCount);
        AutoStartBean a = AutoStartDao.findByPackage(app, "com.example.a");
        AutoStartBean b = AutoStartDao.findByPackage(app, "com.example.b");
        assertEquals(1, a.startCount);
        assertEquals(2, b.startCount);
        assertEquals(300, b.startTime);
        assertEquals(null, AutoStartDao.findByPackage(app, "com.example.c"));

        BatteryDbHelper.insertLevel(app, 77);
        charge(ChargeDbHelper.getTodayDate(), 3);
        waitFor(() -> true);
        List<BatteryLevel> levels = BatteryDbHelper.queryLevelsSince(app, 0);
        assertEquals(1, levels.size());
        assertEquals(77, levels.get(0).level);
        assertEquals(3, ChargeDbHelper.queryChargeRecord(app, ChargeDbHelper.getTodayDate()).value);
    }

    @Test
    public void newBootRestartsTheBootCountButKeepsTheTotal() {
        AutoStartDao.syncStarts(app, entries(entry("com.example.a", 100)));
        ContentValues oldBoot = new ContentValues();
        oldBoot.put("uptime", 1000L);
        app.getContentResolver().update(ProviderContract.AutoStartColumns.CONTENT_URI, oldBoot, "package=?",
                new String[]{"com.example.a"});
        AutoStartDao.syncStarts(app, entries(entry("com.example.a", 100)));
        AutoStartBean a = AutoStartDao.findByPackage(app, "com.example.a");
        assertEquals(1, a.startCount);
        assertEquals(2, a.totalCount);
        assertTrue(a.uptime > 1000);
    }

    @Test
    public void monthAndSinceQueriesKeepTheirBounds() {
        charge("2026-02-28", 1);
        charge("2026-03-01", 2);
        charge("2026-03-31", 4);
        charge("2026-04-01", 5);
        HashMap<String, NamedValue> march = ChargeDbHelper.queryChargesInMonth(app, "2026-03-15");
        assertEquals("[2026-03-01, 2026-03-31]", new TreeMap<>(march).keySet().toString());
        assertEquals(3, ChargeDbHelper.queryChargesFrom(app, "2026-03-01").size());

        for (long time : new long[]{100, 200}) {
            ContentValues values = new ContentValues();
            values.put(ProviderContract.BatteryColumns.LEVEL, 50);
            values.put(ProviderContract.BatteryColumns.TIME, time);
            app.getContentResolver().insert(ProviderContract.BatteryColumns.CONTENT_URI, values);
        }
        // The bound is strict.
        assertEquals(1, BatteryDbHelper.queryLevelsSince(app, 100).size());
    }
}
