/*
 * Shows a reusable message dialog with up to three buttons; setContent supplies its title, body
 * and button labels as string resource ids before the dialog is shown. The ids and the quit-button
 * flag are written to the saved-instance Bundle and read back in onCreateView, so a recreated
 * dialog redraws the same text. Button clicks are forwarded to a CustomDialogListener. The dialog
 * never dismisses itself, so closing it is left to the listener, as SaveModeFragment does in each
 * callback.
 */
package com.valdevo.kubattery.function.mode;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdevo.kubattery.R;

public class CustomModeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Not saved with the other state; while it is null, onClick ignores every button.
     */
    private CustomDialogListener listener;
    private boolean showQuit;
    private int titleRes;
    private int contentRes;
    private int confirmRes;
    private int cancelRes;
    private int quitRes;

    /**
     * STYLE_NO_TITLE drops the platform title bar; the inflated layout has its own title view.
     */
    public CustomModeDialog() {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mode_dialog);
    }

    /**
     * Only stores the ids and draws nothing until onCreateView, so it must be called before show.
     * Passing false for showQuitButton hides the third button, but the quit label is still applied
     * to it.
     */
    public void setContent(@StringRes int title, @StringRes int content,
                           @StringRes int confirm, @StringRes int cancel,
                           @StringRes int quit, boolean showQuitButton) {
        titleRes = title;
        contentRes = content;
        confirmRes = confirm;
        cancelRes = cancel;
        quitRes = quit;
        showQuit = showQuitButton;
    }

    public void setListener(CustomDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Keys must match the ones read in onCreateView; renaming one side alone would leave the
     * restored fields at 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("titleRes", titleRes);
        outState.putInt("contentRes", contentRes);
        outState.putInt("confirmRes", confirmRes);
        outState.putInt("cancelRes", cancelRes);
        outState.putInt("quitRes", quitRes);
        outState.putBoolean("showQuit", showQuit);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so each of the three buttons maps to exactly one callback.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.tv_custom_confirm:
                    listener.onConfirm();
                    break;
                case R.id.tv_custom_cancel:
                    listener.onCancel();
                    break;
                case R.id.tv_custom_quit:
                    listener.onQuit();
                    break;
                default:
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null Bundle means the fragment was recreated, so the values from
        // onSaveInstanceState replace the fields, which a fresh instance would otherwise hold at
        // their defaults.
        if (savedInstanceState != null) {
            titleRes = savedInstanceState.getInt("titleRes");
            contentRes = savedInstanceState.getInt("contentRes");
            confirmRes = savedInstanceState.getInt("confirmRes");
            cancelRes = savedInstanceState.getInt("cancelRes");
            quitRes = savedInstanceState.getInt("quitRes");
            showQuit = savedInstanceState.getBoolean("showQuit");
        }
        View v = inflater.inflate(R.layout.dialog_save_mode_custom, container, false);
        TextView quitButton = (TextView) v.findViewById(R.id.tv_custom_quit);
        TextView cancelButton = (TextView) v.findViewById(R.id.tv_custom_cancel);
        TextView confirmButton = (TextView) v.findViewById(R.id.tv_custom_confirm);
        TextView content = (TextView) v.findViewById(R.id.tv_custom_content);
        TextView title = (TextView) v.findViewById(R.id.tv_custom_title);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        title.setText(titleRes);
        content.setText(contentRes);
        confirmButton.setText(confirmRes);
        cancelButton.setText(cancelRes);
        quitButton.setText(quitRes);
        // INVISIBLE rather than GONE keeps the quit button's space in the layout, so the other
        // buttons do not shift when it is hidden.
        quitButton.setVisibility(showQuit ? View.VISIBLE : View.INVISIBLE);
        return v;
    }

    public interface CustomDialogListener {

        void onConfirm();

        void onCancel();

        void onQuit();
    }
}
