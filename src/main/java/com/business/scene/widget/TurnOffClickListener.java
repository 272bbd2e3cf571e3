/*
 * Click handler for the turn-off button on a DateTimeView.
 */
package com.business.scene.widget;

import android.content.Context;
import android.view.View;

/**
 * The turn-off button asks for confirmation in the settings dialog.
 */
class TurnOffClickListener implements View.OnClickListener {
    private final DateTimeView view;
    private final Context context;

    TurnOffClickListener(DateTimeView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The button is hidden before the dialog opens, so it is gone whichever dialog button is
        // pressed later.
        view.turnOffButton.setVisibility(View.GONE);
        view.showSettingDialog(context);
    }
}
