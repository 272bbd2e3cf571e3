/*
 * Two static helpers, a text hash and the app's version code, each returning a fallback value when
 * its normal path fails.
 */
package com.dorbetor.core.util;

import android.content.Context;

import java.security.MessageDigest;

public class AppUtils {
    /**
     * MD5 of the text in lower-case hex.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes a byte such as -1 print as ff, so the 16-byte digest
                // always gives 32 hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // The fallback is a decimal hashCode, not hex; null text throws here.
            return String.valueOf(text.hashCode());
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Any failure, such as a missing package, gives 0.
            return 0;
        }
    }
}
