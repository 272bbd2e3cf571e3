/*
 * Shows the app's settings screen, reading each option from SharedPrefs and writing it back when a
 * checkbox or row changes. onCreate inflates the layout and binds views once. Every onResume first
 * calls refreshState to copy stored values into the widgets and only then attaches the listeners,
 * so the first round of setChecked calls writes no preferences and triggers no shortcut or
 * lock-scene side effects. The do-not-disturb row round-trips through SettingDisturbActivity with
 * request code 0, and the floating-window switch may leave for the usage-access settings screen,
 * with pendingOverlayPermission carrying that request across to the next refreshState.
 */
package com.valdevo.kubattery.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.scene.BusinessLib;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.floatwindow.FloatingWindowService;
import com.valdevo.kubattery.util.ShortcutHelper;
import com.valdevo.kubattery.util.UsageUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout doNotDisturbContainer;
    private TextView doNotDisturbSwitch;
    private TextView doNotDisturbTime;
    private CheckBox lowerPowerSwitch;
    private CheckBox usageReminderSwitch;
    private CheckBox changeCompleteSwitch;
    private CheckBox closeChargeLockerSwitch;
    private CheckBox closeLockerSwitch;
    private CheckBox clearBackgroundSwitch;
    private LinearLayout batteryTemperatureContainer;
    private TextView batteryTemperatureSwitch;
    private CheckBox shortcutSwitch;
    private ImageView floatWindowSwitch;
    private LinearLayout chargeMonitorContainer;
    private SharedPrefs settingsStore;
    /**
     * Mirrors the stored create_floating_window flag; onClick flips it only when the service is
     * actually started or stopped.
     */
    private boolean floatWindowEnabled;
    /**
     * Set when the usage-access settings screen is opened from the float switch and cleared by the
     * next refreshState.
     */
    private boolean pendingOverlayPermission;
    /**
     * Created on first use and reused, so the same Intent is passed to startService and
     * stopService.
     */
    private Intent floatWindowIntent;

    private void bindViews() {
        doNotDisturbContainer = (LinearLayout) findViewById(R.id.setting_item_do_not_disturb_container);
        doNotDisturbSwitch = (TextView) findViewById(R.id.setting_item_do_not_disturb_switch);
        doNotDisturbTime = (TextView) findViewById(R.id.setting_item_do_not_disturb_time);
        lowerPowerSwitch = (CheckBox) findViewById(R.id.setting_item_lower_power_switch);
        usageReminderSwitch = (CheckBox) findViewById(R.id.setting_item_usage_reminder_switch);
        changeCompleteSwitch = (CheckBox) findViewById(R.id.setting_item_change_complete_switch);
        closeChargeLockerSwitch = (CheckBox) findViewById(R.id.setting_item_close_charge_locker);
        closeLockerSwitch = (CheckBox) findViewById(R.id.setting_item_close_locker);
        clearBackgroundSwitch = (CheckBox) findViewById(R.id.setting_item_clear_background_switch);
        batteryTemperatureContainer = (LinearLayout) findViewById(R.id.setting_item_battery_temperature_container);
        batteryTemperatureSwitch = (TextView) findViewById(R.id.setting_item_battery_temperature_switch);
        chargeMonitorContainer = (LinearLayout) findViewById(R.id.setting_item_charge_monitor_container);
        shortcutSwitch = (CheckBox) findViewById(R.id.setting_item_shortcut_switch);
        floatWindowSwitch = (ImageView) findViewById(R.id.setting_item_float_window_switch);
    }

    private void refreshState() {
        // The time text is only made visible here; when the feature is off, the row's default
        // visibility or onActivityResult decides what shows. With no stored times the text reads
        // 22:00-06:00.
        if (settingsStore.getBoolean("open_disturb_time", false)) {
            doNotDisturbSwitch.setVisibility(View.INVISIBLE);
            String startHour = settingsStore.getString("detail_info_start_hour", "22");
            String startMin = settingsStore.getString("detail_info_start_minute", "00");
            String endHour = settingsStore.getString("detail_info_end_hour", "06");
            String endMin = settingsStore.getString("detail_info_end_minute", "00");
            doNotDisturbTime.setText(startHour + ":" + startMin + "-" + endHour + ":" + endMin);
            doNotDisturbTime.setVisibility(View.VISIBLE);
        }
        lowerPowerSwitch.setChecked(settingsStore.getBoolean("lower_power_switch", true));
        usageReminderSwitch.setChecked(settingsStore.getBoolean("usage_switch", true));
        changeCompleteSwitch.setChecked(settingsStore.getBoolean("complete_switch", true));
        clearBackgroundSwitch.setChecked(settingsStore.getBoolean("lock_save", false));
        // A stored true means Celsius; the preference defaults to true, so a fresh install shows
        // ℃.
        batteryTemperatureSwitch.setText(settingsStore.getBoolean("centi_temperature", true) ? "℃" : "℉");
        shortcutSwitch.setChecked(settingsStore.getBoolean("create_mode_shortcut", false));
        // These two checkboxes are inverted: checked means the charge-lock or screen-lock scene is
        // turned off, matching the negation in onCheckedChanged.
        closeChargeLockerSwitch.setChecked(!BusinessLib.getChargeLockStatus());
        closeLockerSwitch.setChecked(!BusinessLib.getScreenLockStatus());
        // Returning from the permission screen: store whether access was granted
        if (pendingOverlayPermission) {
            settingsStore.putBoolean("create_floating_window", UsageUtils.hasUsageAccess(this));
            // When access was granted, the floating window service starts here, because the click
            // that asked for access could not start it.
            if (UsageUtils.hasUsageAccess(this)) {
                if (floatWindowIntent == null) {
                    floatWindowIntent = new Intent(this, FloatingWindowService.class);
                }
                startService(floatWindowIntent);
            }
            pendingOverlayPermission = false;
        }
        // Read after the pending check so that a value just stored above is what the switch shows.
        floatWindowEnabled = settingsStore.getBoolean("create_floating_window", false);
        floatWindowSwitch.setImageResource(floatWindowEnabled ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);
    }

    private void setupToolbar(int title) {
        Toolbar toolbarMode = (Toolbar) findViewById(R.id.toolbar_mode);
        toolbarMode.setTitle(title);
        setSupportActionBar(toolbarMode);
        setupActionBar();
        setupStatusBar();
    }

    private void bindListeners() {
        doNotDisturbContainer.setOnClickListener(this);
        lowerPowerSwitch.setOnCheckedChangeListener(this);
        usageReminderSwitch.setOnCheckedChangeListener(this);
        changeCompleteSwitch.setOnCheckedChangeListener(this);
        closeChargeLockerSwitch.setOnCheckedChangeListener(this);
        closeLockerSwitch.setOnCheckedChangeListener(this);
        clearBackgroundSwitch.setOnCheckedChangeListener(this);
        batteryTemperatureContainer.setOnClickListener(this);
        chargeMonitorContainer.setOnClickListener(this);
        shortcutSwitch.setOnCheckedChangeListener(this);
        floatWindowSwitch.setOnClickListener(this);
    }

    /**
     * Android delivers this before onResume, so refreshState runs right after and redraws the
     * other settings. When the stored do-not-disturb flag is off, as after the Disable button, the
     * label is shown and the time hidden whatever the request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!settingsStore.getBoolean("open_disturb_time", false)) {
            doNotDisturbSwitch.setVisibility(View.VISIBLE);
            doNotDisturbTime.setVisibility(View.INVISIBLE);
        } else {
            switch (requestCode) {
                case 0:
                    // Only the Enable path of SettingDisturbActivity sets RESULT_OK with extras;
                    // any missing extra falls back to the refreshState defaults, so a start of
                    // 23:30 with a null end hour shows 23:30-06:00.
                    if (resultCode == RESULT_OK && data != null) {
                        String startHour = data.getStringExtra("detail_info_start_hour");
                        String startMin = data.getStringExtra("detail_info_start_minute");
                        String endHour = data.getStringExtra("detail_info_end_hour");
                        String endMin = data.getStringExtra("detail_info_end_minute");
                        doNotDisturbSwitch.setVisibility(View.INVISIBLE);
                        doNotDisturbTime.setText((startHour == null ? "22" : startHour) + ":"
                                + (startMin == null ? "00" : startMin) + "-"
                                + (endHour == null ? "06" : endHour) + ":"
                                + (endMin == null ? "00" : endMin));
                        doNotDisturbTime.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each checkbox writes its own preference key; the two locker boxes instead pass the inverted
     * value to BusinessLib, so checking one turns that scene off.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_item_change_complete_switch:
                settingsStore.putBoolean("complete_switch", isChecked);
                break;
            case R.id.setting_item_shortcut_switch:
                settingsStore.putBoolean("create_mode_shortcut", isChecked);
                Tracker.getInstance().init(this, "create_shortcut");
                if (isChecked) {
                    ShortcutHelper.addShortcut(this);
                } else {
                    ShortcutHelper.removeShortcut(this);
                }
                break;
            case R.id.setting_item_lower_power_switch:
                settingsStore.putBoolean("lower_power_switch", isChecked);
                break;
            case R.id.setting_item_clear_background_switch:
                settingsStore.putBoolean("lock_save", isChecked);
                break;
            case R.id.setting_item_usage_reminder_switch:
                settingsStore.putBoolean("usage_switch", isChecked);
                break;
            case R.id.setting_item_close_charge_locker:
                Tracker.getInstance().init(this, "settings_locker");
                BusinessLib.setChargeLockSceneSwitch(!isChecked);
                break;
            case R.id.setting_item_close_locker:
                BusinessLib.setScreenLockSceneSwitch(!isChecked);
                break;
            default:
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_item_do_not_disturb_container:
                // Request code 0 is the only one onActivityResult handles.
                startActivityForResult(new Intent(this, SettingDisturbActivity.class), 0);
                break;
            case R.id.setting_item_battery_temperature_container:
                // Flips the unit: a stored true (Celsius) becomes false and the label shows ℉;
                // showBatteryNotification is then called again through BatteryNotifier.
                boolean enabled = !settingsStore.getBoolean("centi_temperature", true);
                settingsStore.putBoolean("centi_temperature", enabled);
                batteryTemperatureSwitch.setText(enabled ? "℃" : "℉");
                BatteryNotifier.getInstance().showBatteryNotification(this);
                break;
            case R.id.setting_item_float_window_switch:
                Tracker.getInstance().init(this, "settings_float");
                // Turning on: from Lollipop (API 21) the service starts only if usage access is
                // already granted; below that it starts without a check.
                if (!floatWindowEnabled) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (UsageUtils.hasUsageAccess(this)) {
                            floatWindowSwitch.setImageResource(R.drawable.ic_switch_on);
                            if (floatWindowIntent == null) {
                                floatWindowIntent = new Intent(this, FloatingWindowService.class);
                            }
                            startService(floatWindowIntent);
                            floatWindowEnabled = !floatWindowEnabled;
                        } else {
                            // Ask for access first; the result is picked up in refreshState()
                            pendingOverlayPermission = true;
                            UsageUtils.openUsageAccessSettings(this);
                        }
                    } else {
                        floatWindowSwitch.setImageResource(R.drawable.ic_switch_on);
                        if (floatWindowIntent == null) {
                            floatWindowIntent = new Intent(this, FloatingWindowService.class);
                        }
                        startService(floatWindowIntent);
                        floatWindowEnabled = !floatWindowEnabled;
                    }
                } else {
                    floatWindowSwitch.setImageResource(R.drawable.ic_switch_off);
                    if (floatWindowIntent == null) {
                        floatWindowIntent = new Intent(this, FloatingWindowService.class);
                    }
                    stopService(floatWindowIntent);
                    floatWindowEnabled = !floatWindowEnabled;
                }
                // Written on every path, including the pending-permission one, where
                // floatWindowEnabled is still false; refreshState later overwrites it with the
                // access result.
                settingsStore.putBoolean("create_floating_window", floatWindowEnabled);
                break;
            case R.id.setting_item_charge_monitor_container:
                Tracker.getInstance().init(this, "settings_charge_monitor");
                Intent intent = new Intent(this, SettingChargeActivity.class);
                startActivity(intent);
                break;
        }
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupToolbar(R.string.setting_title);
        // The store must be set before onResume, since refreshState reads it first.
        settingsStore = SharedPrefs.getInstance();
        bindViews();
    }

    protected void onResume() {
        super.onResume();
        // On later resumes the listeners are already attached when refreshState runs, so a
        // checkbox whose stored value differs from its shown state fires onCheckedChanged, which
        // writes that same value back.
        refreshState();
        bindListeners();
    }
}
