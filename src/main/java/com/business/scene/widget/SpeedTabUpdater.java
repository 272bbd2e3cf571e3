/*
 * Runnable that redraws a SpeedTabView's icons, always passing 5 to updateIcons.
 */
package com.business.scene.widget;

/**
 * Redraws the stage icons of the selected tab.
 */
class SpeedTabUpdater implements Runnable {
    private final SpeedTabView view;

    SpeedTabUpdater(SpeedTabView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.updateIcons(5);
    }
}
