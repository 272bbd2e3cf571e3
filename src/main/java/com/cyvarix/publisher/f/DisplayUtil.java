/*
 * Static helpers that need no Context, since the system resources supply both densities.
 */
package com.cyvarix.publisher.f;

import android.content.res.Resources;

/**
 * dp/sp conversions with the screen's density, read once from the system resources.
 */
public class DisplayUtil {

    private static final float density = Resources.getSystem().getDisplayMetrics().density;
    private static final float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, giving 28.
        return Math.round(dp * density);
    }

    public static float pxToSp(float px) {
        // No rounding here: 42px at scaledDensity 3.0 gives 14sp.
        return px / scaledDensity;
    }
}
