/*
 * Sets the group's breathing flag and starts the group's breath animation on both the charge and
 * lightning icons, using BatteryGroupView's package-private fields directly.
 */
package com.valdevo.kubattery.ui.view;

/**
 * Starts the breathing animation of the group's icons once; clearAnimation stops it.
 */
class BreathRunnable implements Runnable {

    private final BatteryGroupView groupView;

    BreathRunnable(BatteryGroupView groupView) {
        this.groupView = groupView;
    }

    @Override
    public void run() {
        // The flag makes repeated runs start the animation only once, until something clears
        // breathing again.
        if (!groupView.breathing) {
            groupView.breathing = true;
            groupView.chargeIcon.startAnimation(groupView.getBreathAnimation());
            groupView.lightningIcon.startAnimation(groupView.getBreathAnimation());
        }
    }
}
