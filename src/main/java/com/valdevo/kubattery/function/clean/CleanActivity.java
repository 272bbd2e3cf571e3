/*
 * Hosts the junk-clean screen. It sets the layout and toolbar, creates a CleanPresenter and takes
 * the shared ScanController. onCreate then decides whether to start a scan, let the presenter show
 * what it has, or show the auto-start kill view. Leaving by the toolbar's navigation button or by
 * Back passes an event key to the tracker, chosen by whether the scan is ready, and calls
 * finishScan; only the navigation button also opens MainActivity on tab 0.
 */
package com.valdevo.kubattery.function.clean;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.valdevo.battery.core.cache.ScanController;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.BaseActivity;
import com.valdevo.kubattery.ui.MainActivity;

public class CleanActivity extends BaseActivity {
    private CleanPresenter scanner;
    private ScanController junkManager;

    private void initHelpers() {
        scanner = new CleanPresenter(this);
        scanner.init();
        junkManager = ScanController.getInstance();
    }

    void initToolbar() {
        bindToolbar((Toolbar) findViewById(R.id.toolbar_clean));
    }

    @Override
    public void setContentLayout(int it) {
        super.setContentLayout(it);
    }

    public void bindToolbar(Toolbar toolbar) {
        toolbar.setTitle(getResources().getString(R.string.menu_clean));
        setSupportActionBar(toolbar);
        // The listener reads junkManager only when clicked, so it works even though onCreate binds
        // the toolbar before initHelpers sets that field.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clean Scan finished Key: clean_scanned_quit
                if (junkManager.isReady()) {
                    Tracker.getInstance().init(CleanActivity.this, "clean_scanned_quit");
                } else {
                    // Clean Scan stopped Key: clean_stop
                    Tracker.getInstance().init(CleanActivity.this, "clean_stop");
                }
                junkManager.finishScan();
                Intent intent = new Intent(CleanActivity.this, MainActivity.class);
                intent.putExtra("TAB", 0);
                startActivity(intent);
                CleanActivity.this.finish();
            }
        });
        setupActionBar();
    }

    @Override
    public void onBackPressed() {
        // The superclass handles Back first; the tracking and finishScan below still run
        // afterwards on this instance.
        super.onBackPressed();

        // Clean Scan finished Key: clean_scanned_quit
        if (junkManager.isReady()) {
            Tracker.getInstance().init(CleanActivity.this, "clean_scanned_quit");
        } else {
            // Clean Scan stopped Key: clean_stop
            Tracker.getInstance().init(CleanActivity.this, "clean_stop");
        }
        junkManager.finishScan();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean);
        initToolbar();
        initHelpers();

        // Time in milliseconds of the last stored result. The default of 0 makes the elapsed time
        // huge on first launch, so that case takes the scan branch.
        long lastScanResult = SharedPrefs.getInstance().getLong("clean_junk", 0L);

        // 10 × 60 × 1000 ms is ten minutes. For older results a new scan starts unless the
        // controller is fresh or already ready, in which case the presenter shows what it has.
        if (System.currentTimeMillis() - lastScanResult  > 10 * 60 * 1000) {
            if (! junkManager.isFresh()) {
                if (! junkManager.isReady()) {
                    junkManager.startScan();
                } else {
                    scanner.onResume();
                }
            } else {
                scanner.onResume();
            }
        } else {
            // Within ten minutes the auto-start kill layout is shown instead, its toolbar rebinds
            // the action bar, and the show_ad preference is set to false.
            View v = View.inflate(this, R.layout.activity_auto_start_kill, null);
            Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar_main);
            bindToolbar(toolbar);
            SharedPrefs.getInstance().putBoolean("show_ad", false);
            scanner.showAutoStartKill(v);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanner.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();
        // Reloads the saved count on every return to the screen, including right after onCreate on
        // first start.
        scanner.loadSavedCount();
    }
}
