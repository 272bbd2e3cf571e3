/*
 * Reads the system display density once, when the class loads, and converts dp sizes to whole
 * pixels with it.
 */
package com.valdevo.chargelocker.util;

import android.content.res.Resources;

/**
 * Screen density of the device, for sizes given in dp.
 */
public class Density {
    /**
     * Pixels per dp, for example 2.625 on a 420 dpi screen.
     */
    public static float scale = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Rounds to the nearest pixel, e.g. 5 dp at scale 2.625 gives 13 px.
     */
    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel.
        return (int) (dp * scale + 0.5f);
    }
}
