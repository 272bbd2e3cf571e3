/*
 * Caches the screen width and height in pixels; init only calls refresh.
 */
package com.fentalix.dsp.c;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size the banner HTML is laid out for; refreshed when the orientation changes.
 */
public class WebViewUtils {
    private static int screenWidth;
    private static int screenHeight;

    public static void init(Context context) {
        refresh(context);
    }

    public static void refresh(Context context) {
        // Display metrics follow the current orientation, so width and height swap after a
        // rotation once refresh runs again.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
