/*
 * Screen where the user picks a daily start time, an end time and a mode for time-based switching.
 * initData builds the zero-padded hour and minute labels, initViews binds them to four pickers
 * whose listeners keep the chosen strings in fields, loadSettings reads stored values, and
 * onResume pushes those values back into the pickers and the mode label. Enable stores the times
 * and mode in SharedPrefs and asks SmartModeManager to schedule an alarm; disable restores the
 * default window and cancels alarms. initData must run before initViews, since the pickers are
 * given its lists.
 */
package com.valdevo.kubattery.function.mode;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.BaseActivity;
import com.valdevo.kubattery.ui.view.PickerView;
import com.valdevo.kubattery.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks on the mode row and on the enable and disable buttons through one onClick.
 */
public class SmartModeTimeActivity extends BaseActivity implements View.OnClickListener {

    private SmartModeManager mHelper;
    private SharedPrefs mPrefs;
    private List<String> mModeNames;
    private ModeChoiceDialog mModeDialog;

    private TextView mModeText;
    private PickerView mStartHourPicker;
    private PickerView mStartMinPicker;
    private PickerView mEndHourPicker;
    private PickerView mEndMinPicker;

    /**
     * Hold the picker labels as strings such as "06"; saveSettings stores them as they are.
     */
    private String mStartHour, mStartMin, mEndHour, mEndMin;
    /**
     * A value of -1 means no mode has been chosen.
     */
    private int mSelectedModeId;
    private List<String> mHours, mMinutes, mHours2, mMinutes2;

