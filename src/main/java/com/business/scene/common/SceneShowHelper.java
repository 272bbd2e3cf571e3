/*
 * Stores the current wall-clock time in milliseconds under a key built from the activity's simple
 * class name, so each page class keeps only its latest time.
 */
package com.business.scene.common;

import android.app.Activity;

import com.business.scene.utils.SpHelper;

/**
 * Records when a scene page last showed an ad.
 */
public class SceneShowHelper {
    public static void onShow(Activity activity) {
        SpHelper.put(activity.getApplicationContext(), "sp_key_scene_show_time_" + activity.getClass().getSimpleName(),
                System.currentTimeMillis());
    }
}
