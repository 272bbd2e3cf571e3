package com.cyvarix.publisher.f;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp/sp conversions with the screen's density, read once from the system resources.
 */
public class DisplayUtil {

    private static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    public static int dpToPx(float dp) {
        return Math.round(dp * metrics.density);
    }

    public static float pxToSp(float px) {
        return px / metrics.scaledDensity;
    }
}
