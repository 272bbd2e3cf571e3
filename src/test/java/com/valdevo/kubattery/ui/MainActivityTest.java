/*
 * Robolectric tests of the main screen. They cover the launch from the splash hand-off, which tab
 * is shown first, tab taps and refreshes driven by EventBus events, drawer navigation and back
 * handling, and the exit and app-wall ads tied to back and resume. The helpers tab and title read
 * the fragment in the main frame layout and the toolbar title. The AppStart helpers build
 * activities, run the looper with idle() and runFor, and read notification views. Each test relies
 * on AppTestBase having reset the singletons and sent the default battery broadcast.
 */
package com.valdevo.kubattery.ui;

import static com.valdevo.kubattery.ui.AppStart.app;
import static com.valdevo.kubattery.ui.AppStart.idle;
import static com.valdevo.kubattery.ui.AppStart.fromDrawer;
import static com.valdevo.kubattery.ui.AppStart.main;
import static com.valdevo.kubattery.ui.AppStart.notification;
import static com.valdevo.kubattery.ui.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cyvarix.publisher.AdManager;
import com.cyvarix.publisher.ui.BatAppWallActivity;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.charge.ChargeFragment;
import com.valdevo.kubattery.function.clean.CleanActivity;
import com.valdevo.kubattery.function.home.BatteryDetailInfoActivity;
import com.valdevo.kubattery.function.home.BatterySaveFragment;
import com.valdevo.kubattery.function.save.AutoStartFragment;
import com.valdevo.battery.core.event.LevelChangedEvent;
import com.valdevo.kubattery.model.FlagHolder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * Whatever fragment sits in framelayout_main counts as the current tab; after a tap, idle()
     * must run first so the pending replacement is committed.
     */
    private static Fragment tab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
    }

    private static String title(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar_main)).getTitle().toString();
    }

    @Test
    public void iconOpensMainOnBatteryTabAndServicePostsOngoingNotification() {
        // Overrides the base class's 80% before the splash hands over; the notification below is
        // expected to show these values as "57 %" and "31°C".
        AppStart.setBattery(57, BatteryManager.BATTERY_STATUS_DISCHARGING, 312);
        Intent next = AppStart.splashHandOver();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = main(next);
        assertTrue(tab(main) instanceof BatterySaveFragment);
        assertEquals(main.getString(R.string.tab_battery), title(main));
        // tab_rank stays hidden on a start from the icon.
        assertEquals(View.GONE, main.findViewById(R.id.tab_rank).getVisibility());
        assertEquals("start_service", AppStart.serviceIntent.getAction());
        // 10000 is the notification id the ongoing notification is looked up by, here and in
        // SettingActivityTest.
        View shown = notification(10000);
        assertEquals("57 %", text(shown, R.id.tv_notification_power_percent));
        assertEquals("31°C", text(shown, R.id.tv_notification_temperature));
        assertEquals(main.getString(R.string.save_remain), text(shown, R.id.tv_notification_charging_hint));
    }

    @Test
    public void firstTabIsTheTabExtraElseChargeTabWhileCharging() {
        // Charging is set for both builds: an explicit TAB extra of 0 still gives the battery tab,
        // while main(null), with no extra, must pick the charge tab.
        AppStart.setBattery(40, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        assertTrue(tab(main(new Intent(app(), MainActivity.class).putExtra("TAB", 0))) instanceof BatterySaveFragment);
        MainActivity main = main(null);
        assertTrue(tab(main) instanceof ChargeFragment);
    }

    @Test
    public void tabTapReplacesFragmentAndPowerEventRefreshesIt() {
        MainActivity main = main(null);
        // performClick only queues the fragment change; without idle() the old tab would still be
        // found.
        main.findViewById(R.id.tab_save).performClick();
        idle();
        assertTrue(tab(main) instanceof AutoStartFragment);
        assertTrue(main.findViewById(R.id.iv_tab_save).isSelected());
        assertFalse(main.findViewById(R.id.tv_tab_battery).isSelected());
        assertEquals(main.getString(R.string.tab_save), title(main));

        main.findViewById(R.id.tab_charge).performClick();
        idle();
        assertTrue(tab(main) instanceof ChargeFragment);
        // The label is checked only after each posted event and idle(), once for FlagHolder(true)
        // and once for LevelChangedEvent(63, 64), so each event type must make the fragment reread
        // the level set just before it.
        AppStart.setBattery(63, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        EventBus.getDefault().post(new FlagHolder(true));
        idle();
        assertEquals("63", text(main, R.id.charge_label_level));
        AppStart.setBattery(64, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        EventBus.getDefault().post(new LevelChangedEvent(63, 64));
        idle();
        assertEquals("64", text(main, R.id.charge_label_level));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackClosesDrawerFirst() {
        MainActivity main = main(null);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // items and screens are parallel arrays: item i must start screens[i], read from the
        // intent fromDrawer returns.
        int[] items = {R.id.nav_battery, R.id.nav_clean, R.id.nav_settings, R.id.nav_about};
        Class<?>[] screens = {BatteryDetailInfoActivity.class, CleanActivity.class, SettingActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i].getName(), fromDrawer(main, items[i]).getComponent().getClassName());
        }
        // Feedback starts a mail composer instead of an app screen, so only its action and mailto
        // scheme are checked.
        Intent mail = fromDrawer(main, R.id.nav_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // Opened without animation, so it is fully open at once; the first back must then close it
        // and must not finish the activity.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // Frames are paused by the base class, so the slide is driven by hand: 40 steps of 16 ms
        // give 640 ms of clock for the close to end.
        for (int i = 0; i < 40; i++) {
            drawer.computeScroll(); // the drawer slides as it is drawn
            AppStart.runFor(16);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
    }

    @Test
    public void backShowsReadyExitAdThenHintOnceThenSecondBackFinishes() {
        // Built from the splash hand-off intent, as on a launch from the icon, and kept as a
        // controller so pause and resume can be driven.
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, AppStart.splashHandOver()).setup();
        MainActivity main = controller.get();
        idle();
        // idle() lets the exit ad load; it must be ready before the first back for the ad path to
        // be taken.
        assertTrue(AdManager.getInstance().isAdReady("battery_exit_fullscreen"));
        shadowOf(main).clearNextStartedActivities();
        // The first back with a ready ad starts another activity (the ad) and does not finish.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(shadowOf(main).getNextStartedActivity() != null);
        // Coming back from the ad shows the press-again toast; after a reset, a second pause and
        // resume must show nothing, so the hint comes once, and the next back finishes.
        controller.pause().resume();
        assertEquals(main.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        controller.pause().resume();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void resumeLoadsTheAppWallAndTheNextResumeShowsIt() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, AppStart.splashHandOver()).setup();
        idle();
        // The resume inside setup loaded the wall; only the next pause and resume starts
        // BatAppWallActivity.
        assertTrue(AdManager.getInstance().isAdReady("battery_app_wall"));
        shadowOf(controller.get()).clearNextStartedActivities();
        controller.pause().resume();
        assertEquals(BatAppWallActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
