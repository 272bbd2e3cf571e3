/*
 * Focus handler on the turn-off button.
 */
package com.business.scene.widget;

import android.view.View;

/**
 * The turn-off button goes away when it loses focus.
 */
class TurnOffFocusListener implements View.OnFocusChangeListener {
    private final DateTimeView view;

    TurnOffFocusListener(DateTimeView view) {
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only a loss of focus acts; gaining focus, as after SettingClickListener's requestFocus,
        // leaves the button as it is.
        if (!hasFocus) {
            view.turnOffButton.setVisibility(View.GONE);
        }
    }
}
