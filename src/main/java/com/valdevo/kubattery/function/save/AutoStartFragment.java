package com.valdevo.kubattery.function.save;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevo.battery.core.database.AppEntry;
import com.valdevo.battery.core.process.AsyncLoader;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.mode.BatteryModeActivity;
import com.valdevo.kubattery.function.mode.ModeManager;
import com.valdevo.kubattery.function.save.autostartlist.AutoStartOptActivity;
import com.valdevo.kubattery.function.save.dashboard.DashBoardLayout;
import com.valdevo.kubattery.ui.BaseFragment;

import java.util.List;

public class AutoStartFragment extends BaseFragment {
    private DashBoardLayout dashBoard;
    private AsyncLoader<Void, Void, List<AppEntry>> loadTask;
    /**
     * These three arrays are indexed by mode type. Index 0 is the no-mode entry; types 1 to 3 are
     * real modes.
     */
    private static final int[] modeTitles = new int[]{
            0, R.string.mode_general_title, R.string.mode_prolong_title,
            R.string.mode_sleep_title,
    };
    private static final int[] modeIcons = new int[]{
            R.drawable.ic_power_save_modes,
            R.drawable.ic_general_switch_on,
            R.drawable.ic_prolong_switch_on,
            R.drawable.ic_sleep_switch_on,
    };
    private static final int[] modeDescs = new int[]{
            R.string.no_mode_desc, R.string.mode_general_content,
            R.string.mode_prolong_content, R.string.mode_sleep_content
    };
    private TextView modeNameView;
    private TextView modeDescView;
    private ImageView modeIconView;

    /**
     * Throws if called before onViewCreated or after the view is destroyed.
     */
    private View findView(@IdRes int viewid) {
        if (getView() == null) {
            throw new NullPointerException(getClass().getSimpleName() + "--> fragment view is null");
        }
        return getView().findViewById(viewid);
    }

    private void refreshModeInfo()
    {
        int modeType = ModeManager.getInstance().getModeType();
        // Types 0 and 4 show the no-mode entry. Any other type indexes the arrays directly, so it
        // must be 1 to 3.
        if ((4 != modeType) && (0 != modeType)) {
            modeIconView.setImageResource(this.modeIcons[modeType]);
            // Builds "<current> <mode title> <tab_mode>" from three strings joined by single
            // spaces.
            String text = getString(R.string.current) + " " + getString(this.modeTitles[modeType]) + " " + getString(R.string.tab_mode);
            modeNameView.setText(text);
            modeDescView.setText(this.modeDescs[modeType]);
            modeDescView.setVisibility(View.VISIBLE);
        } else {
            modeIconView.setImageResource(this.modeIcons[0]);
            // With no mode, the no-mode description goes into the name view and the description
            // view is hidden.
            modeNameView.setText(getResources().getString(this.modeDescs[0]));
            modeDescView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh()
    {
        super.onRefresh();
        refreshModeInfo();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auto_start, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each resume starts a new scan, so a scan still pending at pause is cancelled.
        dashBoard.reset();
        if (loadTask != null && (!loadTask.isCancelled()))
        {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshModeInfo();
        dashBoard.controller.startScan();
        loadTask = new SavedAppLoader(dashBoard);
        loadTask.execute(new Void[0]);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        modeNameView = (TextView) findView(R.id.tv_current_mode_name);
        modeDescView = (TextView) findView(R.id.tv_current_mode_desc);
        modeIconView = (ImageView) findView(R.id.iv_icon_mode);
        dashBoard = (DashBoardLayout) findView(R.id.auto_start_dash_layout);
        ((LinearLayout) findView(R.id.select_mode)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.getInstance().init(getContext(), "battery_mode");
                startActivity(new Intent(getContext(), BatteryModeActivity.class));
            }
        });
        dashBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.getInstance().init(getContext(), "save_start");
                startActivity(new Intent(getActivity(), AutoStartOptActivity.class));
            }
        });
    }

    /**
     * Static and holding only the dashboard, so it keeps no reference to the fragment.
     */
    public static class SavedAppLoader extends AsyncLoader<Void, Void, List<AppEntry>> {
        private Context context;
        private int modeIndex;
        private DashBoardLayout dashBoard;

        private SavedAppLoader(DashBoardLayout dashBoard) {
            this.dashBoard = dashBoard;
            this.context = dashBoard.getContext();
        }

        @Override
        protected List<AppEntry> doInBackground(Void... params) {
            PowerSaveManager.SaveResult saveResult = PowerSaveManager.getInstance().scan(context);
            // Holds the number of packages with listed receivers, not a mode; onPostExecute divides
            // by it.
            modeIndex = saveResult.appCount;
            return saveResult.entries;
        }

        @Override
        protected void onPostExecute(List<AppEntry> appEntries)
        {
            if (appEntries != null)
            {
                // Float division: 12 entries over 40 receiving packages gives 0.3. A count of 0
                // yields Infinity or NaN rather than an exception.
                dashBoard.controller.setResult((float) appEntries.size() / modeIndex, appEntries.size());
            }
        }
    }
}
