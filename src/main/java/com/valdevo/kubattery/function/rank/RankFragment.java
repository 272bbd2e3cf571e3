/*
 * Hosts the battery usage list, handing layout work and loading to a RankView created when the
 * view is built. The options menu toggles the stored flag for showing system apps and reloads, and
 * EventBus package events from non-replacing installs or removals are passed on to RankView. The
 * list is force-reloaded on the first resume and whenever RankView.sDirty is set.
 */
package com.valdevo.kubattery.function.rank;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.model.IntentHolder;
import com.valdevo.kubattery.ui.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能耗电列表
 */
public class RankFragment extends BaseFragment {
    private RankView listController;
    /**
     * Makes the first onResume force a load even when sDirty is not set.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_rank, menu);
        MenuItem menuItem = menu.findItem(R.id.action_rank_settings);
        SharedPrefs sharedPrefs = SharedPrefs.getInstance();
        // The menu title offers the opposite of the current setting.
        boolean showSystem = sharedPrefs.getBoolean("rank_show_system", false);

        if (showSystem) {
            menuItem.setTitle(getString(R.string.menu_hide_system));
        } else {
            menuItem.setTitle(getString(R.string.menu_show_system));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_battery_rank, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the RankView from onViewCreated, so it needs that view to have been created.
        listController.cancelLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered in onDestroyView to match the registration in onViewCreated, so events stop
        // with the view.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntentHolder holder) {
        Intent intent = holder.intent;
        String packageName = intent.getDataString().replace("package:", "");
        boolean replace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        // Events for a package being replaced by an update are skipped; only installs and removals
        // reach RankView.
        if (!TextUtils.isEmpty(packageName) && !replace) {
            listController.onPackageUpdated(packageName);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item flips the system app flag, since the menu has one item.
        SharedPrefs sharedPrefs = SharedPrefs.getInstance();
        boolean show = sharedPrefs.getBoolean("rank_show_system", false);
        sharedPrefs.putBoolean("rank_show_system", !show);

        // The title refresh is posted one second later and checks that the fragment is still
        // attached before rebuilding the menu.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        }, 1000);

        listController.loadApps(true);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces a reload on the first resume or after the details page changed an app; otherwise
        // loadApps gets false.
        boolean load = firstLoad || RankView.sDirty;
        listController.loadApps(load);
        firstLoad = false;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        listController = new RankView();
        listController.initViews(rootView, getActivity());
        EventBus.getDefault().register(this);
    }
}
