/*
 * Click handler for the dialog's confirm button; it dismisses first, so the callback runs with the
 * dialog already closed.
 */
package com.business.scene.widget;

import android.app.Dialog;
import android.view.View;

/**
 * Confirms the settings dialog: closes it and tells the page's callback.
 */
class DialogPositiveListener implements View.OnClickListener {
    private final DateTimeView view;
    private final Dialog dialog;

    DialogPositiveListener(DateTimeView view, Dialog dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // With no positiveCallback set, confirming only closes the dialog.
        if (view.positiveCallback != null) {
            view.positiveCallback.onPositiveClick();
        }
    }
}
