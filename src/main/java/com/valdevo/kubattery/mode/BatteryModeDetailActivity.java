/*
 * Shows the settings of one battery mode, passed in the intent extra
 * "BatteryModeDetailActivity.mode". onCreate reads that bean and picks the toolbar title from its
 * titleIndex. It then tints the toolbar by the current BatteryMonitor level, and on Lollipop and
 * later the status bar too. Last, it lists the mode's settings through a ModeAdapter in a
 * RecyclerView. Back and the home button both finish the activity.
 */
package com.valdevo.kubattery.mode;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.chargelocker.battery.BatteryColors;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.BaseActivity;

/**
 * Display Battery mode detail settings
 */
public class BatteryModeDetailActivity extends BaseActivity {

    private BatteryModeBean mode;

    // Use title index to find the string resource id
    private int[] titleResIds = {0, R.string.battery_warning_title, R.string.standby_mode, R.string.low_power_mode};

    /**
     * Setup the tool bar
     *
     * @param titleResId resource id of the title
     */
    private void setupToolbar(@StringRes int titleResId) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_mode_detail);
        toolbar.setTitle(titleResId);

        setSupportActionBar(toolbar);

        setupActionBar();

        // The level is read once here and sets both colours. They do not follow later level
        // changes while the screen stays open.
        int value = BatteryMonitor.getInstance().getState().level;
        toolbar.setBackgroundColor(BatteryColors.getLevelColor(this, value));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status must be cleared and system bar backgrounds drawn, or the colour
            // set below does not show.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(BatteryColors.getStatusBarColor(this, value));
        }
    }

    /**
     * Setup the content of current battery mode
     */
    private void setupRecyclerView() {
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built from the bean assigned in onCreate, so this must run after mode is
        // set.
        rv.setAdapter(new ModeAdapter(this, this, mode));
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // finish() only marks the activity to close. super.onBackPressed then still runs the
        // default back handling.
        closeActivity();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_detail);

        final Intent intent = getIntent();

        if (intent != null) {
            mode = intent.getParcelableExtra("BatteryModeDetailActivity.mode");
            // finish() does not stop onCreate, so the return is what keeps the toolbar and list
            // setup from using a null mode.
            if (mode == null) {
                // Detail information is missing, close the activity
                closeActivity();
                return;
            }
        }

        setupToolbar(titleResIds[mode.titleIndex]);

        setupRecyclerView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
