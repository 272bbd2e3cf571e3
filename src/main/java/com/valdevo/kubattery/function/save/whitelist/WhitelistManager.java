/*
 * Keeps the auto-start whitelist in a small SQLite table and builds the list of user apps that may
 * still be whitelisted. fillApps scans broadcast receivers for user apps, sorts them by label,
 * then drops whitelisted ones and applies the text filter. loadAppDetails and getEntry share an
 * in-memory LruCache of labels and icons keyed by package name. addToWhitelist and
 * removeFromWhitelist write the table in one transaction, post a WhitelistChangedEvent and pass
 * the same names to PowerSaveManager. Every database use goes through WhitelistDbHelper's
 * acquire/release pair, and the calls in that pair must stay balanced.
 */
package com.valdevo.kubattery.function.save.whitelist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.valdevo.battery.core.database.AutoStartBean;
import com.valdevo.battery.core.database.AutoStartDao;
import com.valdevo.kubattery.KuApplication;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.save.PowerSaveManager;
import com.valdevo.kubattery.function.save.ReceiverActions;
import com.valdevo.kubattery.function.save.whitelist.util.HighlightUtils;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class WhitelistManager {

    private static volatile WhitelistManager instance;

    /**
     * The bound is maxMemory()/8, and because sizeOf is not overridden each entry counts as one
     * unit; a 256 MB heap therefore allows 33554432 entries.
     */
    private volatile LruCache<String, AppEntry> cache;

    public static WhitelistManager getInstance() {
        if (instance == null) {
            instance = new WhitelistManager();
        }

        return instance;
    }

    public WhitelistManager() {
        this.cache = new LruCache<>((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    /**
     * Rejects this app's own package and any app flagged as system or updated system, so only
     * user-installed apps are offered.
     */
    private boolean isUserApp(ApplicationInfo info) {
        boolean isSysApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        boolean isUpdatedSysApp = (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;

        return !"com.valdevo.kubattery".equals(info.packageName)
                && !isSysApp && !isUpdatedSysApp;
    }

    /**
     * Ignores null entries and empty package names, because the package name is the cache key.
     */
    private void putCache(AppEntry entry) {
        if (entry != null && !TextUtils.isEmpty(entry.packageName)) {
            cache.put(entry.packageName, entry);
        }
    }

    /**
     * The receiver scan runs only when result.apps is empty, so passing back a previous result
     * reuses its sorted list and only reapplies the whitelist and the filter. The whitelist itself
     * is read again from the database on every call. A null argument gets a fresh ScanResult.
     */
    public ScanResult fillApps(ScanResult result) {
        if (result == null) {
            result = new ScanResult();
        }

        List<String> whitelist;
        if (result.apps.size() == 0) {
            Context ctx = KuApplication.getInstance();

            if (ctx != null) {
                PackageManager pm = ctx.getPackageManager();

                // 读取所有自启动应用
                Set<String> hash = new HashSet<String>();
                List<ResolveInfo> infos = null;
                // One package can answer many actions; the hash set keeps each package once, taken
                // from the first receiver found.
                for (String[] actions : ReceiverActions.receiverActions) {
                    for (String action : actions) {
                        Intent it = new Intent(action);
                        // GET_DISABLED_COMPONENTS also returns receivers that are currently
                        // disabled, so apps whose receivers were turned off still appear.
                        infos = pm.queryBroadcastReceivers(it, PackageManager.GET_DISABLED_COMPONENTS);
                        for (ResolveInfo info : infos) {
                            if (!hash.contains(info.activityInfo.packageName)
                                    && isUserApp(info.activityInfo.applicationInfo)) {
                                CharSequence label = info.loadLabel(pm);

                                AppEntry app = new AppEntry();
                                app.packageName = info.activityInfo.packageName;
                                // An empty label becomes "No Name", so scanned entries always have
                                // a non-empty label for sorting and filtering.
                                app.label = TextUtils.isEmpty(label) ? "No Name" : label.toString();

                                result.apps.add(app);
                                hash.add(app.packageName);
                            }
                        }
                    }
                }
                hash.clear();
            }

            if (result.apps.size() > 0) {
                // Sorts through AppEntry.compareTo, which compares labels with a locale collator.
                Collections.sort(result.apps);
            }
        }

        whitelist = queryWhitelist();

        // filtered is rebuilt from scratch so that repeated calls do not pile up entries.
        result.filtered.clear();
        for (AppEntry app : result.apps) {
            if (whitelist.contains(app.packageName)) {
                continue;
            }
            // With a filter, an app is kept only if its label contains all the filter's words, and
            // only these matches are put in the cache here. With no filter, every app that is not
            // whitelisted is kept, and none of them is cached.
            if (!TextUtils.isEmpty(result.filter)) {
                if (HighlightUtils.containsAllWords(app.label, result.filter)) {
                    result.filtered.add(app);
                    WhitelistManager.getInstance().putCache(app);
                }
            } else {
                result.filtered.add(app);
            }
        }

        return result;
    }

    /**
     * Returns null when the package was never cached or has been evicted.
     */
    public AppEntry getEntry(String packageName) {
        return cache.get(packageName);
    }

    /**
     * Apps with no record in the auto-start table get 0; an entry that was never loaded keeps its
     * default of -1.
     */
    public void loadStartCount(AppEntry entry) {
        Context ctx = KuApplication.getInstance();

        // 读取启动次数
        AutoStartBean bean = AutoStartDao.findByPackage(ctx, entry.packageName);
        entry.startTimes = bean != null ? bean.startCount : 0;
    }

    /**
     * Synchronized with removeFromWhitelist so the two never interleave their transactions. INSERT
     * OR REPLACE on the primary key makes adding an already whitelisted package harmless. The
     * event and the PowerSaveManager call come only after the commit. A null or empty argument
     * does nothing and posts no event.
     */
    public synchronized void addToWhitelist(String... packageNames) {
        if (packageNames != null && packageNames.length > 0) {
            try {
                SQLiteDatabase db = WhitelistDbHelper.acquireDatabase();
                db.beginTransaction();

                SQLiteStatement ss = db.compileStatement("INSERT OR REPLACE INTO tb_white_list " +
                        "(package_name) VALUES(?)");

                // One compiled statement is rebound for each name; clearBindings resets the
                // parameter before the next name.
                for (String pkg : packageNames) {
                    ss.bindString(1, pkg);

                    ss.execute();
                    ss.clearBindings();
                }

                db.setTransactionSuccessful();
                db.endTransaction();

                WhitelistChangedEvent.postChanged(true);

                PowerSaveManager.getInstance().addToWhitelist(packageNames);
            } finally {
                // Runs on success and on exception, so the reference count raised by
                // acquireDatabase stays balanced.
                WhitelistDbHelper.releaseDatabase();
            }
        }
    }

    /**
     * Returns every whitelisted package name in table order; an empty table gives an empty list,
     * not null.
     */
    public List<String> queryWhitelist() {
        SQLiteDatabase db = WhitelistDbHelper.acquireDatabase();

        Cursor cursor = db.rawQuery("SELECT package_name FROM tb_white_list", null);
        List<String> whitelist = new LinkedList<>();

        while (cursor.moveToNext()) {
            whitelist.add(cursor.getString(0));
        }
        cursor.close();

        WhitelistDbHelper.releaseDatabase();

        return whitelist;
    }

    /**
     * Loads the icon and label from PackageManager only when the cached entry is missing or lacks
     * a label or an icon, then stores the entry back in the cache. For an uninstalled package
     * getPackageInfo throws; the exception is printed and the cache is left as it was. An empty
     * label is stored as "", so such an app is looked up again on every call.
     */
    public void loadAppDetails(String packageName) {
        try {
            WhitelistManager.AppEntry app = this.getEntry(packageName);

            if (app == null
                    || TextUtils.isEmpty(app.label)
                    || app.icon == null) {
                Context ctx = KuApplication.getInstance();

                if (ctx != null) {
                    if (app == null) {
                        app = new WhitelistManager.AppEntry();
                        app.packageName = packageName;
                    }
                    PackageManager pm = ctx.getPackageManager();
                    PackageInfo info = pm.getPackageInfo(packageName, 0);
                    ApplicationInfo appInfo = info.applicationInfo;
                    app.icon = appInfo.loadIcon(pm);
                    CharSequence label = appInfo.loadLabel(pm);
                    if (!TextUtils.isEmpty(label)) {
                        app.label = label.toString();
                    } else {
                        app.label = "";
                    }

                    putCache(app);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works like addToWhitelist in reverse: it deletes each name in one transaction, then posts a
     * false event and tells PowerSaveManager. Deleting a name that is not in the table affects no
     * row and raises no error.
     */
    public synchronized void removeFromWhitelist(String... packageNames) {
        if (packageNames != null && packageNames.length > 0) {
            try {
                SQLiteDatabase db = WhitelistDbHelper.acquireDatabase();
                db.beginTransaction();

                SQLiteStatement ss = db.compileStatement("DELETE FROM tb_white_list " +
                        "WHERE package_name=?");

                for (String pkg : packageNames) {
                    ss.bindString(1, pkg);

                    ss.execute();
                    ss.clearBindings();
                }

                db.setTransactionSuccessful();
                db.endTransaction();

                WhitelistChangedEvent.postChanged(false);

                PowerSaveManager.getInstance().unwhitelist(packageNames);
            } finally {
                WhitelistDbHelper.releaseDatabase();
            }
        }
    }

    /**
     * One app row: packageName is the cache key, label and icon come from PackageManager, and
     * startTimes stays -1 until loadStartCount runs.
     */
    public static class AppEntry implements Comparable {
        public String packageName;
        public String label;
        public Drawable icon;
        public int startTimes = -1;

        /**
         * Created once for the default locale when the class loads; a later change of locale does
         * not change the sort order.
         */
        private static final Comparator<Object> collator = Collator.getInstance(Locale.getDefault());

        /**
         * Empty or null labels sort before any real label and are equal to each other; for
         * example, "" against "Maps" gives -1 and "Maps" against "" gives 1. Other labels are
         * ordered by the collator's locale rules rather than by char codes.
         */
        public int compareLabel(@NonNull AppEntry another) {
            int retval;

            if (TextUtils.isEmpty(this.label) && TextUtils.isEmpty(another.label)) {
                retval = 0;
            } else if (TextUtils.isEmpty(this.label)) {
                retval = -1;
            } else if (TextUtils.isEmpty(another.label)) {
                retval = 1;
            } else {
                retval = collator.compare(this.label, another.label);
            }

            return retval;
        }

        @Override
        public int compareTo(@NonNull Object o) {
            // Casts without a check, so comparing with anything other than an AppEntry throws
            // ClassCastException.
            return this.compareLabel((AppEntry) o);
        }

        @Override
        public String toString() {
            return "{ " +
                    "PackageName:" + this.packageName + ", " +
                    "Label:" + this.label + ", " +
                    "StartTimes:" + this.startTimes +
                    "}";
        }
    }

    /**
     * Holds the state of one scan: apps is the full sorted list, and filtered is the part shown
     * after whitelisted apps are dropped and filter is applied. isEmpty looks only at filtered, so
     * it is true when every app is whitelisted or none matched.
     */
    public static class ScanResult {
        public final List<AppEntry> apps = new LinkedList<>();
        public final List<AppEntry> filtered = new LinkedList<>();
        public String filter = "";

        public boolean isEmpty() {
            return this.filtered.size() == 0;
        }
    }

    /**
     * Opens the db_auto_start database, which holds tb_white_list. INSTANCE is built when the
     * class first loads, using the application context, so that context must exist by then.
     */
    private static class WhitelistDbHelper extends SQLiteOpenHelper {

        static final SQLiteOpenHelper INSTANCE = new WhitelistDbHelper();

        private static final int VERSION = 1;
        private static final String DB_NAME = "db_auto_start";

        private static SQLiteDatabase writableDb;
        private static final AtomicInteger openCount = new AtomicInteger();

        private WhitelistDbHelper() {
            super(KuApplication.getInstance(), DB_NAME, null, VERSION);
        }

        // Reference-counted shared writable database; opened on first acquire, closed on last release
        private static SQLiteDatabase acquireDatabase() {
            synchronized (WhitelistDbHelper.class) {
                // Only the first of several overlapping callers opens the database and turns on
                // write-ahead logging; for example, two callers move the count from 0 to 1 (open)
                // and then from 1 to 2 (reuse).
                if (openCount.incrementAndGet() == 1) {
                    writableDb = INSTANCE.getWritableDatabase();
                    writableDb.enableWriteAheadLogging();
                }

                return writableDb;
            }
        }

        private static void releaseDatabase() {
            synchronized (WhitelistDbHelper.class) {
                // Each release must match one acquire; the close happens only on the release that
                // brings the count to 0.
                if (openCount.decrementAndGet() == 0) {
                    writableDb.close();
                }
            }
        }

        /**
         * Runs when the database file is first created. It makes the table with package_name as
         * the primary key and seeds it from the def_auto_start_white_list string array. INSERT OR
         * REPLACE folds duplicates in that array into one row. Without a context the table is left
         * empty.
         */
        void createAndSeed(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE tb_white_list (" +
                    "package_name VARCHAR(255) PRIMARY KEY" +
                    ")");

            Context ctx = KuApplication.getInstance();
            if (ctx != null) {
                String[] packageNames = ctx.getResources().getStringArray(R.array.def_auto_start_white_list);

                if (packageNames.length > 0) {
                    SQLiteStatement ss = db.compileStatement("INSERT OR REPLACE INTO tb_white_list " +
                            "(package_name) VALUES(?)");

                    for (String pkg : packageNames) {
                        ss.bindString(1, pkg);

                        ss.execute();
                        ss.clearBindings();
                    }
                }
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls this inside its own transaction, so the seed inserts commit
            // together with the table.
            createAndSeed(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
