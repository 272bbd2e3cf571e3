package com.valdevo.kubattery.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * Device info helper
 */
public class DeviceHelper {

    /**
     * Whether is sim card ready.
     *
     * @param context context
     * @return bool
     */
    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Any state other than READY, such as absent, PIN-locked or unknown, returns false.
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Whether the device has bluetooth feature
     *
     * @param packageManager pm
     * @return bool
     */
    public static boolean hasBluetooth(PackageManager packageManager) {
        // Reports only that the hardware feature exists, not whether Bluetooth is switched on.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }
}
