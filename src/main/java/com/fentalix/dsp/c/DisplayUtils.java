/*
 * Holds the touch slop in pixels; until init runs, getClickSlop returns 16.
 */
package com.fentalix.dsp.c;

import android.content.Context;
import android.view.ViewConfiguration;

public class DisplayUtils {
    private static int clickSlop = 16;

    public static void init(Context context) {
        clickSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static int getClickSlop() {
        return clickSlop;
    }
}
