/*
 * Shows one battery-saving mode's settings as a list of rows and lets the user view, edit or add
 * that mode, depending on the launching intent's action. The intent carries the mode under "bean".
 * Its settings array is shared by reference between the activity and ModeDetailAdapter, so dialog
 * picks and checkbox toggles write straight into it. Rows that hold a choice call back into
 * showEditDialog, while on/off rows use an inline checkbox. Nothing is stored until the save menu
 * item runs, which inserts or updates the mode through ModeRepository and flags ModeManager as
 * changed.
 */
package com.valdevo.kubattery.mode;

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

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.database.ModeBean;
import com.valdevo.kubattery.database.ModeRepository;
import com.valdevo.kubattery.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SaveModeDetailActivity extends BaseActivity {
    private Toolbar toolbar;
    private EditText nameEdit;
    private RecyclerView recyclerView;
    private ModeBean mode;
    private String action;
    /**
     * Set on the first save tap so that repeated taps before finish() takes effect cannot write
     * the mode twice.
     */
    private boolean saved;
    /**
     * Value of the "from" extra, 1 when absent; 0 makes the back key send the user to the launcher
     * home screen, and menu items start the home screen before they are handled.
     */
    private int from;
    private OptionDialog dialog;
    private ModeDetailAdapter adapter;
    /**
     * Brightness choices for settings[0], where 0 is shown as the auto label; entry i equals i*10,
     * which showEditDialog relies on when it builds the labels and the checked row.
     */
    public static final int[] percentValues = new int[]{0, 10, 20, 30, 40, 50};
    /**
     * Screen timeout choices in seconds, stored as they are in settings[1].
     */
    public static final int[] timeoutValues = new int[]{15, 20, 30, 60};
    /**
     * Labels for the tri-state rows; the stored setting is the index itself, so 0 is off, 1 is no
     * change and 2 is on.
     */
    public static final int[] statusLabels = new int[]{R.string.mode_status_off, R.string.mode_no_change, R.string.mode_status_on};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_mode_detail);
        setupStatusBar();
        // The toolbar must be found before setupViews, which sets its title.
        toolbar = (Toolbar) findViewById(R.id.toolbar_mode);
        setupViews();
        setSupportActionBar(toolbar);
        setupActionBar();
    }

    private void setupViews() {
        Intent i = getIntent();
        // The mode is used without a null check, so callers must pass a ModeBean under "bean";
        // mode.name is read just below.
        mode = i.getParcelableExtra("bean");
        from = i.getIntExtra("from", 1);
        nameEdit = (EditText) findViewById(R.id.edit_mode_name);
        action = i.getAction();
        // ACTION_VIEW is read-only: the name field is hidden and the title shows the mode name.
        // ACTION_EDIT updates an existing mode, and any other action is treated as adding a new
        // one.
        if (TextUtils.equals(Intent.ACTION_VIEW, action)) {
            findViewById(R.id.rl_name_group).setVisibility(View.GONE);
            findViewById(R.id.space_top).setBackgroundResource(R.color.mode_item_normal_background);
            toolbar.setTitle(mode.name);
        } else {
            nameEdit.setText(mode.name);
            // Puts the cursor after the prefilled name.
            nameEdit.setSelection(nameEdit.getText().length());
            if (TextUtils.equals(Intent.ACTION_EDIT, action)) {
                toolbar.setTitle(getString(R.string.edit_mode));
            } else {
                toolbar.setTitle(getString(R.string.add_mode));
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.rv_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ModeDetailAdapter(this, mode, TextUtils.equals(action, Intent.ACTION_VIEW));
        recyclerView.setAdapter(adapter);
        // Keeps the keyboard from opening for the name field when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Read-only screens get no save item; returning true still lets the empty menu be
        // displayed.
        if (TextUtils.equals(action, Intent.ACTION_VIEW)) {
            return true;
        }
        getMenuInflater().inflate(R.menu.menu_add_mode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (from == 0) {
            returnToHome();
        }
        int id = item.getItemId();

        if (id == R.id.action_save) {
            if (!saved) {
                saved = true;
                // The name is taken as typed, an empty string included, and replaces the bean's
                // name before the repository call.
                mode.name = nameEdit.getText().toString();
                if (TextUtils.equals(Intent.ACTION_EDIT, action)) {
                    ModeRepository.update(this, mode);
                } else {
                    ModeRepository.insert(this, mode);
                }

                ModeManager.getInstance().setChanged(true);
                finish();
            }
        } else {
            // Any other item, such as the up button, closes the screen with no repository write.
            finish();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted, and only when from is 0; every other key keeps its
        // default handling.
        if (from == 0 && keyCode == KeyEvent.KEYCODE_BACK) {
            returnToHome();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void returnToHome() {
        // ACTION_MAIN with CATEGORY_HOME opens the launcher; the activity then finishes itself.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the option labels and the pre-checked row for one settings index (0 brightness, 1
     * timeout, 2 and 3 tri-state), then shows an OptionDialog whose pick is written back into
     * mode.settings. position is the adapter's adapted index, so it addresses settings and
     * titleIds directly.
     */
    public void showEditDialog(final int position) {
        List<String> contentList = new ArrayList<>();
        int checkItem = 0;
        switch (position) {
            case 0:
                for (int i = 0; i < percentValues.length; i++) {
                    // Row 0 is the auto label and row i shows i*10 percent, so a stored 30
                    // pre-checks row 3.
                    if (i == 0) {
                        contentList.add(getString(R.string.mode_detail_auto));
                    } else {
                        contentList.add(String.format(Locale.getDefault(), "%d%%", i * 10));
                    }

                    if (mode.settings[position] == i * 10) {
                        checkItem = i;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < timeoutValues.length; i++) {
                    // A stored timeout that is not in timeoutValues leaves row 0 checked; a stored
                    // 30 checks row 2.
                    if (mode.settings[position] == timeoutValues[i]) {
                        checkItem = i;
                    }
                    contentList.add(String.format(Locale.getDefault(), "%ds", timeoutValues[i]));
                }
                break;
            case 2:
            case 3:
                for (int statusLabel : statusLabels) {
                    contentList.add(getString(statusLabel));
                }
                // The stored tri-state value doubles as the row index.
                checkItem = mode.settings[position];
                break;
        }
        dialog = new OptionDialog(getString(ModeDetailAdapter.titleIds[position]),
                contentList, checkItem,
                new OptionDialog.OptionDialogListener() {
                    @Override
                    public void onSelect(int position1) {
                        // position is the captured settings index and position1 the chosen row;
                        // picking row 3 in the timeout dialog stores 60.
                        switch (position) {
                            case 0:
                                mode.settings[position] = percentValues[position1];
                                break;
                            case 1:
                                mode.settings[position] = timeoutValues[position1];
                                break;
                            case 2:
                            case 3:
                                mode.settings[position] = position1;
                                break;
                        }
                        // Rebinds all rows so the changed row's content text shows the new value.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        dialog.show(getSupportFragmentManager(), "EditMode");
    }


    /**
     * Binds one row per mode setting. titleIds and iconIds are indexed by setting index, not by
     * adapter row, and adaptPosition converts between the two. In read-only mode rows only display
     * their values.
     */
    private static class ModeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int[] titleIds = new int[]{R.string.mode_brightness, R.string.mode_timeout,
                R.string.mode_wifi, R.string.mode_mobile_data, R.string.mode_bluetooth,
                R.string.mode_sync, R.string.mode_vibrate, R.string.mode_sound, R.string.mode_haptic};
        private static final int[] iconIds = new int[]{R.drawable.ic_mode_brightness, R.drawable.ic_mode_timeout,
                R.drawable.ic_mode_wifi, R.drawable.ic_mode_mobile, R.drawable.ic_mode_bluetooth,
                R.drawable.ic_mode_sync, R.drawable.ic_mode_vibrate, R.drawable.ic_mode_sound,
                R.drawable.ic_mode_haptic};
        private ModeBean mode;
        /**
         * Weak reference so the adapter held by the RecyclerView does not keep the activity alive;
         * clicks are ignored once the activity is gone.
         */
        private WeakReference<SaveModeDetailActivity> activityRef;
        private boolean readOnly;

        ModeDetailAdapter(SaveModeDetailActivity activity, ModeBean mode, boolean readOnly) {
            this.activityRef = new WeakReference<>(activity);
            this.mode = mode;
            this.readOnly = readOnly;
        }

        /**
         * Chuẩn bị vị trí thích ứng; xác định mục nào sẽ được hiển thị hay không
         *
         * @param position vị trí
         * @return trả về thích ứng vị trí
         */
        private int adaptPosition(int position) {
            // On API 21 and up setting 3 (mobile data) is skipped, so row 3 binds setting 4 and
            // row 7 binds setting 8.
            if (Build.VERSION.SDK_INT >= 21 && position >= 3) {
                return position + 1;
            }
            return position;
        }

        @Override
        public int getItemCount() {
            // One row fewer on API 21 and up, matching the index that adaptPosition skips.
            if (Build.VERSION.SDK_INT >= 21) {
                return 8;
            }
            return 9;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            final int pos = adaptPosition(i);
            ModeItemHolder modeHolder = (ModeItemHolder) holder;
            modeHolder.icon.setImageResource(iconIds[pos]);
            modeHolder.titleText.setText(titleIds[pos]);

            Context context = modeHolder.view.getContext();
            boolean showArrow = true;
            // Settings 2 and 3 hold a statusLabels index; 0 and 1 hold brightness percent and
            // timeout seconds, with 0 shown as auto; higher settings hold 0 or 1 and are shown by
            // a checkbox.
            int value = mode.settings[pos];
            String displayText;
            switch (pos) {
                case 2:
                case 3:
                    displayText = context.getString(SaveModeDetailActivity.statusLabels[value]);
                    break;
                case 0:
                    if (value == 0) {
                        displayText = context.getString(R.string.mode_detail_auto);
                    } else {
                        displayText = String.format(Locale.getDefault(), "%d%%", value);
                    }
                    break;
                case 1:
                    if (value == 0) {
                        displayText = context.getString(R.string.mode_detail_auto);
                    } else {
                        displayText = String.format(Locale.getDefault(), "%ds", value);
                    }
                    break;
                default:
                    if (value == 0) {
                        displayText = context.getString(R.string.mode_status_off);
                    } else {
                        displayText = context.getString(R.string.mode_status_on);
                    }
                    showArrow = false;
                    break;
            }
            modeHolder.contentText.setText(displayText);

            // In read-only mode no click or checkbox listener is set, and the views keep their
            // current visibility.
            if (!readOnly) {
                if (showArrow) {
                    modeHolder.contentText.setVisibility(View.VISIBLE);
                    modeHolder.arrow.setVisibility(View.VISIBLE);
                    modeHolder.switchBox.setVisibility(View.GONE);
                    modeHolder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (activityRef.get() != null) {
                                // pos is the adapted index, so the dialog edits the setting that
                                // this row shows.
                                activityRef.get().showEditDialog(pos);
                            }
                        }
                    });
                } else {
                    modeHolder.contentText.setVisibility(View.GONE);
                    modeHolder.arrow.setVisibility(View.GONE);
                    modeHolder.switchBox.setVisibility(View.VISIBLE);
                    // A recycled row may still carry the click listener from an arrow binding, so
                    // it is cleared.
                    modeHolder.view.setOnClickListener(null);
                    // Cleared before setChecked so that the listener from an earlier binding,
                    // which captured another pos, does not fire and write this value into a
                    // different setting.
                    modeHolder.switchBox.setOnCheckedChangeListener(null);
                    modeHolder.switchBox.setChecked(value == 1);
                    modeHolder.switchBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Toggles write straight into the shared settings array without a
                            // rebind; the value is stored only when the mode is saved.
                            mode.settings[pos] = isChecked ? 1 : 0;
                        }
                    });
                }
            }

            // Only the row at adapter index 1 shows its divider; this is set on every bind because
            // holders are recycled.
            modeHolder.divider.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new ModeItemHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_save_mode_detail, parent, false));
        }
    }

    private static class ModeItemHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView icon;
        ImageView arrow;
        CheckBox switchBox;
        TextView titleText;
        TextView contentText;
        View divider;

        ModeItemHolder(View itemView) {
            super(itemView);
            view = itemView;
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            switchBox = (CheckBox) itemView.findViewById(R.id.cb_switch);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            divider = itemView.findViewById(R.id.divider);
        }
    }

}
