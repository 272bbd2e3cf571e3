/*
 * Closes the settings dialog on a click and does nothing more; unlike DialogPositiveListener it
 * never calls the page's positiveCallback.
 */
package com.business.scene.widget;

import android.app.Dialog;
import android.view.View;

/**
 * Cancels the settings dialog.
 */
class DialogNegativeListener implements View.OnClickListener {
    private final DateTimeView view;
    private final Dialog dialog;

    DialogNegativeListener(DateTimeView view, Dialog dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
