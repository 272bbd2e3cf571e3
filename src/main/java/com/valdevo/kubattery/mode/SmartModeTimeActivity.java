/*
 * Lets the user pick a daily start time, end time and mode, and stores them in the SettingsStore
 * from SmartModeHelper as zero-padded hour and minute strings. Each of the four PickerViews gets a
 * list of padded strings in initViews and reports its shown text into its own field. onCreate
 * fills the lists, wires the views and then loads the stored values, and onResume moves those
 * values into the pickers and the mode text. The enable button saves and schedules through
 * modeHelper, the disable button resets the keys and cancels the schedule, and either one closes
 * the screen.
 */
package com.valdevo.kubattery.mode;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.analytics.Analytics;
import com.valdevo.kubattery.util.ToastUtil;
import com.valdevo.kubattery.util.prefs.SettingsStore;
import com.valdevo.kubattery.ui.BaseActivity;
import com.valdevo.kubattery.ui.view.PickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartModeTimeActivity extends BaseActivity implements View.OnClickListener {
    private SmartModeHelper modeHelper;
    private SettingsStore settings;

    private PickerView startHourPicker;
    private PickerView startMinutePicker;
    private PickerView endHourPicker;
    private PickerView endMinutePicker;

    private TextView modeText;

    /**
     * Hold the text the pickers report, such as "06"; they stay null until loadSettings runs in
     * onCreate.
     */
    private String startHour;
    private String startMinute;
    private String endHour;
    private String endMinute;

    private List<String> modeNames;

    private int modeIndex;
    private OptionDialog dialog;
    /**
     * Hour lists hold "00" to "23" and minute lists "00" to "59"; the start and end pickers each
     * get their own list.
     */
    private List<String> hourItems;
    private List<String> minuteItems;
    private List<String> endHourItems;
    private List<String> endMinuteItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_mode_time);
        setupToolbar(R.string.mode_smart_schedule_by_time_title);
        setupActionBar();
        initData();
        initViews();
        loadSettings();
    }

    private void initData() {
        modeHelper = SmartModeHelper.getInstance();
        settings = modeHelper.getSettings();
        modeNames = modeHelper.getModeNames();
        hourItems = new ArrayList<>();
        minuteItems = new ArrayList<>();
        endHourItems = new ArrayList<>();
        endMinuteItems = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // The ternary pads single digits, so 6 becomes "06", the same form as the stored
            // defaults.
            hourItems.add(String.valueOf(i < 10 ? "0" + i : i));
            endHourItems.add(String.valueOf(i < 10 ? "0" + i : i));
        }

        for (int j = 0; j < 60; j++) {
            minuteItems.add(String.valueOf(j < 10 ? "0" + j : j));
            endMinuteItems.add(String.valueOf(j < 10 ? "0" + j : j));
        }
    }

    private void setupToolbar(int titleId) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_mode);
        toolbar.setTitle(titleId);
        setSupportActionBar(toolbar);
        setupActionBar();
        setupStatusBar();
    }

    private void initViews() {
        // Each picker writes only its own field when its selection changes; nothing is stored
        // until enable is tapped.
        startHourPicker = (PickerView) findViewById(R.id.start_picker_hour);
        startHourPicker.setData(hourItems);
        startHourPicker.setOnSelectListener(new PickerView.PickerSelectListener() {
            @Override
            public void onSelect(String text) {
                startHour = text;
            }
        });
        startMinutePicker = (PickerView) findViewById(R.id.start_picker_min);
        startMinutePicker.setData(minuteItems);
        startMinutePicker.setOnSelectListener(new PickerView.PickerSelectListener() {
            @Override
            public void onSelect(String text) {
                startMinute = text;
            }
        });
        endHourPicker = (PickerView) findViewById(R.id.end_picker_hour);
        endHourPicker.setData(endHourItems);
        endHourPicker.setOnSelectListener(new PickerView.PickerSelectListener() {
            @Override
            public void onSelect(String text) {
                endHour = text;
            }
        });
        endMinutePicker = (PickerView) findViewById(R.id.end_picker_min);
        endMinutePicker.setData(endMinuteItems);
        endMinutePicker.setOnSelectListener(new PickerView.PickerSelectListener() {
            @Override
            public void onSelect(String text) {
                endMinute = text;
            }
        });

        modeText = (TextView) findViewById(R.id.tv_selected_mode);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_mode_time_select);
        linearLayout.setOnClickListener(this);
        findViewById(R.id.tv_disable).setOnClickListener(this);
        findViewById(R.id.tv_enable).setOnClickListener(this);
        // On right-to-left layouts the arrow image is turned 180 degrees.
        if (modeHelper.isLayoutRtl(linearLayout)) {
            findViewById(R.id.iv_arrow).setRotation(180);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mode_time_select:
                showModeDialog();
                break;
            case R.id.tv_disable:
                disableSmartTime();
                finish();
                break;
            case R.id.tv_enable:
                // Only an identical start and end is rejected, with a toast and the screen left
                // open; a start later than the end, such as the default 22:00 to 06:00, is
                // accepted.
                if (startHour.equals(endHour) && startMinute.equals(endMinute)) {
                    ToastUtil.show(this, getString(R.string.mode_smart_schedule_by_time_same), Gravity.BOTTOM);
                    return;
                }
                saveSettings();
                finish();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void showModeDialog() {
        // Built once, with its checked row taken from the modeIndex at first use; a pick is mapped
        // back through getModeAt before it is shown and kept.
        if (dialog == null) {
            dialog = new OptionDialog(getString(R.string.modify_mode_screen_title),
                    modeNames, modeHelper.getModeIndex(modeIndex), new OptionDialog.OptionDialogListener() {
                @Override
                public void onSelect(int item) {
                    modeIndex = modeHelper.getModeAt(item);
                    modeText.setText(modeHelper.getModeName(modeIndex));
                }

                @Override
                public void onCancel() {

                }
            });
        }
        // Guards against showing the same dialog fragment twice.
        if (!dialog.isAdded()) {
            dialog.show(getSupportFragmentManager(), ">>> smart mode time");
        }
    }


    private void loadSettings() {
        // Defaults are 22:00 to 06:00 with no mode (-1), and disableSmartTime writes the same
        // values back; all of them are padded strings like the picker entries.
        startHour = settings.getString("mode_smart_by_time_start_hour", "22");
        startMinute = settings.getString("mode_smart_by_time_start_minute", "00");
        endHour = settings.getString("mode_smart_by_time_end_hour", "06");
        endMinute = settings.getString("mode_smart_by_time_end_minute", "00");
        modeIndex = settings.getInt("mode_smart_by_time_mode", -1);
    }

    private void saveSettings() {
        Map<String, String> map = new HashMap<>();
        // Times are logged as text joined from the padded fields, such as "22:00".
        map.put("mode_time_start", startHour + ":" + startMinute);
        map.put("mode_time_end", endHour + ":" + endMinute);

        Analytics.getInstance().logEventWithParams(this, "mode_time", map);
        Analytics.getInstance().logEvent(this, "mode_time");
        // The flag and the time window are written before scheduleTimeMode is called, and it is
        // given the application context rather than the activity.
        settings.putBoolean("mode_smart_by_time", true);
        settings.putString("mode_smart_by_time_start_hour", startHour);
        settings.putString("mode_smart_by_time_start_minute", startMinute);
        settings.putString("mode_smart_by_time_end_hour", endHour);
        settings.putString("mode_smart_by_time_end_minute", endMinute);
        settings.putInt("mode_smart_by_time_mode", modeIndex);
        modeHelper.scheduleTimeMode(getApplicationContext(), 0);
    }

    private void disableSmartTime() {
        // Resets every key to the loadSettings defaults and then cancels the scheduled time mode.
        settings.putBoolean("mode_smart_by_time", false);
        settings.putString("mode_smart_by_time_start_hour", "22");
        settings.putString("mode_smart_by_time_start_minute", "00");
        settings.putString("mode_smart_by_time_end_hour", "06");
        settings.putString("mode_smart_by_time_end_minute", "00");
        settings.putInt("mode_smart_by_time_mode", -1);
        modeHelper.cancelTimeMode(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the stored or just-picked values each time the screen returns; they are padded
        // strings in the same form as the list entries.
        startHourPicker.setSelected(startHour);
        startMinutePicker.setSelected(startMinute);
        endHourPicker.setSelected(endHour);
        endMinutePicker.setSelected(endMinute);
        modeText.setText(modeHelper.getModeName(modeIndex));
        endMinutePicker.invalidate();
    }
}
