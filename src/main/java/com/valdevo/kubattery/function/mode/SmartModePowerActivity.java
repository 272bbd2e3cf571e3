/*
 * Edits three stored values: a battery percentage from 10 to 50, a mode id and a plugged-in flag.
 * They are kept in SmartModeManager's SharedPrefs under mode_smart_by_power keys. onCreate loads
 * SmartModeManager and its mode names, wires the views, then reads the stored values into fields,
 * and onResume pushes those fields into the slider, labels and checkbox. Slider moves, dialog
 * picks and the checkbox change only the fields. Nothing is written until the enable button saves
 * them with the on flag set; the disable button writes the defaults back with the flag cleared.
 */
package com.valdevo.kubattery.function.mode;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SmartModePowerActivity extends BaseActivity implements View.OnClickListener,
        CheckBox.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private SmartModeManager settings;
    private SharedPrefs prefs;

    private ModeChoiceDialog modeDialog;
    private SeekBar seekBar;
    private TextView modeText;
    private TextView lowerText;
    private TextView percentageText;
    private CheckBox pluggedInSwitch;

    /**
     * Working copies of the stored values; percent follows the slider through updatePercentText.
     */
    private boolean pluggedIn;
    private int percent;
    private int modeIndex;
    private List<String> modeNames;

    /**
     * Must run before initViews, which asks settings for the layout direction.
     */
    private void loadSettings() {
        settings = SmartModeManager.getInstance();
        prefs = settings.getPreferences();
        modeNames = settings.loadModeNames();
    }

    private void initViews() {
        percentageText = (TextView) findViewById(R.id.tv_power_percentage);
        findViewById(R.id.ll_mode_choose).setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seek_bar_power);
        seekBar.setOnSeekBarChangeListener(this);

        modeText = (TextView) findViewById(R.id.tv_mode);
        lowerText = (TextView) findViewById(R.id.tv_power_lower);
        pluggedInSwitch = (CheckBox) findViewById(R.id.switch_plugged_in);
        pluggedInSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.power_auto_enable).setOnClickListener(this);
        findViewById(R.id.power_auto_disable).setOnClickListener(this);
        LinearLayout seg = (LinearLayout) findViewById(R.id.ll_percentage_number);
        // Labels the five scale marks under the slider from 10% to 50%.
        for (int i = 0; i < 5; ++i) {
            ((TextView) seg.getChildAt(i)).setText(String.format(Locale.getDefault(),
                    "%1$d%%", (i + 1) * 10));
        }
        // In right-to-left layouts the arrow is turned around.
        if (settings.isRtl(seekBar)) {
            findViewById(R.id.iv_arrow).setRotation(180);
        }
    }

    private void initToolbar(int titleRes) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_mode);
        toolbar.setTitle(titleRes);
        setSupportActionBar(toolbar);
        setupActionBar();
        setupStatusBar();
    }

    /**
     * Maps slider progress to a percent in steps of 2.5, and the cast drops the fraction. For
     * example, progress 0 gives 10, 25 gives 20 and 50 gives 30.
     */
    private int progressToPercent() {
        return 10 + (int)(seekBar.getProgress() * 0.4);
    }

    private int percentToProgress(int value) {
        // Inverse of progressToPercent. Example: 20 gives 25. Rounding up keeps values off the 2.5
        // step: 13 gives 8, which reads back as 13.
        return (int) Math.ceil((value - 10) * 2.5);
    }

    /**
     * The dialog is built once, so its preselected entry comes from modeIndex at the first open.
     * findModeIndex turns the stored id into a list position, and getModeIdAt turns the picked
     * position back into an id.
     */
    private void showModeDialog() {
        if (modeDialog == null) {
            modeDialog = new ModeChoiceDialog(
                    getString(R.string.modify_mode_screen_title),
                    modeNames,
                    settings.findModeIndex(modeIndex),
                    new ModeChoiceDialog.ChoiceListener() {
                        @Override
                        public void onConfirm(int which) {
                            modeIndex = settings.getModeIdAt(which);
                            modeText.setText(settings.getModeName(modeIndex));
                        }

                        @Override
                        public void onCancel() {
                        }
                    }
            );
        }
        // Skips show while the dialog is already added, so a quick double tap does not add it
        // twice.
        if (!modeDialog.isAdded()) {
            modeDialog.show(getSupportFragmentManager(), ">>> smart mode power");
        }
    }

    private void updatePercentText() {
        int value = progressToPercent();
        // Also stores the shown value in percent, which is what the enable button saves.
        String valueText = String.format("%1$s%%", value);
        percentageText.setText(valueText);
        lowerText.setText(getString(R.string.mode_smart_schedule_by_time_during)
                + " " + valueText);
        percent = value;
    }

    private void loadPreferences() {
        // The defaults are 20%, mode id -1 and not plugged in; disableAutoMode writes these same
        // values back.
        percent = prefs.getInt("mode_smart_by_power_value", 20);
        modeIndex = prefs.getInt("mode_smart_by_power_mode", -1);
        pluggedIn = prefs.getBoolean("mode_smart_by_power_charge", false);
    }

    private void savePreferences() {
        // The tracker event carrying the percentage is sent before the four values are written.
        Map<String, String> extra = new HashMap<>();
        extra.put("mode_percentage", "" + percent);
        Tracker.getInstance().init(this, "mode_power", extra);
        prefs.putBoolean("mode_smart_by_power", true);
        prefs.putInt("mode_smart_by_power_value", percent);
        prefs.putInt("mode_smart_by_power_mode", modeIndex);
        prefs.putBoolean("mode_smart_by_power_charge", pluggedIn);
    }

    private void disableAutoMode() {
        prefs.putBoolean("mode_smart_by_power", false);
        prefs.putInt("mode_smart_by_power_mode", -1);
        prefs.putInt("mode_smart_by_power_value", 20);
        prefs.putBoolean("mode_smart_by_power_charge", false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (button.getId() == R.id.switch_plugged_in) {
            // Only the field changes here; the value is stored when the enable button is pressed.
            pluggedIn = checked;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.power_auto_disable:
                disableAutoMode();
                finish();
                break;
            case R.id.power_auto_enable:
                savePreferences();
                finish();
                break;
            case R.id.ll_mode_choose:
                showModeDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_mode_power);
        initToolbar(R.string.mode_smart_schedule_by_power_title);
        setupActionBar();

        loadSettings();
        initViews();
        loadPreferences();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updatePercentText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String valueText = String.format("%1$s%%", percent);
        // Setting the progress fires onProgressChanged when the value changes, which rewrites
        // percent through progressToPercent. For a stored 20 that is progress 25, which reads back
        // as 20.
        seekBar.setProgress(percentToProgress(percent));
        lowerText.setText(getString(R.string.mode_smart_schedule_by_time_during)
                + " " + valueText);
        percentageText.setText(valueText);
        modeText.setText(settings.getModeName(modeIndex));
        // setChecked calls onCheckedChanged, which only copies the same value back into pluggedIn.
        pluggedInSwitch.setChecked(pluggedIn);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        updatePercentText();
    }
}
