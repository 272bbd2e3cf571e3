/*
 * Click handler for the settings icon on a DateTimeView.
 */
package com.business.scene.widget;

import android.view.View;

/**
 * The settings icon brings up the turn-off button.
 */
class SettingClickListener implements View.OnClickListener {
    private final DateTimeView view;

    SettingClickListener(DateTimeView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.turnOffButton.setVisibility(View.VISIBLE);
        // Focus is what keeps the button shown: TurnOffFocusListener hides it as soon as it loses
        // focus.
        view.turnOffButton.requestFocus();
    }
}
