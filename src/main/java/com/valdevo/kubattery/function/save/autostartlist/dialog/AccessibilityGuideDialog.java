/*
 * Gives BaseDialogFragment its layout, centre gravity and animation style, and wires two buttons.
 * One opens the system accessibility settings and closes the dialog; the other only closes it.
 */
package com.valdevo.kubattery.function.save.autostartlist.dialog;

import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import com.valdevo.kubattery.R;

/**
 * Asks the user to turn on the app's accessibility service, which stops the chosen apps, and
 * opens the accessibility settings.
 */
public class AccessibilityGuideDialog extends BaseDialogFragment {

    @Override
    protected void bindViews(View view) {
        view.findViewById(R.id.dialog_guide_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the general accessibility list. The user still has to find the app's
                // service there and switch it on.
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                // Dismissed right after the start, so the dialog is gone when the user comes back.
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_guide_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_accessibility_guide;
    }

    @Override
    protected int getAnimationStyle() {
        return -1;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }
}
