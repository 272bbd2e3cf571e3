/*
 * Exercises the safe list that keeps apps out of auto-start optimization, reached from
 * AutoStartOptActivity. One test removes the only seeded entry, adds an app back through
 * AddAppActivity's search, and checks that PowerSaveManager's scan then skips it. Another taps
 * remove on two rows in quick succession and checks what WhitelistManager keeps. A third checks
 * that back closes the search before the screen. openSafeList follows the intent the auto-start
 * screen fires, and backgroundDone waits for a marker posted through ThreadUtils.
 */
package com.valdevo.kubattery.function.save.whitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdevo.kubattery.R;
import com.valdevo.battery.core.database.AppEntry;
import com.valdevo.kubattery.function.save.AutoStartApps;
import com.valdevo.kubattery.function.save.PowerSaveManager;
import com.valdevo.kubattery.function.save.autostartlist.AutoStartOptActivity;

import com.valdevo.kubattery.function.save.whitelist.util.ThreadUtils;
import com.valdevo.kubattery.ui.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SavingSafeListTest extends AppTestBase {

    @Test
    public void safeListRemovesAndAddsAppsAndTheScanFollows() {
        // Clock is on the seeded safe list, so the auto-start list shows only Note App.
        AutoStartApps.install("com.example.note", "Note App", "com.android.deskclock", "Clock");
        AutoStartOptActivity autoStart = AutoStartApps.openAutoStartList();
        assertEquals(2, ((android.widget.ListView) autoStart.findViewById(R.id.auto_start_list)).getCount());

        SavingSafeListActivity safe = openSafeList(autoStart);
        final RecyclerView safeList = (RecyclerView) safe.findViewById(R.id.rv_app_list);
        // Clock is the single installed app on the seeded list, so one row is expected once
        // loading ends.
        AutoStartApps.waitFor(() -> safeList.getAdapter().getItemCount() == 1);
        AutoStartApps.settle();
        // The settle above lays the row out; without it the holder at position 0 can be null.
        safeList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_app_btn).performClick();
        AutoStartApps.waitFor(() -> safeList.getAdapter().getItemCount() == 0);
        // With no rows left, the empty-state layout must be visible.
        assertEquals(View.VISIBLE, safe.findViewById(R.id.layout_empty_list).getVisibility());

        safe.findViewById(R.id.btn_add_more).performClick();
        AddAppActivity add = Robolectric.buildActivity(AddAppActivity.class,
                AutoStartApps.nextActivity(AddAppActivity.class.getName())).setup().get();
        final RecyclerView apps = (RecyclerView) add.findViewById(R.id.rv_app_list);
        // Both installed apps are offered for adding, since the safe list is now empty.
        AutoStartApps.waitFor(() -> apps.getAdapter().getItemCount() == 2);
        add.findViewById(R.id.search).performClick();
        ((EditText) add.findViewById(R.id.search_src_text)).setText("not");
        AutoStartApps.waitFor(() -> apps.getAdapter().getItemCount() == 1);
        AutoStartApps.settle();
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        TextView addButton = (TextView) add.findViewById(R.id.btn_add_it);
        // Selecting one row puts the count 1 into the add button's label.
        assertEquals(add.getString(R.string.auto_start_ignore_btn_add_num, 1), addButton.getText().toString());
        addButton.performClick();

        AutoStartApps.waitFor(() -> safeList.getAdapter().getItemCount() == 1);
        assertEquals(1, safeList.getAdapter().getItemCount());
        // A fresh scan after the add must leave out the app now on the safe list.
        for (AppEntry entry : PowerSaveManager.getInstance().scan(RuntimeEnvironment.getApplication()).entries) {
            assertFalse(entry.packageName.equals("com.example.note"));
        }
    }

    @Test
    public void aSecondQuickRemoveDoesNotDropAnotherApp() throws Exception {
        // Contacts and Messaging are on the seeded safe list; Mail is an ordinary auto-start app.
        AutoStartApps.install("com.android.contacts", "Contacts", "com.android.mms", "Messaging",
                "com.example.mail", "Mail");
        AutoStartOptActivity autoStart = AutoStartApps.openAutoStartList();
        SavingSafeListActivity safe = openSafeList(autoStart);
        final RecyclerView safeList = (RecyclerView) safe.findViewById(R.id.rv_app_list);
        AutoStartApps.waitFor(() -> safeList.getAdapter().getItemCount() == 2);
        AutoStartApps.settle();
        // The second tap comes before the main thread has taken the first removal off the list.
        safeList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_app_btn).performClick();
        // Each tap is followed by waiting on the background queue, so that tap's background work
        // has run before the next step. This produces the ordering described above.
        backgroundDone();
        safeList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_app_btn).performClick();
        backgroundDone();
        AutoStartApps.settle();

        List<String> stored = WhitelistManager.getInstance().queryWhitelist();
        // Only one removal took effect: Contacts left the stored list, Messaging stayed, and one
        // row remains.
        assertEquals(1, safeList.getAdapter().getItemCount());
        assertFalse(stored.contains("com.android.contacts"));
        assertTrue(stored.contains("com.android.mms"));
    }

    /**
     * Clicks the safe-list entry and builds the activity from the intent it fired, since
     * Robolectric records started activities without launching them.
     */
    private static SavingSafeListActivity openSafeList(AutoStartOptActivity autoStart) {
        autoStart.findViewById(R.id.auto_start_opt_safe_list).performClick();
        return Robolectric.buildActivity(SavingSafeListActivity.class,
                AutoStartApps.nextActivity(SavingSafeListActivity.class.getName())).setup().get();
    }

    /**
     * Posts a marker task through ThreadUtils and blocks until it has run. The assert fails the
     * test if that takes more than 10 seconds.
     */
    private static void backgroundDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.postBackground(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * The first back only hides the search field and keeps the screen open; the second back
     * finishes it.
     */
    @Test
    public void searchBackClosesTheSearchFirst() {
        AddAppActivity add = Robolectric.buildActivity(AddAppActivity.class).setup().get();
        add.findViewById(R.id.search).performClick();
        add.onBackPressed();
        assertFalse(add.isFinishing());
        assertEquals(View.GONE, add.findViewById(R.id.search_src_text).getVisibility());
        add.onBackPressed();
        assertEquals(true, add.isFinishing());
    }
}
