/*
 * Shows a frameless dialog that cannot be cancelled. Its title and two button texts come from
 * string resource ids that newInstance stores in the fragment arguments, so they survive
 * recreation. One button records that rating is settled by writing -1 to save_rank_time; the other
 * closes this dialog and opens RateDialog.
 */
package com.valdevo.kubattery.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;

public class LikeDialog extends DialogFragment {
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    public static String titleKey = "title";
    public static String okKey = "ok";
    public static String cancelKey = "cancel";
    private int titleRes;
    private int cancelRes;
    private int okRes;

    public static LikeDialog newInstance(int titleRes, int okRes, int cancelRes) {
        LikeDialog dialog = new LikeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(titleKey, titleRes);
        bundle.putInt(okKey, okRes);
        bundle.putInt(cancelKey, cancelRes);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Runs from onCreateView, after onCreate has read the resource ids it applies to the views.
     */
    private void initViews(View view) {
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText(titleRes);
        final TextView cancel = (TextView) view.findViewById(R.id.save_rate_text);
        cancel.setText(cancelRes);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog is dismissed before RateDialog is shown through the same fragment
                // manager, so the two do not stack.
                dismiss();
                RateDialog dialog = RateDialog.newInstance(getActivity());
                dialog.show(getFragmentManager(), "RankDialog");
            }
        });
        TextView ok = (TextView) view.findViewById(R.id.save_rate_cancel);
        ok.setText(okRes);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 is the same value RateDialog writes to save_rank_time after either of its
                // buttons.
                SharedPrefs.getInstance().putLong("save_rank_time", -1L);
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        titleRes = arguments.getInt(titleKey);
        cancelRes = arguments.getInt(okKey);
        okRes = arguments.getInt(cancelKey);
        setStyle(STYLE_NO_FRAME, 0);
        // With cancel off, back presses and outside touches do not close it, so the user must pick
        // one of the two buttons.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_like, container, false);
        initViews(view);
        return view;
    }
}
