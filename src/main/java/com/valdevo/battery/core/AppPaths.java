/*
 * Builds fixed paths under the external storage root: an app folder and its log subfolder, which
 * ends in a slash.
 */
package com.valdevo.battery.core;

import android.os.Environment;

import java.io.File;

public class AppPaths {

    public static final String appDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "CoolBattery";
    public static final String logDir = appDir + "/log/";
}
