/*
 * Hosts the main screen: a navigation drawer, a tab navigator, and ad and update hooks. onCreate
 * picks the starting tab from the launching intent, starts the battery service and records an open
 * event. onNewIntent reuses the same tab logic. Between onStart and onStop the activity is
 * registered on EventBus, so level, charging-flag and version events refresh the current tab or
 * show an update dialog. Back presses go first to the drawer, then to an exit ad, then to a second
 * press that finishes.
 */
package com.valdevo.kubattery.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.cyvarix.publisher.AdManager;
import com.valdevo.battery.core.cache.ScanController;
import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.battery.core.event.LevelChangedEvent;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.model.FlagHolder;
import com.valdevo.kubattery.model.KeyValue;
import com.valdevo.kubattery.service.KuBatteryService;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Created in onCreate. Key, touch, resume and event handlers all use it.
     */
    public MainNavigator tabController;

    /**
     * Set after the exit ad is shown, so the next back press finishes the activity. exitHintShown
     * keeps the "press again" toast to at most one showing per instance.
     */
    private boolean exitPending;
    private boolean exitHintShown;

    /**
     * Example: no "TAB" extra while charging gives tab 2, and gives 0 otherwise. An explicit extra
     * is used as given. The result is -1 only if the extra itself is -1.
     */
    private int resolveInitialTab(Intent intent) {
        String event = intent.getStringExtra("from_notification");
        if (event != null) {
            Tracker.getInstance().init(this, event);
        }

        int defaultTab = intent.getIntExtra("TAB", -1);

        if (defaultTab == -1) {
            if (BatteryMonitor.getInstance().isCharging()) {
                defaultTab = 2;
            } else {
                defaultTab = 0;
            }
        }
        return defaultTab;
    }

    /**
     * Runs on every resume. It preloads the exit ad when it is not ready, shows the app wall when it
     * is ready and loads it for a later resume when it is not.
     */
    private void showAds() {
        AdManager adManager = AdManager.getInstance();
        if (!adManager.isAdReady("battery_exit_fullscreen")) {
            adManager.loadAds(this, "battery_exit_fullscreen");
        }

        adManager.showAd(this, "battery_app_wall");
        if (!adManager.isAdReady("battery_app_wall")) {
            adManager.loadAds(this, "battery_app_wall");
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back to close the drawer first
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        }
        // If an exit ad is ready it is shown instead of exiting. Coming back from it, onResume
        // shows the hint, and the next back press finishes. If no ad is ready, the default back
        // handling runs.
        if (exitPending) {
            exitPending = false;
            finish();
        } else {
            AdManager adManager = AdManager.getInstance();
            if (adManager.isAdReady("battery_exit_fullscreen")) {
                adManager.showAd((Context) this, "battery_exit_fullscreen");
                exitPending = true;
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        // Paired with ScanController.stop in onDestroy.
        ScanController.getInstance().startScan();
        //Left Drawer Navigation
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Logs an event each time the drawer opens.
                Tracker.getInstance().init(MainActivity.this, "battery_drawer");
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        int tabSelected = resolveInitialTab(getIntent());
        tabController = new MainNavigator(this);
        tabController.setupMainUi(tabSelected);
        // Same intent as KuBatteryService.getStartIntent: it refreshes the battery notification.
        Intent service = new Intent(this, KuBatteryService.class);
        service.setAction("start_service");
        startService(service);

        HashMap<String, String> map = new HashMap<>();
        // The open event carries the current battery level as a string.
        map.put("power", String.valueOf(BatteryMonitor.getInstance().getState().level));
        Tracker.getInstance().init(this, "battery_open", map);
        UpdateChecker.getInstance().resolveMarketIntent(this);
        UpdateChecker.getInstance().checkForUpdate(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().releaseNativeAd();
        UpdateChecker.getInstance().cancelCheck();
        ScanController.getInstance().stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the navigator returns false, the key is reported as unhandled and the activity's
        // default key handling is skipped. Only a true result lets super run.
        if (!tabController.forwardKeyEvent(keyCode, event)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LevelChangedEvent changedEvent) {
    	// Main-thread subscribers, delivered only while registered between onStart and onStop.
    	tabController.refreshCurrentFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FlagHolder flagHolder) {
        tabController.refreshCurrentFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyValue keyValue) {
        SharedPrefs sp = SharedPrefs.getInstance();
        // The stored "new_version" defaults to empty. The dialog is shown for any version key that
        // differs from the stored one.
        if (!sp.getString("new_version", "").equals(keyValue.key)) {
            UpdateDialog dialog = UpdateDialog.showUpdateDialog(this,
                    keyValue.key, keyValue.value);
            dialog.showIn(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int tabIndex = resolveInitialTab(intent);
        // resolveInitialTab returns -1 only for an explicit "TAB" extra of -1, so this check skips
        // only that case.
        if (tabIndex != -1) {
            tabController.selectTab(tabIndex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        tabController.refreshCurrentFragment();
        showAds();

        // Shows the hint on the first resume after the exit ad.
        if (exitPending && !exitHintShown) {
            Toast.makeText(this, getString(R.string.press_again), Toast.LENGTH_LONG).show();
            exitHintShown = true;
        }

        // Rebuilds the options menu on every resume.
        invalidateOptionsMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so no events reach a stopped activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The navigator sees every touch before the default handling.
        tabController.forwardTouchEvent(event);
        return super.onTouchEvent(event);
    }


}
