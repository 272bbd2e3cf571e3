/*
 * Shows the optimized label and the predicted remaining hours on the hosting activity's result
 * views. init looks up both views once, and refresh rewrites only the time text from
 * BatteryPredictManager.
 */
package com.valdevo.kubattery.save;

import android.app.Activity;
import android.widget.TextView;

import com.valdevo.battery.core.battery.BatteryPredictManager;
import com.valdevo.battery.core.battery.BatteryUtils;
import com.valdevo.kubattery.R;

/**
 * Fills the optimization result screen: the optimized state and the battery time left, which
 * refresh() brings up to date.
 */
class OptimizationTask {
    private final Activity activity;
    private TextView remainText;

    OptimizationTask(Activity activity) {
        this.activity = activity;
    }

    void init() {
        ((TextView) activity.findViewById(R.id.tv_extend_pre)).setText(R.string.optimized);
        remainText = (TextView) activity.findViewById(R.id.tv_extend_usable_time);
        refresh();
    }

    /**
     * Needs init to have run first, because init is what sets remainText; called earlier, this
     * line would dereference null.
     */
    void refresh() {
        remainText.setText(BatteryUtils.formatHours(activity, BatteryPredictManager.getInstance().getRemainingHours()));
    }
}
