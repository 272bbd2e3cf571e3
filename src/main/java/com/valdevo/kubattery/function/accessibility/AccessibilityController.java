/*
 * Routes accessibility events and service commands to one active AccessibilityHandler chosen by
 * mode, and marks boosting active in BoostController while it lives. The constructor builds and
 * initialises a ForceStopTask, flags boosting active, then applies the mode; only mode 1 installs
 * that task as the handler, so under any other mode events and commands are dropped. handleUnbind
 * is the teardown: it flags boosting inactive, forwards the unbind, then drops both references,
 * after which every dispatch does nothing.
 */
package com.valdevo.kubattery.function.accessibility;

import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.valdevo.kubattery.function.accessibility.nodefinder.ForceStopTask;

public class AccessibilityController {
    private AccessibilityHandler handler = null;
    private ForceStopTask boostController = null;
    private int mode = 0;

    public AccessibilityController(NodeCache nodeCache, Context context, int mode) {
        boostController = new ForceStopTask(nodeCache, context);
        boostController.initFinder();

        this.setSettingEnabled(true);
        setMode(mode);
    }

    private void setSettingEnabled(boolean enabled) {
        BoostController.getInstance().setBoostActive(enabled);
    }

    public void clearHandler() {
        handler = null;
        boostController = null;
    }

    public void setMode(int mode) {
        // A mode other than 1 changes nothing, not even the stored mode, so an earlier handler
        // stays in place.
        switch (mode) {
            case 1:
                this.mode = mode;
                handler = boostController;
                break;

            default:
                break;
        }
    }

    public void dispatchCommand(Intent intent) {
        if (handler != null) {
            handler.onCommand(intent);
        }
    }

    public void dispatchEvent(AccessibilityEvent event) {
        if (handler != null) {
            handler.onEvent(event);
        }
    }

    public void handleUnbind(Intent intent) {
        this.setSettingEnabled(false);

        if (handler != null) {
            handler.onUnbind(intent);
        }

        clearHandler();
    }
}
