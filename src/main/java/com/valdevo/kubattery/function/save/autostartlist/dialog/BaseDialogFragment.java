/*
 * Provides a title-less dialog fragment that back and outside taps do not dismiss; subclasses
 * supply the layout, window animation, gravity and view binding. onCreate sets the style,
 * onCreateDialog adjusts the window, and onCreateView inflates the layout, then calls bindViews
 * and then onViewInflated. showDialog replaces any fragment already tagged "dialog" with this one,
 * in a transaction that goes on the back stack.
 */
package com.valdevo.kubattery.function.save.autostartlist.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public abstract class BaseDialogFragment
        extends DialogFragment {

    protected abstract void bindViews(View view);

    protected abstract int getLayoutId();

    protected abstract int getAnimationStyle();

    protected abstract int getGravity();

    /**
     * Optional hook that runs after the animation, gravity and dim settings and before the window
     * attributes are applied.
     */
    protected void configureDialog(Dialog dialog) {
    }

    protected void onViewInflated() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // A return of -1 from getAnimationStyle or getGravity keeps the window's default
            // animation or gravity.
            if (getAnimationStyle() != -1) {
                params.windowAnimations = getAnimationStyle();
            }
            if (getGravity() != -1) {
                dialog.getWindow().setGravity(getGravity());
            }
            // Turns off the dim behind the dialog.
            params.dimAmount = 0;
            configureDialog(dialog);
            dialog.getWindow().setAttributes(params);
        }
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Views are bound before onViewInflated runs, so that hook can rely on them.
        bindViews(view);
        onViewInflated();
        return view;
    }

    public void showDialog(FragmentActivity activity) {

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        // Removing the earlier "dialog" fragment in the same transaction keeps a single dialog
        // under that tag.
        Fragment previousDialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");

        if (previousDialog != null) {
            fragmentTransaction.remove(previousDialog);
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setCustomAnimations(4099, 4099);
        // Commits the transaction.
        show(fragmentTransaction, "dialog");
    }
}
