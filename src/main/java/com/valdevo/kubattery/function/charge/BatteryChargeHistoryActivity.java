/*
 * Hosts the charge history calendar and ties CalendarPresenter to the activity lifecycle: views
 * are bound once in onCreate, the last month load is rerun on each start, and it is cancelled on
 * each stop.
 */
package com.valdevo.kubattery.function.charge;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.BaseActivity;

public class BatteryChargeHistoryActivity extends BaseActivity {
    private CalendarPresenter calendarPresenter;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_charge_history);
        toolbar = (Toolbar) findViewById(R.id.toolbar_history);
        toolbar.setTitle(getResources().getString(R.string.history));
        setSupportActionBar(toolbar);
        setupActionBar();
        // setupCalendar must come after setContentView, because bindViews looks up the calendar
        // views in this layout.
        setupCalendar();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Has an effect only after a date has been selected and its load has finished; otherwise
        // reloadMonth does nothing.
        calendarPresenter.reloadMonth();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the running load, so reloadMonth stays idle until a new date selection creates
        // another one.
        calendarPresenter.cancelLoad();
    }

    private void setupCalendar(){
        calendarPresenter = new CalendarPresenter(this);
        calendarPresenter.bindViews();
    }
}
