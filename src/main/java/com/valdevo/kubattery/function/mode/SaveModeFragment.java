/*
 * Hosts the list of power-saving modes and the confirmation dialogs around it. onViewCreated wires
 * the RecyclerView to a SaveModeAdapter and prepares one CustomModeDialog. onResume fills the list
 * from ModeManager, either asking the manager to load when it is idle or copying its current
 * modes. While the fragment is started, it listens on EventBus: a ModeListChangedEvent rebuilds
 * the list, and a ModeChangedEvent counts the change and rebinds the rows. The adapter calls
 * requestDelete, openEditor and addCustomMode, and the dialog's buttons come back through the
 * CustomDialogListener callbacks, which read dialogType and pendingMode to decide what to do.
 */
package com.valdevo.kubattery.function.mode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdevo.battery.core.database.ModeBean;
import com.valdevo.battery.core.database.ModeDbHelper;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.model.ModeChangedEvent;
import com.valdevo.kubattery.model.ModeListChangedEvent;
import com.valdevo.kubattery.ui.BaseFragment;
import com.valdevo.kubattery.util.ShortcutHelper;
import com.valdevo.kubattery.util.ToastHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SaveModeFragment extends BaseFragment implements CustomModeDialog.CustomDialogListener {
    /**
     * These three arrays are indexed by dialogType, so their order must match: position 0 for the
     * delete prompt and 1 for the shortcut prompt.
     */
    private static final int[] titleResIds = {
            R.string.mode_delete_title,
            R.string.short_cut_title
    };
    private static final int[] contentResIds = {
            R.string.mode_delete_content,
            R.string.short_cut_content
    };
    private static final int[] cancelResIds = {
            android.R.string.cancel,
            R.string.no
    };
    /**
     * Assigned in trackModeChange. onConfirm's shortcut branch relies on it, which works because
     * that dialog is only opened from trackModeChange.
     */
    private SharedPrefs prefs;
    /**
     * Number of mode-4 entries in the last loaded list, used to number the next default custom
     * name.
     */
    private int customCount;
    // 0: delete confirmation, 1: shortcut suggestion
    private int dialogType;
    /**
     * Mode awaiting the dialog result: either the one to delete or a new bean from addCustomMode.
     */
    private ModeBean pendingMode;
    private CustomModeDialog customDialog;
    private SaveModeAdapter adapter;

    /**
     * The quit button is passed as hidden, so both prompts show only yes and the cancel label for
     * their type.
     */
    private void showEditGuide(int type) {
        dialogType = type;
        customDialog.setContent(titleResIds[type], contentResIds[type],
                android.R.string.yes, cancelResIds[type], R.string.mode_edit_guide_quit, false);
        customDialog.show(getFragmentManager(), "EditGuide");
    }

    private void loadModes() {
        // A new list, so appending the add entry leaves the manager's own collection unchanged.
        ArrayList<ModeBean> list = new ArrayList<>();
        ModeManager manager = ModeManager.getInstance();
        list.addAll(manager.getModes());
        customCount = 0;
        for (ModeBean mode : list) {
            if (mode.mode == 4) {
                customCount++;
            }
        }
        // trailing "add custom mode" entry
        list.add(new ModeBean(5));
        adapter.setModes(list);
    }

    private void trackModeChange() {
        prefs = SharedPrefs.getInstance();
        // The stored counter grows on every ModeChangedEvent and is never reset here, so it equals
        // 4 only once and the prompt can appear on that change alone.
        int modeChangeTime = prefs.getInt("mode_change_time", 0) + 1;
        // suggest a home screen shortcut on the fourth mode change
        if (modeChangeTime == 4
                && !ShortcutHelper.hasShortcut(getContext())
                && !prefs.getBoolean("create_mode_shortcut", false)) {
            showEditGuide(1);
        }
        prefs.putInt("mode_change_time", modeChangeTime);
    }

    @Override
    public void onConfirm() {
        customDialog.dismiss();
        switch (dialogType) {
            case 0:
                // Removes the mode from the database, then asks ModeManager to reload its modes.
                ModeDbHelper.deleteMode(getActivity(), pendingMode);
                ModeManager.getInstance().loadModes(getContext());
                break;
            case 1:
                Tracker.getInstance().init(getContext(), "create_shortcut");
                // Records the choice so that trackModeChange will not offer the shortcut again.
                prefs.putBoolean("create_mode_shortcut", true);
                ShortcutHelper.addShortcut(getContext());
                break;
            default:
                break;
        }
    }

    public void requestDelete(ModeBean mode) {
        // The active mode and any mode in use by smart scheduling are refused with a toast; only
        // other modes reach the confirmation dialog.
        if (mode.id == ModeManager.getInstance().getModeId()) {
            ToastHelper.showToastAt(getActivity(), getString(R.string.mode_delete_toast), Gravity.BOTTOM);
        } else if (SmartModeManager.getInstance().isModeActive(mode.id)) {
            ToastHelper.showToastAt(getActivity(), getString(R.string.mode_delete_toast_smart), Gravity.BOTTOM);
        } else {
            // Guards against a null dialog, which is normally created in onViewCreated.
            if (customDialog == null) {
                customDialog = new CustomModeDialog();
                customDialog.setListener(this);
            }
            pendingMode = mode;
            showEditGuide(0);
        }
    }

    public void openEditor(String action, ModeBean mode) {
        Intent edit = new Intent(getActivity(), SaveModeDetailActivity.class);
        edit.setAction(action);
        edit.putExtra("bean", mode);
        // Every editor launch from this screen passes from=1, and the action tells the editor
        // whether to view, edit or insert.
        edit.putExtra("from", 1);
        startActivity(edit);
    }

    @Override
    public void onCancel() {
        customDialog.dismiss();
    }

    @Override
    public void onQuit() {
        customDialog.dismiss();
        openEditor(Intent.ACTION_INSERT, pendingMode);
    }

    public void addCustomMode() {
        // With two custom modes loaded, customCount is 2 and the new bean is named Custom3; it is
        // only passed to the editor, not saved here.
        pendingMode = ModeBean.create(4, "Custom" + (customCount + 1));
        openEditor(Intent.ACTION_INSERT, pendingMode);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_save_mode, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ModeListChangedEvent messageEvent) {
        loadModes();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ModeChangedEvent messageEvent) {
        trackModeChange();
        // Rebinding lets each row recompute its selected icon from ModeManager after a mode
        // change.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        ModeManager manager = ModeManager.getInstance();
        // An idle manager is asked to load from the context; otherwise the list is built at once
        // from its current modes.
        if (manager.isIdle()) {
            manager.loadModes(getContext());
        } else {
            loadModes();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while stopped are not
        // received; the reload in onResume covers that gap.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView modeRecyclerView = (RecyclerView) view.findViewById(R.id.rv_save_mode);
        modeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SaveModeAdapter(this);
        modeRecyclerView.setAdapter(adapter);
        customDialog = new CustomModeDialog();
        customDialog.setListener(this);
    }
}
