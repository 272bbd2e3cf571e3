/*
 * Home tab fragment. It inflates its layout and passes everything else to a HomeSavePresenter
 * created in onActivityCreated. Each lifecycle callback forwards to the presenter, and onResume
 * also refreshes the battery info and the junk size. WeakFragmentTask lets a posted layout step
 * reach the presenter without keeping the fragment alive.
 */
package com.valdevo.kubattery.function.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.BaseFragment;

import java.lang.ref.WeakReference;

/**
 * The home tab. Its views are bound by HomeSavePresenter once the view is in the activity.
 */
public class BatterySaveFragment extends BaseFragment {

    HomeSavePresenter presenter;

    /**
     * Posted to the decor view; lines the remaining time up with the frame once it is laid out.
     */
    static class WeakFragmentTask implements Runnable {
        /**
         * Weak, so a task still queued on the decor view does not keep a closed fragment in
         * memory.
         */
        private WeakReference<BatterySaveFragment> fragmentRef;

        WeakFragmentTask(BatterySaveFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            BatterySaveFragment fragment = fragmentRef.get();
            // Either can be null: the fragment once it has been collected, the presenter before
            // onActivityCreated.
            if (fragment != null && fragment.presenter != null) {
                fragment.presenter.adjustScrollPadding();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_battery_save, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new presenter replaces the old one each time the view is created again after
        // onDestroyView.
        presenter = new HomeSavePresenter(this);
        presenter.initViews();
    }

    @Override
    public void onRefresh() {
        // Guarded because onRefresh can arrive while presenter is still null. The lifecycle
        // methods below assume onActivityCreated has already run.
        if (presenter != null) {
            presenter.updateBatteryInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        presenter.updateBatteryInfo();
        presenter.updateCleanJunk();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is passed on, and only the result code reaches the presenter.
        presenter.onOptimizeResult(resultCode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The old presenter stays referenced after this until onActivityCreated replaces it.
        presenter.onDestroyView();
    }
}
