package com.valdevo.kubattery.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valdevo.kubattery.R;

import java.lang.ref.WeakReference;

/**
 * Toast helper
 */
public class ToastHelper {

    /**
     * A weak reference, so this static field does not keep a finished toast and its context alive.
     * If it has been collected, there is nothing to cancel.
     */
    private static WeakReference<Toast> toastRef;

    /**
     * Show toast at top
     *
     * @param context context
     * @param msg     msg
     */
    public static void showToast(Context context, String msg) {
        showToastAt(context, msg, Gravity.TOP);
    }

    /**
     * Show toast
     *
     * @param context context
     * @param msg     msg
     * @param gravity gravity
     */
    public static void showToastAt(Context context, String msg, int gravity) {
        // 80 is the vertical offset, in pixels, from the edge chosen by gravity.
        showCustomToast(context, msg, gravity, 80);
    }

    /**
     * Show toast with custom layout
     *
     * @param context   context
     * @param msg       msg
     * @param gravity   gravity
     * @param vertAlign vertical offset
     */
    public static void showCustomToast(Context context, String msg, int gravity, int vertAlign) {
        // Cancels the previous toast so that rapid calls replace it instead of queueing behind it.
        if (toastRef != null && toastRef.get() != null) {
            toastRef.get().cancel();
            toastRef = null;
        }

        View custom = View.inflate(context, R.layout.view_custom_toast, null);
        TextView tv = (TextView) custom.findViewById(R.id.tv_toast);
        tv.setText(msg);

        Toast toast = new Toast(context);

        toastRef = new WeakReference<>(toast);
        toast.setGravity(gravity, 0, vertAlign);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(custom);
        toast.show();
    }

}
