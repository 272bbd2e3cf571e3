/*
 * Formats a byte count in 1024-based units, using the caller's DecimalFormat pattern.
 */
package com.valdevo.battery.core.cleaner.util;

import java.text.DecimalFormat;

public class SizeFormatter {

    public static String formatSize(long size, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern); //1M = 1048576; 1GB = 2^30B
        // Zero and negative sizes give "0KB"; with pattern "#.##", 1536 gives "1.5KB" and 3145728
        // gives "3MB".
        if (size <= 0) {
            return "0KB";
        } else if (size < 1024 && size > 0) {
            return df.format((double) size) + "B";
        } else if (size < 1048576) {
            double kb = (double) size / 1024;
            return df.format(kb) + "KB";
        } else if (size < 1073741824) {
            double mb = (double) size / 1048576;
            return df.format(mb) + "MB";
        } else if (size < 1099511627776l) {
            double gb = (double) size / 1073741824;
            return df.format(gb) + "GB";
        } else {//>=1TB
            double gb = (double) size / 1099511627776l;
            return df.format(gb) + "TB";
        }
    }
}
