/*
 * Shows the battery's usable time through a UsageTimeTask. The task is initialized once in
 * onCreate and refreshed on every onResume, so the figures are recomputed whenever the screen
 * returns.
 */
package com.valdevo.kubattery.save;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.BaseActivity;

/**
 * Show usable time of current battery
 *
 */
public class UsableTimeActivity extends BaseActivity {

    private Toolbar toolbar;
    private UsageTimeTask usableTimeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usable_time);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupActionBar();

        usableTimeHelper= new UsageTimeTask(this);
        usableTimeHelper.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first resume, right after init in onCreate.
        usableTimeHelper.refresh();
        onPageResumed();
    }


}
