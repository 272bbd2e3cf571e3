/*
 * Lets the user pick a do-not-disturb start and end time with four PickerViews and turn the
 * feature on or off. onCreate binds views, fills the pickers and selects the stored times, then
 * attaches listeners that keep four string fields in step with the pickers. Either button saves
 * the flag and those four strings to SharedPrefs and closes the screen; only Enable also returns
 * the times to the caller with RESULT_OK.
 */
package com.valdevo.kubattery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class SettingDisturbActivity extends BaseActivity implements View.OnClickListener {

    private PickerView startHourPicker;
    private PickerView startMinutePicker;
    private PickerView endHourPicker;
    private PickerView endMinutePicker;
    private TextView disableTextView;
    private TextView enableTextView;
    private SharedPrefs settingsStore;
    /**
     * Current selections as two-digit strings, loaded from preferences and updated by the picker
     * listeners; saveSettings writes whatever they hold.
     */
    private String startHour;
    private String startMinute;
    private String endHour;
    private String endMinute;
    private boolean disturbEnabled;

    private void bindViews() {
        disableTextView = (TextView) findViewById(R.id.detail_info_time_disable);
        enableTextView = (TextView) findViewById(R.id.detail_info_time_enable);
        startHourPicker = (PickerView) findViewById(R.id.detail_info_start_picker_hour);
        startMinutePicker = (PickerView) findViewById(R.id.detail_info_start_picker_min);
        endHourPicker = (PickerView) findViewById(R.id.detail_info_end_picker_hour);
        endMinutePicker = (PickerView) findViewById(R.id.detail_info_end_picker_min);
    }

    private void loadPickers() {
        List<String> startHours = new ArrayList<>();
        List<String> startMinutes = new ArrayList<>();
        List<String> endHours = new ArrayList<>();
        List<String> endMinutes = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Pads single digits with a leading zero, so i = 7 gives "07" and i = 15 gives "15",
            // the same format as stored defaults such as "06".
            startHours.add(i < 10 ? "0" + i : i + "");
        }
        for (int i = 0; i < 60; i++) {
            startMinutes.add(i < 10 ? "0" + i : i + "");
        }
        for (int i = 0; i < 24; i++) {
            endHours.add(i < 10 ? "0" + i : i + "");
        }
        for (int i = 0; i < 60; i++) {
            endMinutes.add(i < 10 ? "0" + i : i + "");
        }
        startHourPicker.setData(startHours);
        startMinutePicker.setData(startMinutes);
        endHourPicker.setData(endHours);
        endMinutePicker.setData(endMinutes);
        // Defaults give 22:00 to 06:00 when nothing has been saved yet; settingsStore must already
        // be set, which onCreate ensures by assigning it before calling this.
        startHour = settingsStore.getString("detail_info_start_hour", "22");
        startMinute = settingsStore.getString("detail_info_start_minute", "00");
        endHour = settingsStore.getString("detail_info_end_hour", "06");
        endMinute = settingsStore.getString("detail_info_end_minute", "00");
        startHourPicker.setSelected(startHour);
        startMinutePicker.setSelected(startMinute);
        endHourPicker.setSelected(endHour);
        endMinutePicker.setSelected(endMinute);
    }

    private void setupToolbar(int title) {
        Toolbar toolbarMode = (Toolbar) findViewById(R.id.toolbar_mode);
        toolbarMode.setTitle(title);
        setSupportActionBar(toolbarMode);
        setupActionBar();
        setupStatusBar();
    }

    private void bindListeners() {
        disableTextView.setOnClickListener(this);
        enableTextView.setOnClickListener(this);
        // Each listener only records the text; nothing is stored until a button is pressed.
        startHourPicker.setOnSelectListener(new PickerView.OnItemSelectListener() {
            public void onItemSelected(String text) {
                startHour = text;
            }
        });
        startMinutePicker.setOnSelectListener(new PickerView.OnItemSelectListener() {
            public void onItemSelected(String text) {
                startMinute = text;
            }
        });
        endHourPicker.setOnSelectListener(new PickerView.OnItemSelectListener() {
            public void onItemSelected(String text) {
                endHour = text;
            }
        });
        endMinutePicker.setOnSelectListener(new PickerView.OnItemSelectListener() {
            public void onItemSelected(String text) {
                endMinute = text;
            }
        });
    }

    private void saveSettings() {
        settingsStore.putBoolean("open_disturb_time", disturbEnabled);
        settingsStore.putString("detail_info_start_hour", startHour);
        settingsStore.putString("detail_info_start_minute", startMinute);
        settingsStore.putString("detail_info_end_hour", endHour);
        settingsStore.putString("detail_info_end_minute", endMinute);
    }

    public void onClick(View v) {
        Intent resultIntent;
        switch (v.getId()) {
            // Disable sets no result, so the caller receives RESULT_CANCELED and, reading the flag
            // just saved as false, hides the time.
            case R.id.detail_info_time_disable:
                disturbEnabled = false;
                break;
            case R.id.detail_info_time_enable:
                resultIntent = new Intent();
                resultIntent.putExtra("detail_info_start_hour", startHour);
                resultIntent.putExtra("detail_info_start_minute", startMinute);
                resultIntent.putExtra("detail_info_end_hour", endHour);
                resultIntent.putExtra("detail_info_end_minute", endMinute);
                setResult(RESULT_OK, resultIntent);
                disturbEnabled = true;
                break;
        }
        // Runs for both buttons, so the picked times are saved even when the feature is disabled;
        // saving before finish lets the caller's onActivityResult and onResume read the new
        // values.
        saveSettings();
        finish();
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_disturb);
        setupToolbar(R.string.setting_do_not_disturb);
        settingsStore = SharedPrefs.getInstance();
        bindViews();
        loadPickers();
        bindListeners();
    }

    /**
     * The toolbar's home item closes without saving, leaving the stored times and flag unchanged;
     * every item is reported as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
