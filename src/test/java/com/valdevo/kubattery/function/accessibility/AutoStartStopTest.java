/*
 * Walks the flow that stops auto-start apps. AutoStartApps installs the packages and opens their
 * list. With BoostAccessibilityService not connected, the stop button opens a guide; once it is
 * connected, the button opens KillAppActivity. The kill screen starts the service, which opens
 * each app's settings page and reacts to window-state events. The service reports back to the kill
 * screen by activity intents whose extra_what is 3 for a failure and 1 for done. BoostController
 * holds the count of apps still queued and is reset before each test.
 */
package com.valdevo.kubattery.function.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.IAccessibilityServiceConnection;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityInteractionClient;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.IAccessibilityInteractionConnectionCallback;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.accessibility.nodefinder.ForceStopTask;
import com.valdevo.kubattery.function.save.AutoStartApps;
import com.valdevo.kubattery.function.save.autostartkill.KillAppActivity;
import com.valdevo.kubattery.function.save.autostartlist.AutoStartOptActivity;
import com.valdevo.kubattery.function.save.autostartresult.AutostartResultActivity;
import com.valdevo.kubattery.function.save.swipelistview.SwipeAppAdapter;
import com.valdevo.kubattery.ui.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoStartStopTest extends AppTestBase {

    @Before
    public void serviceStartsOff() {
        // The controller is a singleton that outlives a test. Marking it inactive makes every test
        // start with the service off, which the guide step depends on.
        BoostController.getInstance().setBoostActive(false);
    }

    private static SwipeAppAdapter adapter(AutoStartOptActivity list) {
        ListView view = (ListView) list.findViewById(R.id.auto_start_list);
        // The list has a header row, so its adapter is a HeaderViewListAdapter that wraps the
        // SwipeAppAdapter.
        return (SwipeAppAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void chosenAppsAreStoppedThroughTheKillScreenAndEndOnTheResult() {
        AutoStartApps.install("com.example.boot", "Boot App", "com.example.sync", "Sync App");
        AutoStartOptActivity list = AutoStartApps.openAutoStartList();
        assertEquals(2, adapter(list).getCount());
        // The user unchecks Sync App (rows follow the one header row).
        ListView listView = (ListView) list.findViewById(R.id.auto_start_list);
        // Child 0 is the header and child 1 is Boot App, so child 2 is Sync App.
        View syncRow = listView.getChildAt(2);
        ((View) syncRow.findViewById(R.id.auto_start_item_check).getParent()).performClick();
        // The click goes to the check box's parent, the row area that toggles the check, which
        // leaves one of the two apps checked.
        assertEquals(1, adapter(list).getCheckedApps().size());

        // Accessibility is off: the guide opens instead of the kill screen.
        list.findViewById(R.id.auto_start_stop).performClick();
        AutoStartApps.settle();
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag("dialog"));
        // Back does not close the guide; only its own buttons do.
        DialogFragment guide = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog");
        guide.getDialog().onBackPressed();
        AutoStartApps.settle();
        // After back, the fragment is still added and its dialog is still showing.
        assertTrue(guide.isAdded() && guide.getDialog().isShowing());
        // The guide's open button sends the user to the system's accessibility settings.
        list.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.dialog_guide_open).performClick();
        assertNotNull(AutoStartApps.nextActivity(Settings.ACTION_ACCESSIBILITY_SETTINGS));

        // The user turns the service on; the system connects it.
        BoostAccessibilityService service = Robolectric.setupService(BoostAccessibilityService.class);
        // setupService does not connect an accessibility service, so the connection callback is
        // called by hand, which the stop button then sees.
        service.onServiceConnected();
        list.findViewById(R.id.auto_start_stop).performClick();
        Intent killIntent = AutoStartApps.nextActivity(KillAppActivity.class.getName());
        ActivityController<KillAppActivity> kill = Robolectric.buildActivity(KillAppActivity.class, killIntent).setup();

        // The kill screen asks the service to stop Boot App: it opens that app's settings page.
        service.onStartCommand(AutoStartApps.nextService(BoostAccessibilityService.class), 0, 1);
        Intent details = AutoStartApps.nextActivity(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("package:com.example.boot", details.getDataString());

        // Settings shows a page without the force-stop button: the task reports a failure (3).
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setClassName("com.android.settings.SubSettings");
        service.onAccessibilityEvent(event);
        Intent report = AutoStartApps.nextActivity(KillAppActivity.class.getName());
        // 3 is the failure code, and the intent names the app that failed.
        assertEquals(3, report.getIntExtra("extra_what", 0));
        assertEquals("com.example.boot", report.getStringExtra("extra_app_package_name"));

        // Handing the report to the kill screen makes it finish and open the result screen, with
        // no apps left queued.
        kill.newIntent(report);
        AutoStartApps.waitFor(() -> kill.get().isFinishing());
        Intent result = AutoStartApps.nextActivity(AutostartResultActivity.class.getName());
        assertNotNull(result);
        assertTrue(kill.get().isFinishing());
        assertEquals(0, BoostController.getInstance().getAppCount());
    }

    @Test
    public void aRowSwipedAwayLeavesTheList() {
        AutoStartApps.install("com.example.boot", "Boot App", "com.example.sync", "Sync App");
        AutoStartOptActivity list = AutoStartApps.openAutoStartList();
        ListView listView = (ListView) list.findViewById(R.id.auto_start_list);
        // A point 5 px below the top of the Sync row keeps the whole gesture on that row.
        float y = listView.getChildAt(2).getTop() + 5;
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp. The finger moves right in 10 px steps from x 10 to 60,
        // then jumps to 160 and lifts, a drag of 150 px in all.
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 20; x <= 60; x += 10) {
            listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 160, y, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160, y, 0));
        // Removing the row completes only after the looper has run, so the test waits for the
        // adapter to shrink.
        AutoStartApps.waitFor(() -> adapter(list).getCount() == 1);

        assertEquals(1, adapter(list).getCount());
        assertEquals("com.example.boot", adapter(list).getCheckedApps().get(0).packageName);
        // The count label is formatted with the new count, 1.
        assertEquals(list.getString(R.string.auto_start_opt_count, 1),
                ((TextView) list.findViewById(R.id.auto_start_opt_count)).getText().toString());
    }

    @Test
    public void backCancelsTheKillScreen() {
        AutoStartApps.install("com.example.boot", "Boot App", "com.example.sync", "Sync App");
        AutoStartOptActivity list = AutoStartApps.openAutoStartList();
        Robolectric.setupService(BoostAccessibilityService.class).onServiceConnected();
        list.findViewById(R.id.auto_start_stop).performClick();
        Intent killIntent = AutoStartApps.nextActivity(KillAppActivity.class.getName());
        KillAppActivity kill = Robolectric.buildActivity(KillAppActivity.class, killIntent).setup().get();
        // Opening the kill screen queues both checked apps in the controller.
        assertEquals(2, BoostController.getInstance().getAppCount());

        kill.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(kill.isFinishing());
        assertEquals(0, BoostController.getInstance().getAppCount());
        // Cancelling empties the queue and leaves ForceStopTask's static notifyEnabled flag false.
        assertFalse(ForceStopTask.notifyEnabled);
    }

    @Test
    public void withAccessibilityOnForceStopAndItsOkArePressedAndTheAppCountsAsStopped() throws Exception {
        AutoStartApps.install("com.example.boot", "Boot App");
        AutoStartOptActivity list = AutoStartApps.openAutoStartList();
        BoostAccessibilityService service = Robolectric.setupService(BoostAccessibilityService.class);
        service.onServiceConnected();
        list.findViewById(R.id.auto_start_stop).performClick();
        Robolectric.buildActivity(KillAppActivity.class, AutoStartApps.nextActivity(KillAppActivity.class.getName())).setup();
        service.onStartCommand(AutoStartApps.nextService(BoostAccessibilityService.class), 0, 1);

        // Settings shows the app's page, then the confirm dialog; the task presses each button.
        List<String> clicked = new ArrayList<>();
        // On the details page, the task searches for the force-stop button by id and clicks it.
        service.onAccessibilityEvent(window("com.android.settings.applications.InstalledAppDetailsTop",
                "com.android.settings:id/force_stop_button", clicked));
        // button1 is the positive button of the confirm dialog.
        service.onAccessibilityEvent(window("android.app.AlertDialog", "android:id/button1", clicked));
        assertEquals("[com.android.settings:id/force_stop_button, android:id/button1]", clicked.toString());

        // The system stops the app and shows its page again: the task reports it done (1).
        PackageManager pm = list.getPackageManager();
        PackageInfo boot = pm.getPackageInfo("com.example.boot", 0);
        // The package is marked stopped and installed again, so PackageManager reports the stop
        // when the task checks.
        boot.applicationInfo.flags |= ApplicationInfo.FLAG_STOPPED;
        shadowOf(pm).installPackage(boot);
        // A null button id makes every search come back empty, so this event leaves only the
        // stopped state for the task to go by.
        service.onAccessibilityEvent(window("com.android.settings.applications.InstalledAppDetailsTop", null, clicked));
        AutoStartApps.settle();
        Intent report = AutoStartApps.nextActivity(KillAppActivity.class.getName());
        assertEquals(1, report.getIntExtra("extra_what", 0));
        assertEquals("com.example.boot", report.getStringExtra("extra_app_package_name"));
    }

    /**
     * A window-state event as the system sends it: its source is the window's root, and the
     * system answers a search of that root by view id with the window's one enabled button.
     */
    private static AccessibilityEvent window(String className, final String buttonId, final List<String> clicked) {
        final AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setViewIdResourceName(buttonId);
        button.setEnabled(true);
        button.setClickable(true);
        // A click is recorded only for ACTION_CLICK; the listener returns true exactly when it
        // records one.
        shadowOf(button).setOnPerformActionListener((action, args) ->
                action == AccessibilityNodeInfo.ACTION_CLICK && clicked.add(buttonId));
        // Each call registers its connection under the same id, 7, so the connection of the latest
        // event answers every search.
        AccessibilityInteractionClient.addConnection(7, new IAccessibilityServiceConnection.Default() {
            @Override
            public String[] findAccessibilityNodeInfosByViewId(int windowId, long nodeId, String viewId, int interaction,
                    IAccessibilityInteractionConnectionCallback callback, long thread) throws android.os.RemoteException {
                // The search returns the button only when the requested id matches it; any other
                // id gets an empty list.
                callback.setFindAccessibilityNodeInfosResult(viewId.equals(buttonId)
                        ? Collections.singletonList(button) : Collections.<AccessibilityNodeInfo>emptyList(), interaction);
                return new String[]{"com.android.settings"};
            }
        }, false);
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setConnectionId(7);
        root.setSourceNodeId(1, 1);
        // The root must be sealed, because search methods on an unsealed node throw
        // IllegalStateException.
        root.setSealed(true);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setClassName(className);
        // The shadow makes getSource() return this root, so the task's search goes to the fake
        // connection.
        shadowOf(event).setSourceNode(root);
        return event;
    }
}
