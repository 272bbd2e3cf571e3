/*
 * Lookup constants for finding the force-stop button and its confirm button on the system
 * app-details page. They cover resource names, full view ids and dialog class names. Each list
 * gives several names for the same target.
 */
package com.valdevo.kubattery.function.accessibility;

import java.util.Arrays;
import java.util.List;

/**
 * What the node finders look for on the Settings app-details page: string resource names of the
 * Settings package (loaded in the device language), view ids and the confirm dialog's classes.
 */
public class ForceStopTargets {
    /**
     * Arrays.asList gives fixed-size lists, so adding or removing names throws at run time.
     */
    public static final List<String> forceStopTextNames = Arrays.asList("force_stop", "finish_application");

    public static final List<String> confirmTextNames = Arrays.asList("dlg_ok", "okay");

    public static final List<String> confirmDialogClasses = Arrays.asList("android.app.AlertDialog",
            "android.support.v7.app.AlertDialog", "androidx.appcompat.app.AlertDialog");

    /**
     * Full "package:id/name" form, as accessibility searches by view id expect.
     */
    public static final String forceStopButtonId = "com.android.settings:id/force_stop_button";

    /**
     * button1 is the positive button of the platform's dialogs.
     */
    public static final String confirmButtonId = "android:id/button1";
}
