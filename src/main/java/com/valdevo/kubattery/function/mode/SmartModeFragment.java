/*
 * Shows two entries for automatic mode switching, one by time and one by battery level, each with
 * an on/off image and a summary line. refreshSummaries reads both flags and builds both summaries
 * from SmartModeManager and its preferences. It runs on every resume, and after the mode names are
 * reloaded whenever a ModeListChangedEvent arrives. Tapping an entry opens its settings screen,
 * and returning from that screen resumes this fragment, which redraws the summaries. Mode names
 * are first loaded in onCreate, before any summary is built.
 */
package com.valdevo.kubattery.function.mode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.model.ModeListChangedEvent;
import com.valdevo.kubattery.ui.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmartModeFragment extends BaseFragment implements View.OnClickListener {
    private ImageView timeSwitch;
    private ImageView powerSwitch;
    private TextView powerText;
    private TextView timeText;
    private SmartModeManager smartManager;
    /**
     * Read by refreshSummaries, so it must be set in onCreate before the first resume.
     */
    private SharedPrefs prefs;

    public static SmartModeFragment newInstance() {
        return new SmartModeFragment();
    }

    /**
     * Each flag chooses between a generated summary with part of it coloured and a fixed string;
     * the switch image's selected state mirrors the same flag.
     */
    private void refreshSummaries() {
        boolean byTime = prefs.getBoolean("mode_smart_by_time", false);
        if (byTime) {
            String summary = smartManager.buildSmartTimeSummary(getContext());
            SpannableString spannable = new SpannableString(summary);
            // Colours the text from its start up to the first space: if the first space is at
            // index 5, characters 0 to 4 are highlighted.
            int space = summary.indexOf(" ");
            int color = ContextCompat.getColor(getContext(), R.color.mode_smart_highlight_text);
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            spannable.setSpan(span, 0, space, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            timeText.setText(spannable);
        } else {
            timeText.setText(R.string.mode_smart_schedule_by_time_count);
        }
        timeSwitch.setSelected(byTime);

        boolean byPower = prefs.getBoolean("mode_smart_by_power", false);
        if (byPower) {
            String summary = smartManager.buildPowerSummary(getContext());
            int end = summary.indexOf("%");
            SpannableString spannable = new SpannableString(summary);
            int color = ContextCompat.getColor(getContext(), R.color.mode_smart_highlight_text);
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            // highlights the percentage, assumed to be the three characters before "%"
            spannable.setSpan(span, end - 3, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            powerText.setText(spannable);
        } else {
            powerText.setText(R.string.mode_smart_schedule_by_power_count);
        }
        powerSwitch.setSelected(byPower);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mode_time:
                startActivity(new Intent(getContext(), SmartModeTimeActivity.class));
                break;
            case R.id.ll_mode_power:
                startActivity(new Intent(getContext(), SmartModePowerActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smartManager = SmartModeManager.getInstance();
        prefs = smartManager.getPreferences();
        smartManager.loadModeNames();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_smart_mode, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ModeListChangedEvent messageEvent) {
        // The names are reloaded before redrawing, so the summaries are built after the list
        // change.
        smartManager.loadModeNames();
        refreshSummaries();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return from the time or power settings screen, so changes made there appear
        // here.
        refreshSummaries();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        powerText = (TextView) view.findViewById(R.id.tv_mode_power);
        timeText = (TextView) view.findViewById(R.id.tv_mode_time);
        timeSwitch = (ImageView) view.findViewById(R.id.switch_mode_time);
        powerSwitch = (ImageView) view.findViewById(R.id.switch_mode_power);
        LinearLayout time = (LinearLayout) view.findViewById(R.id.ll_mode_time);
        LinearLayout power = (LinearLayout) view.findViewById(R.id.ll_mode_power);
        time.setOnClickListener(this);
        power.setOnClickListener(this);
        // In right-to-left layouts, both arrow images are turned half a circle so they point the
        // other way.
        if (smartManager.isRtl(view)) {
            view.findViewById(R.id.iv_arrow_power).setRotation(180.0F);
            view.findViewById(R.id.iv_arrow_time).setRotation(180.0F);
        }
    }
}
