/*
 * Builds the shared device parameters as a fresh map on each call, so a caller can add its own
 * entries.
 */
package com.fentalix.dsp.a;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The device fields every DSP request carries.
 */
public class CommonParams {
    public static Map<String, String> build(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("pkg", context.getPackageName());
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        // String.valueOf turns a null model into the text null rather than leaving the entry null.
        params.put("model", String.valueOf(Build.MODEL));
        params.put("lang", Locale.getDefault().getLanguage());
        return params;
    }
}
