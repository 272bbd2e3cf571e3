/*
 * Shows a single charging-monitor reminder checkbox, loading its state from the
 * charging_monitor_reminder preference (true when unset) and saving every change back to it.
 */
package com.valdevo.kubattery.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;

public class SettingChargeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox changeCompleteSwitch;

    private void initViews() {
        changeCompleteSwitch = (CheckBox) findViewById(R.id.change_complete_switch);
        // The stored state is applied before the listener is attached, so opening the screen does
        // not rewrite the preference.
        changeCompleteSwitch.setChecked(SharedPrefs.getInstance().getBoolean("charging_monitor_reminder", true));
        changeCompleteSwitch.setOnCheckedChangeListener(this);
    }

    private void setupToolbar(int title) {
        Toolbar toolbarMode = (Toolbar) findViewById(R.id.toolbar_mode);
        toolbarMode.setTitle(title);
        setSupportActionBar(toolbarMode);
        setupActionBar();
        setupStatusBar();
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.change_complete_switch:
                SharedPrefs.getInstance().putBoolean("charging_monitor_reminder", isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * initViews must come after setContentView, since it looks up the checkbox in that layout.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_setting);
        setupToolbar(R.string.setting_charging_title);
        initViews();
    }

    /**
     * Every menu item is reported as handled; only the toolbar's home item does anything, which is
     * closing the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
