/*
 * Lists charge report entries in a RecyclerView and offers a menu entry that opens the charge
 * history screen. onCreate builds the list and adapter and then calls loadReports. loadReports
 * queries ChargeDbHelper in an AsyncLoader and hands the resulting map to the adapter in
 * onPostExecute. The loaded map is also kept in the static chargeReports field.
 */
package com.valdevo.kubattery.function.charge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.valdevo.battery.core.battery.NamedValue;
import com.valdevo.battery.core.database.ChargeDbHelper;
import com.valdevo.battery.core.process.AsyncLoader;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.BaseActivity;

import java.util.Calendar;
import java.util.HashMap;

public class BatteryChargeReportActivity extends BaseActivity {

    private Toolbar toolbar;
    private ChargeReportAdapter adapter;
    /**
     * Static, so the last loaded map is shared across instances of this activity; it is assigned
     * in doInBackground.
     */
    private static HashMap<String, NamedValue> chargeReports;

    public void loadReports() {
        new AsyncLoader<Void, Void, HashMap<String, NamedValue>>() {
            @Override
            protected HashMap<String, NamedValue> doInBackground(Void... voids) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Passes today's full date as yyyy-MM-dd, so queryChargesInMonth receives the day
                // as well as the year and month.
                String month = DateFormat.format("yyyy-MM-dd", calendar).toString();
                chargeReports = ChargeDbHelper.queryChargesInMonth(BatteryChargeReportActivity.this, month);
                return chargeReports;
            }

            @Override
            protected void onPostExecute(HashMap<String, NamedValue> namedValueHashMap) {
                super.onPostExecute(namedValueHashMap);
                // adapter must already exist; onCreate creates it before calling loadReports.
                adapter.setStatusMap(namedValueHashMap);
            }
        }.executeOnExecutor(AsyncLoader.EXECUTOR);
    }

    public void openChargeHistory() {
        // The tracker is given the charge_history name before the history screen opens, as
        // ChargeFragment does.
        Tracker.getInstance().init(this, "charge_history");
        Intent intent = new Intent(this, BatteryChargeHistoryActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_charge_report);
        toolbar = (Toolbar) findViewById(R.id.toolbar_report);
        toolbar.setTitle(getResources().getString(R.string.report));
        setSupportActionBar(toolbar);
        setupActionBar();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        adapter = new ChargeReportAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Called last, after the adapter is attached, because onPostExecute writes into that
        // adapter.
        loadReports();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_charge, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_charge_history) {
            openChargeHistory();
        }
        // Returns true for every item, not only the history entry.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The toolbar's navigation icon only closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
