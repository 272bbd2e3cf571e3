/*
 * Hosts the autostart result screen: it sets the layout, installs the toolbar as the action bar
 * and creates the controller that drives the list. The home button finishes the activity, every
 * resume calls the controller's requestFloatingWindow, and onDestroy is passed on to the
 * controller.
 */
package com.valdevo.kubattery.function.save.autostartresult;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.BaseActivity;

public class AutostartResultActivity extends BaseActivity {
    /**
     * Public because the adapter reads it and passes it to each card holder when binding.
     */
    public AutostartResultController presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auto_start_result);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        setupActionBar();
        presenter = new AutostartResultController(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.requestFloatingWindow();
        }
    }
}
