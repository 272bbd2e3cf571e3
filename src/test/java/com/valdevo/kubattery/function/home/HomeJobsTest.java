/*
 * Exercises the home tab, the one-key optimization, the return to home and the battery detail
 * pages under Robolectric. All tests run against a sticky battery broadcast at 60% that is sent
 * before each test. Screens come from AppStart or from intents the previous screen started. Each
 * one built through an ActivityController is kept in started, so closeScreens can tear it down
 * afterwards. HomeState, a singleton, carries the run's state between screens and is read directly
 * by several tests. The run helper advances the main looper in 100 ms steps, briefly sleeping
 * between them so background threads keep pace, and most waits go through it.
 */
package com.valdevo.kubattery.function.home;

import static com.valdevo.kubattery.ui.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevo.battery.core.database.BatteryDbHelper;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.clean.CleanActivity;
import com.valdevo.kubattery.function.home.darkeyeview.DarkEyeView;
import com.valdevo.kubattery.function.rank.RankFragment;
import com.valdevo.kubattery.ui.AppStart;
import com.valdevo.kubattery.ui.AppTestBase;
import com.valdevo.kubattery.ui.MainActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The home tab, the one-key optimization, the way back to home and the battery detail pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the controllers of screens opened by the helpers; the main screen from AppStart is not
     * among them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void plugOutAt60Percent() {
        // The 300 is read back as 30.0°C, or as 86.0°F (30 × 9/5 + 32) when centi_temperature is
        // off, and the 4200 is read back as 4.2 V.
        app.sendStickyBroadcast(AppStart.battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING, 300).putExtra("voltage", 4200)
                .putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD).putExtra("technology", "Li-ion"));
    }

    @After
    public void closeScreens() {
        // Runs each screen through pause, stop and destroy, so nothing it started keeps running
        // into the next test.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void homeTabShowsBatteryStateTopAppsJunkGraphAndAd() {
        // False selects Fahrenheit, which the 86.0°F check depends on.
        SharedPrefs.getInstance().putBoolean("centi_temperature", false);
        installRunningApp("com.example.busy");
        MainActivity main = startMain();

        assertEquals("Good", text(main, R.id.save_state_healthy));
        assertEquals("86.0°F", text(main, R.id.save_state_temperature));
        assertEquals("4.2 V", text(main, R.id.save_state_voltage));
        assertTrue(text(main, R.id.save_state_capacity).endsWith(" mh"));
        for (int id : new int[]{R.id.save_remain_time, R.id.save_call_time, R.id.save_wifi_time, R.id.save_video_time}) {
            assertFalse(text(main, id).isEmpty());
        }
        assertEquals(new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date()),
                text(main, R.id.save_consumption_time));
        // Midnight today, in seconds, is the lower bound, so the 60% level recorded at start must
        // be the first row of today.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        assertEquals(60, BatteryDbHelper.queryLevelsSince(main, midnight.getTimeInMillis() / 1000).get(0).level);
        assertTrue(text(main, R.id.tv_home_clean_sub).startsWith("Junk files"));
        // The ad container must have at least one child view.
        assertTrue(((ViewGroup) main.findViewById(R.id.save_home_ad)).getChildCount() > 0);

        main.findViewById(R.id.clean_junk_group).performClick();
        assertEquals(CleanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ViewGroup apps = (ViewGroup) main.findViewById(R.id.save_app_use);
        // The first row is the app installed above, shown by its label.
        assertEquals("Busy", ((TextView) apps.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        apps.getChildAt(0).performClick();
        // After 500 ms, the main screen must have swapped its frame to the rank page.
        run(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.framelayout_main) instanceof RankFragment);
    }

    @Test
    public void waveKeepsBatteryLevelWhenLaidOutAgain() {
        View wave = startMain().findViewById(R.id.wave_text);
        // Making the view 40 px larger than its current size forces a fresh measure and layout.
        int side = wave.getWidth() + 40;
        wave.measure(View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY));
        wave.layout(0, 0, side, side);
        final List<String> drawn = new ArrayList<>();
        // The canvas subclass records each drawText call instead of drawing, so the first string
        // recorded is the level text.
        wave.draw(new Canvas(Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        assertEquals("60", drawn.get(0));
    }

    @Test
    public void eyeRunsOneKeyScanStopsAppsAndShowsWorkingCards() {
        installRunningApp("com.example.busy");
        MainActivity main = startMain();
        OneKeyOptimizationActivity opt = openOneKeyFromEye(main).get();
        // 15 seconds of looper time let the scan, the stopping of apps and the card animation
        // finish.
        run(15000);

        // The shadow keeps the package last asked to be killed in the background; it must be the
        // one installed running app.
        assertEquals("com.example.busy", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertTrue(HomeState.getInstance().isRecentlyOptimized());
        RecyclerView list = (RecyclerView) opt.findViewById(R.id.rv_optimization_result);
        assertEquals(View.VISIBLE, list.getVisibility());

        // Card 1 sets lock_save and card 6 sets a rule. Each card is gone after its action, so
        // card returns null for it.
        card(list, 1).performClick();
        run(2000);
        assertTrue(SharedPrefs.getInstance().getBoolean("lock_save", false));
        assertNull(card(list, 1));
        card(list, 6).performClick();
        run(2000);
        assertTrue(HomeState.getInstance().hasRule);
        assertNull(card(list, 6));

        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        run(500);
        opt.findViewById(R.id.card_finish).performClick();
        // 1000 is the result that deliver hands back in
        // backOnHomeAfterRunPlaysReverseAndAsksForRating to mark a finished run.
        assertEquals(1000, shadowOf(opt).getResultCode());
        Intent back = shadowOf(opt).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(0, back.getIntExtra("TAB", -1));
    }

    @Test
    public void oneKeyCardsForSettingsLeftOnTakeEffect() {
        ContentResolver settings = app.getContentResolver();
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        Settings.System.putInt(settings, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        Settings.Secure.putString(settings, Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
        ContentResolver.setMasterSyncAutomatically(true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Mode 1 and the reminder being off, together with the settings above, are the conditions
        // the cards below act on.
        SharedPrefs.getInstance().putInt("mode_type", 1);
        SharedPrefs.getInstance().putBoolean("charging_monitor_reminder", false);
        OneKeyOptimizationActivity opt = openOneKeyFromEye(startMain()).get();
        // Robolectric has no hotspot: the count of devices on it stands in for the ARP scan.
        HomeState.getInstance().connectedCount = 2;
        run(15000);
        RecyclerView list = (RecyclerView) opt.findViewById(R.id.rv_optimization_result);
        assertNull(card(list, 6));

        card(list, 2).performClick();
        run(1000);
        // Card 2 lowers brightness from 200 to 51, and card 3 cuts the 60000 ms timeout to 15000
        // ms.
        assertEquals(51, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));
        card(list, 3).performClick();
        run(1000);
        assertEquals(15000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertNull(card(list, 3));
        card(list, 4).performClick();
        run(1000);
        assertFalse(wifi.isWifiEnabled());
        card(list, 7).performClick();
        run(1000);
        assertTrue(SharedPrefs.getInstance().getBoolean("charging_monitor_reminder", false));
        assertNull(card(list, 7));

        // Cleared so that the next two reads see only the starts caused by cards 5 and 0.
        shadowOf(app).clearNextStartedActivities();
        card(list, 5).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        card(list, 0).performClick();
        assertEquals("com.android.settings.TetherSettings", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // -1 picks the switch card. Its close-all button turns off sync, haptic feedback and the
        // ringer at once, and then the card goes.
        card(list, -1).findViewById(R.id.btn_close_all).performClick();
        run(2000);
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(0, Settings.System.getInt(settings, Settings.System.HAPTIC_FEEDBACK_ENABLED, -1));
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        assertNull(card(list, -1));
    }

    @Test
    public void oneKeyFromNotificationLeftEarlyGivesNoResultAndGoesHome() throws Exception {
        // The declared parent is MainActivity, so up navigation from the optimization screen lands
        // on home.
        assertEquals(MainActivity.class.getName(),
                NavUtils.getParentActivityName(app, new ComponentName(app, OneKeyOptimizationActivity.class)));
        startMain();
        // Built without the eye's intent, so there is no dark_instance extra.
        ActivityController<OneKeyOptimizationActivity> c = Robolectric.buildActivity(OneKeyOptimizationActivity.class).setup();
        started.add(c);
        run(300);

        c.get().onBackPressed();
        // Leaving before the run ends must not report 1000, and the home intent must ask for tab
        // 0.
        assertNotEquals(1000, shadowOf(c.get()).getResultCode());
        assertEquals(0, shadowOf(c.get()).getNextStartedActivity().getIntExtra("TAB", -1));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void backOnHomeAfterRunPlaysReverseAndAsksForRating() {
        AppStart.installStore();
        MainActivity main = startMain();
        IntentForResult request = eyeRequest(main);
        assertTrue(HomeState.getInstance().started);

        // Returning 1000 ends the run: started drops, the eye's animator runs and the rating
        // dialog is added by tag.
        deliver(main, request, 1000);
        assertFalse(HomeState.getInstance().started);
        assertTrue(((DarkEyeView) main.findViewById(R.id.dark_eye)).animator.running);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("likeDialog"));
    }

    @Test
    public void ratingStaysAwayAfterUnfinishedRun() {
        AppStart.installStore();
        MainActivity main = startMain();
        // A cancelled result must not bring up the rating dialog.
        deliver(main, eyeRequest(main), Activity.RESULT_CANCELED);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("likeDialog"));
    }

    @Test
    public void repeatedRunWithinHalfAnHourKillsNothingNewAndSilencesHeatAlert() {
        HomeState state = HomeState.getInstance();
        // reset turns the alert back on. The second half shows that a.one still counts as already
        // killed after a reset.
        state.reset();
        assertTrue(state.isRecentlyOptimizedAlert());
        // Two new packages give a pendingAppCount of 2 and turn the heat alert off.
        state.updateKillList(Arrays.asList("a.one", "a.two"));
        assertEquals(2, state.pendingAppCount);
        assertFalse(state.isRecentlyOptimizedAlert());

        state.reset();
        // Only a.one, which was already in the previous list, so appsKilled is set and 0 apps are
        // pending.
        state.updateKillList(Collections.singletonList("a.one"));
        assertTrue(state.appsKilled);
        assertEquals(0, state.pendingAppCount);
    }

    @Test
    public void detailPagesFromDrawerAndHomeGroupsShowValues() {
        MainActivity main = startMain();
        // The drawer's battery entry must open page 0, which holds six battery rows.
        BatteryDetailInfoActivity info = openDetail(AppStart.fromDrawer(main, R.id.nav_battery), 0);
        ListAdapter rows = page(info, 0);
        assertEquals(6, rows.getCount());
        assertEquals("Good", rowText(rows, 0));
        assertEquals("30.0°C", rowText(rows, 3));
        // The leading space is part of the voltage text.
        assertEquals(" 4.2V", rowText(rows, 4));
        assertEquals("Li-ion", rowText(rows, 5));

        ((ViewGroup) main.findViewById(R.id.save_remain)).getChildAt(0).performClick();
        // The first child of the remaining-time group must open page 1, which holds eight usage
        // rows.
        BatteryDetailInfoActivity usage = openDetail(shadowOf(main).getNextStartedActivity(), 1);
        rows = page(usage, 1);
        assertEquals(8, rows.getCount());
        for (int i = 0; i < 8; i++) {
            assertFalse(rowText(rows, i).isEmpty());
        }
    }

    private MainActivity startMain() {
        MainActivity main = AppStart.main(null);
        // 500 ms lets the new main screen's first loads and animations run.
        run(500);
        return main;
    }

    private IntentForResult eyeRequest(MainActivity main) {
        // The eye plays for 1500 ms before it starts the optimization screen for a result.
        main.findViewById(R.id.dark_eye).performClick();
        run(1500);
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OneKeyOptimizationActivity.class.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    private ActivityController<OneKeyOptimizationActivity> openOneKeyFromEye(MainActivity main) {
        IntentForResult request = eyeRequest(main);
        // The eye's state must travel as a parcelable extra in the request.
        assertNotNull(request.intent.getParcelableExtra("dark_instance"));
        ActivityController<OneKeyOptimizationActivity> c =
                Robolectric.buildActivity(OneKeyOptimizationActivity.class, request.intent).setup();
        started.add(c);
        return c;
    }

    private void deliver(MainActivity main, IntentForResult request, int resultCode) {
        // Pause, then the result, then resume: onActivityResult runs while main is paused, as when
        // a started activity returns on a device.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        shadowOf(main).receiveResult(request.intent, resultCode, null);
        instrumentation.callActivityOnResume(main);
        // 1000 ms lets the result handling and any animation it starts run.
        run(1000);
    }

    private BatteryDetailInfoActivity openDetail(Intent intent, int page) {
        assertEquals(BatteryDetailInfoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<BatteryDetailInfoActivity> c = Robolectric.buildActivity(BatteryDetailInfoActivity.class, intent).setup();
        started.add(c);
        run(300);
        assertEquals(page, ((ViewPager) c.get().findViewById(R.id.view_pager)).getCurrentItem());
        return c.get();
    }

    private static ListAdapter page(BatteryDetailInfoActivity activity, int type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments are told apart by their type argument, and the first match is returned.
            if (f.getArguments().getInt("type") == type) {
                return ((ListView) f.getView().findViewById(R.id.list_detail_info)).getAdapter();
            }
        }
        // If no fragment has that type, the test fails.
        throw new AssertionError("no page " + type);
    }

    private static String rowText(ListAdapter rows, int position) {
        // A fresh ListView serves only as the parent when the adapter builds the row view.
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        return ((TextView) rows.getView(position, null, parent).findViewById(R.id.tv_content)).getText().toString();
    }

    /** The card view of option card type (-1: the switch card), scrolled to, or null when it is gone. */
    private static View card(RecyclerView list, int type) {
        // Reads the adapter's items directly to find the card's position, since views exist only
        // for bound rows.
        List<ResultItems.BaseItem> items = ((OptimizeCardAdapter) list.getAdapter()).items;
        for (int i = 0; i < items.size(); i++) {
            ResultItems.BaseItem item = items.get(i);
            if (type == -1 ? item instanceof ResultItems.PowerSavingItem
                    : item instanceof ResultItems.OptionItem && ((ResultItems.OptionItem) item).modeId == type) {
                // Scrolling first and then running 300 ms binds the row, so its view holder can be
                // found.
                list.scrollToPosition(i);
                run(300);
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // null means no item of that type remains, which the tests use to check that a card has
        // gone.
        return null;
    }

    private void installRunningApp(String pkg) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.processName = pkg;
        ai.nonLocalizedLabel = "Busy";
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(pi);
        // A MAIN/LAUNCHER filter on this activity makes the package show up as a launchable app.
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // One running service in the app's process ties the package to a pid.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.process = pkg;
        // This JVM's pid: its /proc stat gives the app CPU time to rank.
        service.pid = (int) ProcessHandle.current().pid();
        service.service = new ComponentName(pkg, pkg + ".Worker");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(service));
    }

    /** Lets the given time pass on the main thread while background work runs. */
    private static void run(long millis) {
        // Time passes in 100 ms steps, rounded up: run(150) makes two steps, which is 200 ms.
        for (long t = 0; t < millis; t += 100) {
            try {
                // The real 5 ms sleep lets background threads make progress between looper steps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
