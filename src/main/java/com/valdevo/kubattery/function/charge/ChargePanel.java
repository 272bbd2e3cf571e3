/*
 * Fills the charging screen from the shared `BatteryMonitor` state. `bindViews` looks up the views
 * and builds the ripple and breath animators. `updateView` then switches between a charging layout
 * (progress panel, ripple, plug type) and an unplugged layout (report panel, breath pulse,
 * predicted time). At full battery a task on a static main-thread handler keeps raising the
 * progress percent every five seconds until it reaches 100. `stop` cancels that task and both
 * animations.
 */
package com.valdevo.kubattery.function.charge;

import android.content.Context;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cyvarix.publisher.f.DisplayUtil;
import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.battery.core.battery.BatteryPredictManager;
import com.valdevo.battery.core.battery.BatteryState;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.charge.view.ChargeProgressView;
import com.valdevo.kubattery.function.charge.view.WaveView;

class ChargePanel {
    private View rootView;
    private String[] pluggedTypes;

    private ChargeProgressView progressView;
    private View reportPanel;
    private View progressPanel;
    private TextView remainingLabel;
    private TextView timeLeftLabel;

    private TextView typeLabel;
    private TextView levelLabel;

    private WaveView primaryWave;
    private WaveView secondaryWave;

    private ChargeRippleAnimator rippleAnimator;
    private ChargeBreathAnimator breathAnimator;

