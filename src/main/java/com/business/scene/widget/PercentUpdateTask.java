/*
 * Runnable that holds a percent and an average power taken when it is built, so it shows those
 * values even if newer ones arrive before it runs.
 */
package com.business.scene.widget;

/**
 * Shows the percent, the time until full and the charge stage on the main thread.
 */
class PercentUpdateTask implements Runnable {
    private final ChargePercentView view;
    private final int percent;
    private final float avgPower;

    PercentUpdateTask(ChargePercentView view, int percent, float avgPower) {
        this.view = view;
        this.percent = percent;
        this.avgPower = avgPower;
    }

    @Override
    public void run() {
        // A null percentText skips all three updates; minutesText and speedTab are used unchecked,
        // so they must be set whenever percentText is.
        if (view.percentText != null) {
            view.percentText.setText(view.buildPercentText(percent));
            view.minutesText.setText(view.buildSavingText(percent, avgPower));
            view.speedTab.setChangeTab(percent);
        }
    }
}
