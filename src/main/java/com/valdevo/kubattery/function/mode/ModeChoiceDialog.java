/*
 * Presents a single-choice list in a dialog and reports either the confirmed index or a cancel to
 * a ChoiceListener. The argument constructor stores the title, the list and the starting index.
 * onCreateView inflates the layout and finds the views, onStart builds the RecyclerView adapter
 * and title, and onResume attaches the OK and Cancel handlers. The working choice lives in
 * selectedIndex and is reset from initialIndex on every onStart, so a choice that was not
 * confirmed is dropped when the dialog restarts. Rows are drawn by the inner ChoiceAdapter, which
 * calls back into bindItem to read items and selectedIndex.
 */
package com.valdevo.kubattery.function.mode;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevo.kubattery.R;

import java.util.List;

@SuppressLint("ValidFragment")
public class ModeChoiceDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private ChoiceAdapter adapter;
    private TextView okButton;
    private TextView cancelButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    /**
     * Index of the row currently shown as checked; it changes on each row tap, before any
     * confirmation.
     */
    private int selectedIndex;
    /**
     * Last confirmed index. onStart copies it into selectedIndex, and OK updates it, so a reshown
     * instance opens on the confirmed row.
     */
    private int initialIndex;
    private String title;
    private List<String> items;
    private ChoiceListener listener;

    /**
     * Used by the framework on recreation; it leaves items null, which makes onStart dismiss the
     * dialog.
     */
    public ModeChoiceDialog() {
    }

    @SuppressLint("ValidFragment")
    public ModeChoiceDialog(String title, List<String> items, int selectedIndex, ChoiceListener listener) {
        this.title = title;
        this.items = items;
        this.listener = listener;
        initialIndex = selectedIndex;

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mode_dialog);
        // Blocks cancelling by an outside touch; the Back key is still handled by the Dialog built
        // in onCreateDialog.
        setCancelable(false);
    }

    private void initViews() {
        okButton = (TextView) rootView.findViewById(R.id.dialog_ok);
        cancelButton = (TextView) rootView.findViewById(R.id.dialog_cancel);
        titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.dialog_content_recycleview);
    }

    /**
     * Tapping a row sets selectedIndex and rebinds every row through notifyDataSetChanged, so the
     * icon set inside onClick is redrawn at once by this method. For example, with row 0 checked,
     * tapping row 2 rebinds row 0 with the off icon and row 2 with the on icon, leaving one
     * checked row.
     */
    private void bindItem(final ChoiceAdapter.ChoiceHolder holder, final int i) {
        holder.labelView.setText(items.get(i));
        if (selectedIndex == i) {
            holder.checkIcon.setImageResource(R.drawable.ic_screen_switch_on);
        } else {
            holder.checkIcon.setImageResource(R.drawable.ic_screen_switch_off);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == i) {
                    holder.checkIcon.setImageResource(R.drawable.ic_screen_switch_off);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.ic_screen_switch_on);
                }
                selectedIndex = i;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ChoiceAdapter();
        recyclerView.setAdapter(adapter);
        selectedIndex = initialIndex;
    }

    private void showTitle() {
        titleView.setText(title);
    }

    private void bindClickListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons call the listener before dismissing, so the listener sees the result while
        // the dialog is still attached; the listener must be non-null here.
        switch (v.getId()) {
            case R.id.dialog_ok: {
                listener.onConfirm(selectedIndex);
                initialIndex = selectedIndex;
                this.dismiss();
            }
            break;
            case R.id.dialog_cancel:
                listener.onCancel();
                this.dismiss();
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back dismisses without calling listener.onCancel, unlike the Cancel button.
        Dialog d = new Dialog(getActivity(), R.style.mode_dialog) {
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };
        return d;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_fragment, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView has found the buttons; attaching again on each resume just
        // replaces the same listener.
        bindClickListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A recreated instance comes back through the empty constructor without items, so it
        // closes instead of drawing an empty list.
        if (items == null) {
            dismiss();
            return;
        }
        setupList();
        showTitle();
        // Up to four items keep the dialog's default size; from five on, the window gets the fixed
        // width and height dimensions, which bounds a long list to that size.
        if (items.size() > 4 && getDialog() != null) {
            getDialog().getWindow().setLayout(
                    (int) getResources().getDimension(R.dimen.dialog_width),
                    (int) getResources().getDimension(R.dimen.dialog_height)
            );
        }
    }

    interface ChoiceListener {
        void onCancel();

        void onConfirm(int choice);
    }

    /**
     * Untyped adapter: onCreateViewHolder and onBindViewHolder delegate to createHolder and
     * bindHolder, and each bound holder is cast to ChoiceHolder.
     */
    class ChoiceAdapter extends RecyclerView.Adapter {

        public ChoiceHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_dialog_fragment, parent, false);
            return new ChoiceHolder(v);
        }

        public void bindHolder(ChoiceHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // Equals items.size(), which is zero for an empty list.
            return items.size() > 0 ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
            bindHolder(((ChoiceHolder) holder), i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup
                                                                  viewGroup, int itemType) {
            return createHolder(viewGroup, itemType);
        }

        /**
         * Holds the check icon, the label and the row container that receives taps.
         */
        class ChoiceHolder extends RecyclerView.ViewHolder {

            ImageView checkIcon;
            TextView labelView;
            LinearLayout container;

            ChoiceHolder(View itemView) {
                super(itemView);
                checkIcon = (ImageView) itemView.findViewById(R.id.iv_item_dialog_check);
                labelView = (TextView) itemView.findViewById(R.id.tv_item_dialog_text);
                container = (LinearLayout) itemView.findViewById(R.id.ll_item_container);
            }
        }
    }
}
