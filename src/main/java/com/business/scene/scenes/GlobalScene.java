/*
 * Turns each battery-changed intent into a percentage and a charging flag, and hands both to
 * LockManager together with a boot-relative timestamp.
 */
package com.business.scene.scenes;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.business.scene.scenes.lock.LockManager;

/**
 * Follows the battery for the other scenes: its level and whether it is charging.
 */
public class GlobalScene extends SceneTask {
    public GlobalScene(Context context) {
        super(context);
    }

    @Override
    protected String[] getActions() {
        return new String[]{Intent.ACTION_BATTERY_CHANGED};
    }

    @Override
    protected void onEvent(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // Example: level 45 on a scale of 50 gives 45*100/50 = 90. A scale of 0 or below passes
        // the level through unchanged, and any nonzero plugged value counts as charging.
        LockManager.updateBattery(scale > 0 ? level * 100 / scale : level, plugged != 0, SystemClock.elapsedRealtime());
    }
}