    /**
     * Re-reads the state on each run and only acts at level 100. It reposts itself every five
     * seconds until `computePercent` reaches 100, so an unplug or a lower level ends the loop at
     * its next run.
     */
    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            BatteryState state = BatteryMonitor.getInstance().getState();
            if (state.level == 100) {
                int percent = computePercent(state);
                Log.d("Charge", "updateTickleTask.percent: " + state.chargeStartTime + "," + percent);
                progressView.setPercent(percent);
                if (percent < 100) {
                    getHandler().postDelayed(this, 5000L);
                }
            }
        }
    };

    /**
     * Maps the battery level onto a 0–100 progress scale. Levels up to 80 fill the first 34
     * points, so level 40 gives 17. Levels 81 to 99 fill the next 34 points, so level 90 gives 34
     * + 10/20·34 = 51. At 100 the value starts from 67 and grows with time since
     * `chargeStartTime`: five minutes gives round(300000·33/600000) = 17, so 84. A zero start time
     * stays at 67.
     */
    private int computePercent(BatteryState state) {
        int percent;
        if (state.level == 100) {
            Log.d("Charge", "info.fullChargeTime: " + state.chargeStartTime);

            if (state.chargeStartTime == 0) {
                percent = 67;
            } else {
                // Once full, the progress advances from 67 by 33 points every ten minutes
                int delta = Math.round((System.currentTimeMillis() - state.chargeStartTime) * 33F / (10 * 60 * 1000));
                percent = 67 + delta;
            }
        } else if (state.level <= 80) {
            percent = Math.round(34 * (state.level / 80F));
        } else {
            percent = Math.round(34 + ((state.level - 80) / 20F) * 34);
        }
        // Caps the time-based value, so an hour after full still shows 100.
        return percent <= 100 ? percent : 100;
    }

    ChargePanel(View root) {
        this.rootView = root;
    }

    private View findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    private Context getContext() {
        return rootView.getContext();
    }

    /**
     * Static, so every panel shares one handler, created on first use on the main looper so the
     * update task runs on the UI thread.
     */
    private static Handler mainHandler;

    private Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Must run before `updateView` or `stop`, since those use the views and animators assigned
     * here.
     */
    void bindViews() {
        primaryWave = (WaveView) findView(R.id.charge_wave_0);
        secondaryWave = (WaveView) findView(R.id.charge_wave_1);
        primaryWave.setRTL(true);
        primaryWave.setWaveColor(0x4C8400FF);
        secondaryWave.setWaveColor(0xCC8400FF);

        typeLabel = (TextView) findView(R.id.charge_label_type);
        levelLabel = (TextView) findView(R.id.charge_label_level);

        Log.d("XXX", "text height: " + DisplayUtil.dpToPx(40F));
        // Paints the level digits with a vertical white-to-lavender gradient over the top 55dp of
        // text.
        Shader shader = new LinearGradient(0, 0, 0, DisplayUtil.dpToPx(55F), 0xFFFFFFFF, 0xFFA98AFF, Shader.TileMode.CLAMP);
        levelLabel.getPaint().setShader(shader);

        remainingLabel = (TextView) findView(R.id.tv_charge_remaining);
        timeLeftLabel = (TextView) findView(R.id.tv_charge_time_left);
        progressPanel = findView(R.id.panel_charge_progress);
        reportPanel = findView(R.id.panel_charge_report);
        progressView = (ChargeProgressView) findView(R.id.charge_progress);

        rippleAnimator = new ChargeRippleAnimator(rootView);
        breathAnimator = new ChargeBreathAnimator(rootView);

        // Both this panel and the animation panel open the same report activity, each recording a
        // different tracker tag first.
        reportPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.getInstance().init(v.getContext(), "charge_report");
                getContext().startActivity(new Intent(getContext(), BatteryChargeReportActivity.class));
            }
        });
        findView(R.id.panel_charge_anim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.getInstance().init(v.getContext(), "charge_opt");
                getContext().startActivity(new Intent(getContext(), BatteryChargeReportActivity.class));
            }
        });

        pluggedTypes = getContext().getResources().getStringArray(R.array.charge_plugged_type);
    }

    void updateView() {
        // Drops any pending full-charge task so repeated calls never leave two loops running.
        getHandler().removeCallbacks(updateTask);

        BatteryMonitor batteryMonitor = BatteryMonitor.getInstance();
		BatteryState state = batteryMonitor.getState();
        // Both waves fill to 90% of the level, so level 50 draws them at 45.
        primaryWave.setProgressValue(Math.round(state.level * 0.9F));
        secondaryWave.setProgressValue(Math.round(state.level * 0.9F));
        levelLabel.setText(String.valueOf(state.level));

        Log.d("Charge", "updateView:fullChargeTime:" + state.chargeStartTime);

        if (state.plugged) {
            reportPanel.setVisibility(View.GONE);
            progressPanel.setVisibility(View.VISIBLE);
            breathAnimator.hide();
            rippleAnimator.show();
            remainingLabel.setText(R.string.charge_label_remaining);
            timeLeftLabel.setText(batteryMonitor.getRemainingText());
            // At full, the posted task sets the percent and keeps updating it; below full a single
            // computed value is enough.
            if (state.level == 100) {
                getHandler().post(updateTask);
            } else {
                progressView.setPercent(computePercent(state));
            }
            typeLabel.setVisibility(View.VISIBLE);
            // Only plug types 0 to 2 index the plug-type name array; any other value shows the
            // label with an empty name.
            if (state.plugType < 0 || state.plugType > 2) {
                typeLabel.setText(getContext().getString(R.string.charge_label_type, ""));
            } else {
                typeLabel.setText(getContext().getString(R.string.charge_label_type, pluggedTypes[state.plugType]));
            }
        } else {
            reportPanel.setVisibility(View.VISIBLE);
            progressPanel.setVisibility(View.GONE);
            typeLabel.setVisibility(View.GONE);
            breathAnimator.show();
            rippleAnimator.hide();
			remainingLabel.setText(R.string.save_remain);
            timeLeftLabel.setText(BatteryPredictManager.getInstance().getRemainingTimeText());
        }
    }

    /**
     * Cancels the full-charge loop and leaves both animators hidden.
     */
    void stop() {
        getHandler().removeCallbacks(updateTask);
        rippleAnimator.hide();
        breathAnimator.hide();
    }
}