    /**
     * Labels are padded to two digits, so hours run "00" to "23" and minutes "00" to "59"; start
     * and end pickers each get their own list.
     */
    private void initData() {

        mHelper = SmartModeManager.getInstance();
        mPrefs = mHelper.getPreferences();
        mModeNames = mHelper.loadModeNames();

        mHours = new ArrayList<>();
        mMinutes = new ArrayList<>();
        mHours2 = new ArrayList<>();
        mMinutes2 = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            mHours.add(String.valueOf(hour < 10 ? "0" + hour : hour));
            mHours2.add(String.valueOf(hour < 10 ? "0" + hour : hour));
        }
        for (int min = 0; min < 60; min++) {
            mMinutes.add(String.valueOf(min < 10 ? "0" + min : min));
            mMinutes2.add(String.valueOf(min < 10 ? "0" + min : min));
        }
    }

    private void initViews() {

        mStartHourPicker = (PickerView) findViewById(R.id.start_picker_hour);
        mStartHourPicker.setData(mHours);
        mStartHourPicker.setOnSelectListener(new PickerView.OnItemSelectListener() {
            @Override
            public void onItemSelected(String text) {
                mStartHour = text;
            }
        });

        mStartMinPicker = (PickerView) findViewById(R.id.start_picker_min);
        mStartMinPicker.setData(mMinutes);
        mStartMinPicker.setOnSelectListener(new PickerView.OnItemSelectListener() {
            @Override
            public void onItemSelected(String text) {
                mStartMin = text;
            }
        });

        mEndHourPicker = (PickerView) findViewById(R.id.end_picker_hour);
        mEndHourPicker.setData(mHours2);
        mEndHourPicker.setOnSelectListener(new PickerView.OnItemSelectListener() {
            @Override
            public void onItemSelected(String text) {
                mEndHour = text;
            }
        });

        mEndMinPicker = (PickerView) findViewById(R.id.end_picker_min);
        mEndMinPicker.setData(mMinutes2);
        mEndMinPicker.setOnSelectListener(new PickerView.OnItemSelectListener() {
            @Override
            public void onItemSelected(String text) {
                mEndMin = text;
            }
        });

        mModeText = (TextView) findViewById(R.id.tv_selected_mode);
        LinearLayout llSelect = (LinearLayout) findViewById(R.id.ll_mode_time_select);
        llSelect.setOnClickListener(this);

        TextView tvDisable = (TextView) findViewById(R.id.tv_disable);
        tvDisable.setOnClickListener(this);
        TextView tvEnable = (TextView) findViewById(R.id.tv_enable);
        tvEnable.setOnClickListener(this);

        // The arrow image is turned 180 degrees in right-to-left layouts so it points the other
        // way.
        if (mHelper.isRtl(llSelect)) {
            findViewById(R.id.iv_arrow).setRotation(180);
        }
    }

    private void initToolbar(int title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_mode);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        setupStatusBar();
        setupActionBar();
    }

    /**
     * The dialog is built on first open and reused after that; its starting position comes from
     * the selected mode id at that moment.
     */
    private void showModeDialog() {
        if (mModeDialog == null) {
            mModeDialog = new ModeChoiceDialog(
                    getString(R.string.modify_mode_screen_title),
                    mModeNames,
                    mHelper.findModeIndex(mSelectedModeId),
                    new ModeChoiceDialog.ChoiceListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm(int which) {
                            // The dialog reports a list position, which is turned back into a mode
                            // id before the label is updated.
                            mSelectedModeId = mHelper.getModeIdAt(which);
                            mModeText.setText(mHelper.getModeName(mSelectedModeId));
                        }
                    });
        }
        // Skips showing when the fragment is already attached, which avoids adding the same dialog
        // twice.
        if (!mModeDialog.isAdded()) {
            mModeDialog.show(getSupportFragmentManager(), ">>> smart mode time");
        }
    }

    /**
     * The defaults give a 22:00 to 06:00 window with no mode when nothing has been saved.
     */
    private void loadSettings() {

        mStartHour = mPrefs.getString("mode_smart_by_time_start_hour", "22");
        mStartMin = mPrefs.getString("mode_smart_by_time_start_minute", "00");
        mEndHour = mPrefs.getString("mode_smart_by_time_end_hour", "06");
        mEndMin = mPrefs.getString("mode_smart_by_time_end_minute", "00");
        mSelectedModeId = mPrefs.getInt("mode_smart_by_time_mode", -1);
    }

    /**
     * Records the window as "HH:MM" strings, for example "22:00" and "06:00", then stores the
     * flag, times and mode before asking for an alarm with the application context, which outlives
     * this screen.
     */
    private void saveSettings() {

        Map<String, String> tracker = new HashMap<>();
        tracker.put("mode_time_start", mStartHour + ":" + mStartMin);
        tracker.put("mode_time_end", mEndHour + ":" + mEndMin);
        Tracker.getInstance().init(this, "mode_time", tracker);

        mPrefs.putBoolean("mode_smart_by_time", true);
        mPrefs.putString("mode_smart_by_time_start_hour", mStartHour);
        mPrefs.putString("mode_smart_by_time_start_minute", mStartMin);
        mPrefs.putString("mode_smart_by_time_end_hour", mEndHour);
        mPrefs.putString("mode_smart_by_time_end_minute", mEndMin);
        mPrefs.putInt("mode_smart_by_time_mode", mSelectedModeId);

        mHelper.scheduleAlarm(getApplicationContext(), 0);
    }

    /**
     * Writes back the same defaults loadSettings uses, so reopening the screen shows 22:00 to
     * 06:00 and no mode.
     */
    private void disableSmartMode() {

        mPrefs.putBoolean("mode_smart_by_time", false);
        mPrefs.putString("mode_smart_by_time_start_hour", "22");
        mPrefs.putString("mode_smart_by_time_start_minute", "00");
        mPrefs.putString("mode_smart_by_time_end_hour", "06");
        mPrefs.putString("mode_smart_by_time_end_minute", "00");
        mPrefs.putInt("mode_smart_by_time_mode", -1);

        mHelper.cancelAlarms(getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mode_time_select:
                showModeDialog();
                break;
            case R.id.tv_disable:
                disableSmartMode();
                finish();
                break;
            case R.id.tv_enable:
                // String equality works because both pickers use the same padded labels; a window
                // such as 08:30 to 08:30 is rejected with a toast and the screen stays open.
                if (mStartHour.equals(mEndHour) && mStartMin.equals(mEndMin)) {
                    ToastHelper.showToastAt(this,
                            getString(R.string.mode_smart_schedule_by_time_same), Gravity.BOTTOM);
                } else {
                    saveSettings();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * loadSettings runs after initViews, so the pickers are filled before they are moved to the
     * stored values in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_mode_time);

        initToolbar(R.string.mode_smart_schedule_by_time_title);
        setupStatusBar();
        initData();
        initViews();
        loadSettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            b = true;
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stored strings must match the padded picker labels, such as "06" rather than "6", for
        // the pickers to land on them.
        mStartHourPicker.setSelected(mStartHour);
        mStartMinPicker.setSelected(mStartMin);
        mEndHourPicker.setSelected(mEndHour);
        mEndMinPicker.setSelected(mEndMin);
        // Also refreshes the label after the dialog changes the selection.
        mModeText.setText(mHelper.getModeName(mSelectedModeId));

        mEndMinPicker.invalidate();
    }
}
