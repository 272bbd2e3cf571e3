/*
 * Exercises the mode, auto-start and charge tables through BatteryProvider and its DAO helpers. A
 * mode is inserted, updated and deleted. Auto-start counts are synced over AppEntry maps built
 * from package and start-time pairs. Finally, an older database file without the charge table is
 * swapped in, to check that charge records still work after it is opened. The auto-start checks
 * use the stored uptime to tell one boot from the next.
 */
package com.valdevo.battery.core.database;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valdevo.battery.core.CoreTestBase;
import com.valdevo.battery.core.process.RunningAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ProviderDaoTest extends CoreTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Runs syncStarts over entries made from package and process start time pairs. */
    private HashMap<String, AppEntry> sync(Object... pkgAndStart) {
        // Arguments alternate package name and start time, so an odd count fails on the missing
        // last start time.
        HashMap<String, AppEntry> map = new HashMap<>();
        for (int i = 0; i < pkgAndStart.length; i += 2) {
            AppEntry entry = new AppEntry();
            entry.packageName = (String) pkgAndStart[i];
            entry.runningInfo = new RunningAppInfo();
            entry.runningInfo.startTime = (Integer) pkgAndStart[i + 1];
            map.put(entry.packageName, entry);
        }
        // syncStarts sets fields on the entries themselves. The map is returned so tests can read
        // stored and totalCount afterwards.
        AutoStartDao.syncStarts(app, map);
        return map;
    }

    @Test
    public void modesAndAutoStartCountsGoThroughTheProvider() {
        // A mode must round-trip through the provider: the next query returns the renamed row with
        // all nine settings in order.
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

        // The first sync stores both packages with one start each.
        sync("com.example.a", 100, "com.example.b", 200);
        // Same boot: b started again, a did not.
        HashMap<String, AppEntry> second = sync("com.example.a", 100, "com.example.b", 300);
        // b's start time changed from 200 to 300, so its counts rise to 2. a's unchanged 100
        // leaves a at 1.
        assertTrue(second.get("com.example.b").stored);
        assertEquals(2, second.get("com.example.b").totalCount);
        AutoStartBean a = AutoStartDao.findByPackage(app, "com.example.a");
        AutoStartBean b = AutoStartDao.findByPackage(app, "com.example.b");
        assertEquals(1, a.startCount);
        assertEquals(2, b.startCount);
        assertEquals(300, b.startTime);
        // A package that was never synced has no row, and findByPackage returns null for it.
        assertEquals(null, AutoStartDao.findByPackage(app, "com.example.c"));
    }

    @Test
    public void versionTwoFileFromTheOldAppGetsTheChargeTable() throws Exception {
        // Startup has opened "mode.db": close the provider's helper, as a new process would start,
        // and put the previous app's file in place (mode, auto_start and battery, no charge).
        waitFor(() -> true);
        // The provider keeps its SQLiteOpenHelper in a private field. Closing it releases the file
        // so the older one can take its place.
        Field helper = BatteryProvider.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        ((SQLiteOpenHelper) helper.get(app.getContentResolver()
                .acquireContentProviderClient(ProviderContract.authority).getLocalContentProvider())).close();
        // Deleting first leaves nothing of the current schema, so the hand-built tables below are
        // all the file holds.
        app.deleteDatabase("mode.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("mode.db"), null);
        old.execSQL("CREATE TABLE mode (_id INTEGER PRIMARY KEY, name TEXT, brightness INTEGER UNSIGNED DEFAULT 0,"
                + " timeout INTEGER UNSIGNED DEFAULT 0, wifi INTEGER UNSIGNED DEFAULT 0,"
                + " bluetooth INTEGER UNSIGNED DEFAULT 0, sync INTEGER UNSIGNED DEFAULT 0,"
                + " vibrate INTEGER UNSIGNED DEFAULT 0, sound INTEGER UNSIGNED DEFAULT 0,"
                + " haptic INTEGER UNSIGNED DEFAULT 0, mobile_data INTEGER UNSIGNED DEFAULT 0);");
        old.execSQL("CREATE TABLE auto_start (_id INTEGER PRIMARY KEY, package TEXT UNIQUE,"
                + " start_count INTEGER UNSIGNED DEFAULT 0, total_count INTEGER UNSIGNED DEFAULT 0,"
                + " uptime INTEGER UNSIGNED DEFAULT 0, start_time INTEGER UNSIGNED DEFAULT 0);");
        old.execSQL("CREATE TABLE battery (_id INTEGER PRIMARY KEY, level INTEGER UNSIGNED DEFAULT 0,"
                + " time INTEGER UNSIGNED DEFAULT 0);");
        old.execSQL("CREATE INDEX idx_battery_time ON battery(time);");
        old.execSQL("CREATE INDEX idx_auto_start_package ON auto_start(package);");
        // Setting user_version to 2 marks the file as the earlier schema for the helper's next
        // open.
        old.setVersion(2);
        old.close();

        // Recording a charge reopens the database through the provider. It can only succeed if
        // that open added the charge table to the old file.
        ChargeDbHelper.recordCharge(app, 1);
        waitFor(() -> true);
        assertEquals(1, ChargeDbHelper.queryChargeRecord(app, ChargeDbHelper.getTodayDate()).value);
    }

    @Test
    public void newBootRestartsTheBootCountButKeepsTheTotal() {
        sync("com.example.a", 100);
        // Setting the stored uptime to 1000 makes the row look as if it came from an earlier boot,
        // so the next sync with the same start time counts as a new boot.
        ContentValues oldBoot = new ContentValues();
        oldBoot.put("uptime", 1000L);
        app.getContentResolver().update(ProviderContract.AutoStartColumns.CONTENT_URI, oldBoot, "package=?",
                new String[]{"com.example.a"});
        sync("com.example.a", 100);
        AutoStartBean a = AutoStartDao.findByPackage(app, "com.example.a");
        // The boot count restarts at 1 while the total keeps counting (1 + 1 = 2), and uptime is
        // rewritten with a value above 1000.
        assertEquals(1, a.startCount);
        assertEquals(2, a.totalCount);
        assertTrue(a.uptime > 1000);
    }
}
