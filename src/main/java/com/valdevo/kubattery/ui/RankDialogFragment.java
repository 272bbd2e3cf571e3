/*
 * Shows a confirm-or-cancel dialog whose title, subtitle, button texts, icons, title gravity and
 * style number arrive as fragment arguments, normally packed by Builder.applyTo. onCreate copies
 * those arguments into fields and maps the style number to a DialogFragment style and theme.
 * onCreateView fills the dialog_rank layout from those fields and defers the subclass's buildItems
 * until after the view is returned. Button taps report to the optional ButtonCallback and then
 * dismiss the dialog, with confirmed recording whether the OK path was taken.
 */
package com.valdevo.kubattery.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevo.kubattery.R;

import java.util.List;

public abstract class RankDialogFragment extends DialogFragment {

    /**
     * Argument keys shared by Builder.applyTo, which writes them, and onCreate, which reads them
     * back.
     */
    public static String ARG_NUM = "num";
    public static String ARG_TITLE = "title";
    public static String ARG_SUB = "sub";
    public static String ARG_CANCEL = "cancel";
    public static String ARG_OK = "ok";
    public static String ARG_LEFT = "left";
    public static String ARG_RIGHT = "right";
    public static String ARG_GRAVITY = "gravity";
    /**
     * Reset to false each time a view is created and set true only by the OK listener, before the
     * callback runs, so onConfirm already sees it as true.
     */
    boolean confirmed;
    private String cancelText;
    private ButtonCallback callback;
    private int gravity;
    private String subText;
    private int styleNumber;
    private String okText;
    private int leftIconRes;
    private int rightIconRes;
    private String titleText;

    static String resolveString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Subclasses fill the inflated view here; onCreateView posts the call to the view's message
     * queue, so it runs after onCreateView has returned.
     */
    abstract List<Object> buildItems(View view);

    /**
     * Any fragment already tagged "dialog" is removed in the same transaction, so the new dialog
     * replaces it instead of stacking on top; show adds this one under that tag and commits, and
     * the back-stack entry lets Back pop it.
     */
    public void showIn(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ft.setCustomAnimations(4099, 4099);
        show(ft, "dialog");
    }

    public void setCallback(ButtonCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        int style;
        int theme = 0;
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to receive its Bundle, as
        // Builder.applyTo sets it, before it is created; absent int keys read as 0 and absent
        // strings as null.
        styleNumber = getArguments().getInt(ARG_NUM);
        leftIconRes = getArguments().getInt(ARG_LEFT);
        rightIconRes = getArguments().getInt(ARG_RIGHT);
        gravity = getArguments().getInt(ARG_GRAVITY);
        titleText = getArguments().getString(ARG_TITLE);
        subText = getArguments().getString(ARG_SUB);
        cancelText = getArguments().getString(ARG_CANCEL);
        okText = getArguments().getString(ARG_OK);
        // Java's % keeps the sign of the dividend, so the index runs from -5 to 5; for example num
        // 2 gives index 1 and style 1, num 4 gives index 3 and style 3, and num 0 gives -1 and
        // falls to style 0.
        switch ((styleNumber - 1) % 6) {
            case 1:
            case 6:
                style = 1;
                break;
            case 2:
                style = 2;
                break;
            case 3:
                style = 3;
                break;
            default:
                style = 0;
                break;
        }
        // Same index as above: index 4 (num 5) selects Theme_Holo and index 5 (num 6)
        // Theme_Holo_Light_Dialog, while any other index leaves theme at 0, so setStyle chooses
        // its default theme for the style.
        switch ((styleNumber - 1) % 6) {
            case 4:
                theme = android.R.style.Theme_Holo;
                break;
            case 5:
                theme = android.R.style.Theme_Holo_Light_Dialog;
                break;
            case 6:
                theme = android.R.style.Theme_Holo_Light;
                break;
            case 7:
                theme = android.R.style.Theme_Holo_Light_Panel;
                break;
            case 8:
                theme = android.R.style.Theme_Holo_Light;
                break;
        }
        setStyle(style, theme);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        confirmed = false;
        final View v = inflater.inflate(R.layout.dialog_rank, container, false);
        TextView title = (TextView) v.findViewById(R.id.dialog_title);
        TextView sub = (TextView) v.findViewById(R.id.dialog_sub);
        ImageView img_right = (ImageView) v.findViewById(R.id.dialog_img_right);
        ImageView img_left = (ImageView) v.findViewById(R.id.dialog_img_left);
        TextView but_cancel = (TextView) v.findViewById(R.id.save_rate_cancel);
        TextView but_ok = (TextView) v.findViewById(R.id.save_rate_text);
        title.setText(titleText);
        title.setGravity(gravity);
        sub.setText(subText);
        but_ok.setText(okText);
        but_cancel.setText(cancelText);
        img_right.setImageResource(rightIconRes);
        img_left.setImageResource(leftIconRes);
        v.post(new Runnable() {
            public void run() {
                buildItems(v);
            }
        });
        // Cancel notifies the callback, if one is set, before dismissing; confirmed stays false.
        but_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        });
        // One listener serves both the right icon and the OK text, so tapping either one confirms.
        View.OnClickListener ok_listener = new View.OnClickListener() {
            public void onClick(View v) {
                confirmed = true;
                if (callback != null) {
                    callback.onConfirm();
                }
                dismiss();
            }
        };
        img_right.setOnClickListener(ok_listener);
        but_ok.setOnClickListener(ok_listener);
        return v;
    }

    public interface ButtonCallback {
        void onCancel();

        void onConfirm();
    }

    /**
     * Collects dialog values and packs them into a Bundle on an existing RankDialogFragment
     * subclass instance; fields that are never set go into the Bundle as 0 or null.
     */
    public static class Builder {
        private int num;
        private String title;
        private int gravity;
        private String subText;
        private String cancelText;
        private String okText;
        private int leftIcon;
        private int rightIcon;

        public Builder setNum(int num) {
            this.num = num;
            return this;
        }

        public Builder setSub(String text) {
            this.subText = text;
            return this;
        }

        public Builder setTitle(String title, int gravity) {
            this.title = title;
            this.gravity = gravity;
            return this;
        }

        /**
         * Writes every collected value under the ARG_ keys and replaces the dialog's arguments, so
         * it must run before the dialog is shown, since onCreate reads them.
         */
        public RankDialogFragment applyTo(RankDialogFragment dialog) {
            Bundle args = new Bundle();
            args.putInt(RankDialogFragment.ARG_NUM, num);
            args.putInt(RankDialogFragment.ARG_GRAVITY, gravity);
            args.putInt(RankDialogFragment.ARG_RIGHT, rightIcon);
            args.putInt(RankDialogFragment.ARG_LEFT, leftIcon);
            args.putString(RankDialogFragment.ARG_TITLE, title);
            args.putString(RankDialogFragment.ARG_SUB, subText);
            args.putString(RankDialogFragment.ARG_OK, okText);
            args.putString(RankDialogFragment.ARG_CANCEL, cancelText);
            dialog.setArguments(args);
            return dialog;
        }

        public Builder setLeftIcon(int res) {
            this.leftIcon = res;
            return this;
        }

        public Builder setOkText(String text) {
            this.okText = text;
            return this;
        }

        public Builder setRightIcon(int res) {
            this.rightIcon = res;
            return this;
        }

        public Builder setCancelText(String text) {
            this.cancelText = text;
            return this;
        }
    }
}
