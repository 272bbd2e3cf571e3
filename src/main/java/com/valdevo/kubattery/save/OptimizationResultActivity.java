/*
 * Shows the optimization result screen, driven by an OptimizationTask created in onCreate. The
 * task is refreshed on each LevelChangedEvent from the default EventBus, and a
 * BatteryChangeReceiver listens for ACTION_BATTERY_CHANGED. Both registrations happen in onCreate
 * and are undone in onDestroy, where the native ad is also released. Leaving by back or home opens
 * MainActivity.
 */
package com.valdevo.kubattery.save;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valdevo.battery.core.event.LevelChangedEvent;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.BaseActivity;
import com.valdevo.kubattery.ui.MainActivity;
import com.cyvarix.publisher.AdManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OptimizationResultActivity extends BaseActivity {

    private Toolbar toolbar;
    /**
     * Built together with the activity, but registered only from onCreate until onDestroy.
     */
    private BroadcastReceiver batteryReceiver = new BatteryChangeReceiver(this);
    OptimizationTask batteryHelper;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, MainActivity is started explicitly instead of relying
        // on the back stack.
        startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimization_result);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupActionBar();

        EventBus.getDefault().register(this);


        batteryHelper = new OptimizationTask(this);
        // init runs once here. Every later update goes through refresh in onEvent.
        batteryHelper.init();

        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().releaseNativeAd();

        // Paired with registerReceiver in onCreate. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(batteryReceiver);
        EventBus.getDefault().unregister(this);
    }


    @Subscribe
    public void onEvent(LevelChangedEvent event){
        batteryHelper.refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        if (item.getItemId() == android.R.id.home) {
            // The home button does the same as back: it opens MainActivity and finishes this
            // screen.
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs in onPostResume, so onPageResumed is called only after the resume has fully
        // completed.
        onPageResumed();
    }
}
