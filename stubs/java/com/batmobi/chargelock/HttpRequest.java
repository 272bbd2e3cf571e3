// Stand-in for the Batmobi charge-lock statistics upload (com.batmobi.chargelock.HttpRequest):
// logs the record instead of sending it.
package com.batmobi.chargelock;

import android.content.Context;
import android.util.Log;

public class HttpRequest {
    public static void uploadStatisticData(Context context, String info) {
        Log.d("HttpRequest", "statistic " + info);
    }
}
