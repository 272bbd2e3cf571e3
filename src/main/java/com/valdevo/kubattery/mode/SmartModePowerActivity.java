/*
 * Lets the user set a battery level at which a chosen mode is switched on automatically, with an
 * option tied to the charging state, and stores it in the SettingsStore from SmartModeHelper.
 * onCreate loads the stored percent, mode and plugged-in flag into fields, and onResume pushes
 * them into the seek bar, labels, mode text and checkbox. The seek bar, dialog and checkbox change
 * only those fields. The enable button writes them back, while the disable button resets the keys
 * to the loadSettings defaults. Both buttons close the screen, and leaving by back or up stores
 * nothing.
 */
package com.valdevo.kubattery.mode;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.analytics.Analytics;
import com.valdevo.kubattery.util.prefs.SettingsStore;
import com.valdevo.kubattery.ui.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SmartModePowerActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private SmartModeHelper modeHelper;
    private SettingsStore settings;
    /**
     * Threshold in percent, kept in step with the seek bar by updatePercentText.
     */
    private int percent;
    /**
     * Stored mode value, -1 when none has been picked.
     */
    private int modeIndex;
    private boolean pluggedIn;

    private SeekBar seekBar;
    private TextView percentText;
    private TextView lowerText;
    private TextView modeText;
    private CheckBox pluggedSwitch;
    private List<String> modeNames;
    private OptionDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_mode_power);
        setupToolbar(R.string.mode_smart_schedule_by_power_title);
        setupActionBar();
        // initData must run before initViews, which uses modeHelper; loadSettings only fills
        // fields, and the views get those values in onResume.
        initData();
        initViews();
        loadSettings();

    }

    private void initData() {
        modeHelper = SmartModeHelper.getInstance();
        settings = modeHelper.getSettings();
        modeNames = modeHelper.getModeNames();
    }

    private void setupToolbar(int titleId) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_mode);
        toolbar.setTitle(titleId);
        setSupportActionBar(toolbar);
        setupActionBar();
        setupStatusBar();
    }

    private void initViews() {
        percentText = (TextView) findViewById(R.id.tv_power_percentage);
        LinearLayout modeLayout = (LinearLayout) findViewById(R.id.ll_mode_choose);
        modeLayout.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seek_bar_power);
        seekBar.setOnSeekBarChangeListener(this);

        modeText = (TextView) findViewById(R.id.tv_mode);
        lowerText = (TextView) findViewById(R.id.tv_power_lower);
        pluggedSwitch = (CheckBox) findViewById(R.id.switch_plugged_in);
        pluggedSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.power_auto_enable).setOnClickListener(this);
        findViewById(R.id.power_auto_disable).setOnClickListener(this);

        LinearLayout percentageLayout = (LinearLayout) findViewById(R.id.ll_percentage_number);
        // Labels the first five children of the scale row 10% to 50% in steps of 10, so child 2
        // reads 30%.
        for (int i = 0; i < 5; i++) {
            TextView percentView = (TextView) percentageLayout.getChildAt(i);
            percentView.setText(String.format(Locale.getDefault(), "%1$d%%", 10 + 10 * i));
        }

        if (modeHelper.isLayoutRtl(modeLayout)) {
            findViewById(R.id.iv_arrow).setRotation(180); //xoay ngược lại
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mode_choose:
                showModeDialog();
                break;
            case R.id.power_auto_enable:
                enableSmartMode();
                finish();
                break;
            case R.id.power_auto_disable:
                disableSmartMode();
                finish();
                break;
        }
    }


    private void showModeDialog() {
        // Built once on first use, with its pre-checked row taken from modeHelper.getModeIndex at
        // the modeIndex of that moment; a pick goes back through getModeAt before it is kept.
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
        // Avoids adding the same dialog fragment twice on quick repeated taps.
        if (!dialog.isAdded()) {
            dialog.show(getSupportFragmentManager(), ">>> smart mode power");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_plugged_in:
                // Only the field changes; the flag is stored by enableSmartMode.
                pluggedIn = isChecked;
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

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for setProgress in onResume, so percent follows the bar.
        updatePercentText();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        updatePercentText();
    }

    private void updatePercentText() {
        int result = progressToPercent();
        String text = String.format("%1$s%%", result);
        percentText.setText(text);
        lowerText.setText(text);
        percent = result;
    }

    // Maps the seek bar progress to a battery percentage
    private int progressToPercent() {
        // The cast truncates, so progress 25 gives 20 and progress 27 also gives 20, because 10.8
        // becomes 10.
        return (int) (seekBar.getProgress() * 0.4) + 10;
    }

    private void loadSettings() {
        // Defaults are 20 percent, no mode and not tied to charging; disableSmartMode writes the
        // same values back.
        percent = settings.getInt("mode_smart_by_power_value", 20);
        modeIndex = settings.getInt("mode_smart_by_power_mode", -1);
        pluggedIn = settings.getBoolean("mode_smart_by_power_charge", false);
    }

    private void enableSmartMode() {
        Map<String, String> map = new HashMap<>();
        // The threshold is logged with the event before the settings are stored.
        map.put("mode_percentage", String.valueOf(percent));
        Analytics.getInstance().logEventWithParams(this, "mode_power", map);
        Analytics.getInstance().logEvent(this, "mode_power");

        // The on flag and all three values are written together, so a later load sees a complete
        // setup.
        settings.putBoolean("mode_smart_by_power", true);
        settings.putInt("mode_smart_by_power_value", percent);
        settings.putInt("mode_smart_by_power_mode", modeIndex);
        settings.putBoolean("mode_smart_by_power_charge", pluggedIn);
    }


    private void disableSmartMode() {
        settings.putBoolean("mode_smart_by_power", false);
        settings.putInt("mode_smart_by_power_mode", -1);
        settings.putInt("mode_smart_by_power_value", 20);
        settings.putBoolean("mode_smart_by_power_charge", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String text = String.format("%1$s%%", percent);
        seekBar.setProgress(percentToProgress(percent));
        // The text is also set here from percent, because setProgress calls the listener only when
        // the progress actually changes.
        lowerText.setText(text);
        percentText.setText(text);
        modeText.setText(modeHelper.getModeName(modeIndex));
        pluggedSwitch.setChecked(pluggedIn);
    }

    private int percentToProgress(int percent) {
        // Inverse of progressToPercent: 20% gives progress 25. Rounding up keeps the round trip,
        // so 11% gives progress 3, which maps back to 11%.
        return (int) Math.ceil((percent - 10) * 2.5);
    }

}
