/*
 * Supplies fragments with empty touch and refresh hooks and an onKey that returns true, for
 * subclasses to override, and unregisters each destroyed fragment from KuApplication's core
 * registry when that registry is not null.
 */
package com.valdevo.kubattery.ui;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.valdevo.kubattery.KuApplication;
import com.registry.core.FragmentRegistry;

public class BaseFragment extends Fragment {

    public void onTouch(MotionEvent event) {
    }

    public boolean onKey(int keyCode, KeyEvent event) {
        return true;
    }

    public void onRefresh() {
    }

    public void onDestroy() {
        super.onDestroy();
        FragmentRegistry registry = KuApplication.getCore();
        if (registry != null) {
            registry.unregister(this);
        }
    }
}
