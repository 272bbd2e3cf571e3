/*
 * Edits one ModeBean passed in the launching intent under "bean": its name and a settings array,
 * with one slot per device option, shown as rows of a RecyclerView. The intent action picks the
 * behaviour. ACTION_VIEW makes the list read-only and hides the name field and the save menu,
 * ACTION_EDIT saves with an update, and any other action saves with an insert. Setting slots 0 to
 * 3 open a ModeChoiceDialog through showEditDialog, which converts between stored values and list
 * positions. The other slots take 0 or 1 straight from a checkbox. An int "from" of 0 sends back
 * presses and menu actions to the home screen.
 */
package com.valdevo.kubattery.function.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevo.battery.core.database.ModeBean;
import com.valdevo.battery.core.database.ModeDbHelper;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class SaveModeDetailActivity extends BaseActivity {

    /**
     * Stored brightness values. List position i stores i * 10, and the dialog labels position 0 as
     * auto.
     */
    public static final int[] PERCENT_VALUES = {0, 10, 20, 30, 40, 50};
    /**
     * Stored screen timeouts in seconds. The dialog lists them in this order and stores the entry
     * that was picked.
     */
    public static final int[] TIMEOUT_SECONDS = {15, 20, 30, 60};
    /**
     * Labels for the three-state wifi and mobile data slots. The stored value is the index here: 0
     * is off, 1 is no change, 2 is on.
     */
    public static final int[] STATUS_STRINGS = {R.string.mode_status_off,
            R.string.mode_no_change, R.string.mode_status_on};

    private ModeDetailAdapter adapter;
    private RecyclerView detailList;
    private EditText nameEdit;
    private ModeBean mode;

    private ModeChoiceDialog editDialog;
    private Toolbar toolbar;
    private String action;
    private int from;
    /**
     * Set on the first save tap, so a second tap before the screen closes does not write the mode
     * again.
     */
    private boolean saving;

    private void initData() {
        Intent intent = getIntent();
        // Every action branch below uses mode. The default of 1 for from keeps normal back
        // handling unless the launcher passes 0.
        mode = intent.getParcelableExtra("bean");
        from = intent.getIntExtra("from", 1);
        nameEdit = (EditText) findViewById(R.id.edit_mode_name);
        action = intent.getAction();
        // In view-only mode the name field group is hidden and the title shows the mode name
        // instead.
        if (TextUtils.equals(Intent.ACTION_VIEW, action)) {
            findViewById(R.id.rl_name_group).setVisibility(View.GONE);
            findViewById(R.id.space_top).setBackgroundResource(R.color.mode_item_normal_background);
            toolbar.setTitle(mode.name);
        } else {
            nameEdit.setText(mode.name);
            // Places the cursor after the existing name.
            nameEdit.setSelection(nameEdit.getText().length());
            if (TextUtils.equals(Intent.ACTION_EDIT, action)) {
                toolbar.setTitle(getString(R.string.edit_mode));
            } else {
                toolbar.setTitle(getString(R.string.add_mode));
            }
        }
        detailList = (RecyclerView) findViewById(R.id.rv_detail);
        detailList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares this same ModeBean, so edits from dialogs and checkboxes land in
        // mode.settings, which the save action writes.
        adapter = new ModeDetailAdapter(this, mode, TextUtils.equals(action, Intent.ACTION_VIEW));
        detailList.setAdapter(adapter);
        // Keeps the keyboard hidden when the screen opens, even though the name field can take
        // focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
    }

    /**
     * Starts the launcher home intent and then closes this screen.
     */
    private void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finish();
    }

    /**
     * index is a settings slot from 0 to 3, the only rows the adapter makes clickable. current is
     * the list position to preselect, and it stays 0 when the stored value matches no entry.
     */
    public void showEditDialog(final int index) {
        int current = 0;
        ArrayList<String> valueTexts = new ArrayList<>();

        switch (index) {
            case 0:
                for (int i = 0; i < PERCENT_VALUES.length; ++i) {
                    if (i == 0) {
                        valueTexts.add(getString(R.string.mode_detail_auto));
                    } else {
                        valueTexts.add(String.format(Locale.getDefault(), "%d%%", i * 10));
                    }
                    // Example: a stored brightness of 30 matches at i = 3, so the 30% entry is
                    // preselected.
                    if (mode.settings[index] == i * 10) {
                        current = i;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < TIMEOUT_SECONDS.length; ++i) {
                    // Example: a stored timeout of 30 matches TIMEOUT_SECONDS[2], so the 30s entry
                    // is preselected.
                    if (mode.settings[index] == TIMEOUT_SECONDS[i]) {
                        current = i;
                    }
                    valueTexts.add(String.format(Locale.getDefault(), "%ds", TIMEOUT_SECONDS[i]));
                }
                break;
            case 2:
            case 3:
                for (int i : STATUS_STRINGS) {
                    valueTexts.add(getString(i));
                }
                // The stored value is also the list position, because the labels follow
                // STATUS_STRINGS order.
                current = mode.settings[index];
                break;
        }

        editDialog = new ModeChoiceDialog(
                getString(ModeDetailAdapter.TITLE_RES[index]),
                valueTexts,
                current,
                new ModeChoiceDialog.ChoiceListener() {
                    @Override
                    public void onConfirm(int which) {
                        // Turns the picked position back into a stored value, the reverse of the
                        // lookups above. For example, position 3 stores 30 for brightness and 60
                        // for timeout.
                        switch (index) {
                            case 0:
                                mode.settings[index] = PERCENT_VALUES[which];
                                break;
                            case 1:
                                mode.settings[index] = TIMEOUT_SECONDS[which];
                                break;
                            case 2:
                            case 3:
                                mode.settings[index] = which;
                                break;
                        }
                        // Rebinds every row so the changed value shows.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
        editDialog.show(getSupportFragmentManager(), "EditMode");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_mode_detail);
        setupStatusBar();
        // The toolbar is looked up before initData because initData sets its title. It becomes the
        // action bar only after that.
        toolbar = (Toolbar) findViewById(R.id.toolbar_mode);
        initData();
        setSupportActionBar(toolbar);
        setupActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save menu is offered only when the screen can edit.
        if (!TextUtils.equals(action, Intent.ACTION_VIEW)) {
            getMenuInflater().inflate(R.menu.menu_add_mode, menu);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        // Back goes home when from is 0.
        if (from == 0 && keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With from 0, any menu item first opens the home screen and finishes; the item is still
        // handled below.
        if (from == 0) {
            goHome();
        }
        int id = item.getItemId();
        // Saving copies the typed name into the bean and updates for ACTION_EDIT, otherwise
        // inserts. It then records a mode_add tracker event and closes.
        if (id == R.id.action_save) {
            if (!saving) {
                saving = true;
                mode.name = nameEdit.getText().toString();
                if (TextUtils.equals(Intent.ACTION_EDIT, action)) {
                    ModeDbHelper.updateMode(this, mode);
                } else {
                    ModeDbHelper.insertMode(this, mode);
                }
                ModeManager.getInstance().setIdle(true);
                Tracker.getInstance().init(this, "mode_add");
                finish();
            }
        } else {
            finish();
        }
        return true;
    }

    private static class ModeDetailAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Held weakly, so the adapter does not keep the activity alive; a click after it is gone
         * does nothing.
         */
        private WeakReference<SaveModeDetailActivity> activityRef;
        private ModeBean mode;
        private boolean readOnly;

        /**
         * ICON_RES and TITLE_RES are indexed by settings slot, the same index as mode.settings,
         * not by list position.
         */
        private static final int[] ICON_RES = {
                R.drawable.ic_mode_brightness,
                R.drawable.ic_mode_timeout,
                R.drawable.ic_mode_wifi,
                R.drawable.ic_mode_mobile,
                R.drawable.ic_mode_bluetooth,
                R.drawable.ic_mode_sync,
                R.drawable.ic_mode_vibrate,
                R.drawable.ic_mode_sound,
                R.drawable.ic_mode_haptic
        };

        public static final int[] TITLE_RES = {
                R.string.mode_brightness,
                R.string.mode_timeout,
                R.string.mode_wifi,
                R.string.mode_mobile_data,
                R.string.mode_bluetooth,
                R.string.mode_sync,
                R.string.mode_vibrate,
                R.string.mode_sound,
                R.string.mode_haptic
        };

        ModeDetailAdapter(SaveModeDetailActivity activity, ModeBean bean, boolean readOnly) {
            activityRef = new WeakReference<>(activity);
            this.mode = bean;
            this.readOnly = readOnly;
        }

        /**
         * Turns a list position into a settings slot. On Lollipop and later, slot 3 (mobile data)
         * is skipped: position 3 maps to slot 4 and position 7 maps to slot 8. Earlier versions
         * map one to one.
         */
        private int mapPosition(int pos) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && pos >= 3) {
                return pos + 1;
            }
            return pos;
        }

        @Override
        public int getItemCount() {
            // One row fewer on Lollipop and later, to match the slot that mapPosition skips.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 8 : 9;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // pos is final so the click and checkbox listeners capture the slot rather than the
            // list position.
            final int pos = mapPosition(position);
            ModeDetailViewHolder dvh = (ModeDetailViewHolder) holder;
            dvh.iconView.setImageResource(ICON_RES[pos]);
            dvh.titleView.setText(TITLE_RES[pos]);
            String text;
            boolean isDesc;
            Context context = dvh.itemView.getContext();
            final int setting = mode.settings[pos];

            switch (pos) {
                case 0: // brightness
                    // 0 shows as auto for both brightness and timeout. Other values print with a
                    // percent sign or an "s" for seconds.
                    if (setting == 0) {
                        text = context.getString(R.string.mode_detail_auto);
                    } else {
                        text = String.format(Locale.getDefault(), "%d%%",
                                setting);
                    }
                    isDesc = true;
                    break;
                case 1: // timeout
                    if (setting == 0) {
                        text = context.getString(R.string.mode_detail_auto);
                    } else {
                        text = String.format(Locale.getDefault(), "%ds",
                                setting);
                    }
                    isDesc = true;
                    break;
                case 2: // wifi
                case 3: // mobile network
                    // setting is used directly as an index into STATUS_STRINGS, so only 0, 1 and 2
                    // are expected here.
                    text = context.getString(
                            STATUS_STRINGS[setting]);
                    isDesc = true;
                    break;
                default:
                    // Slots 4 to 8 are on or off. The text treats any nonzero value as on, while
                    // only a value of 1 checks the box below.
                    if (setting == 0) {
                        text = context.getString(R.string.mode_status_off);
                    } else {
                        text = context.getString(R.string.mode_status_on);
                    }
                    isDesc = false;
                    break;
            }
            dvh.contentView.setText(text);
            // In read-only mode neither visibility nor listeners are touched, so rows keep the
            // inflated layout's setup plus the text set above.
            if (!readOnly) {
                if (isDesc) {
                    dvh.contentView.setVisibility(View.VISIBLE);
                    dvh.arrowView.setVisibility(View.VISIBLE);
                    dvh.switchBox.setVisibility(View.GONE);
                    dvh.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (activityRef.get() != null) {
                                activityRef.get().showEditDialog(pos);
                            }
                        }
                    });
                } else {
                    dvh.contentView.setVisibility(View.GONE);
                    dvh.arrowView.setVisibility(View.GONE);
                    dvh.switchBox.setVisibility(View.VISIBLE);
                    // Clears the row click in case this recycled view last showed a dialog row.
                    dvh.rootView.setOnClickListener(null);
                    // The old listener is removed before setChecked, so a recycled view's listener
                    // cannot write this value into another slot.
                    dvh.switchBox.setOnCheckedChangeListener(null);
                    dvh.switchBox.setChecked(setting == 1);
                    dvh.switchBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                            mode.settings[pos] = isChecked ? 1 : 0;
                        }
                    });
                }
            }
            // A divider appears only beneath the timeout row.
            if (pos == 1) {
                dvh.dividerView.setVisibility(View.VISIBLE);
            } else {
                dvh.dividerView.setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_save_mode_detail, parent, false);
            return new ModeDetailViewHolder(view);
        }
    }

    /**
     * Holds the row's child views, found once when the view is created.
     */
    private static class ModeDetailViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView iconView;
        ImageView arrowView;
        CheckBox switchBox;
        TextView titleView;
        TextView contentView;
        View dividerView;

        ModeDetailViewHolder(View view) {
            super(view);
            rootView = view;
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
            switchBox = (CheckBox) itemView.findViewById(R.id.cb_switch);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
