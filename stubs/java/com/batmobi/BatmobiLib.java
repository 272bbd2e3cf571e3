// Stand-in for the Batmobi ad SDK (com.batmobi.BatmobiLib): answers a load on the main thread with
// one plain ad for the placement, or an error for an empty placement. No network.
package com.batmobi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BatmobiLib {
    public static void load(final BatAdBuild build) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(build.placementId)) {
                    build.listener.onAdError(new AdError("empty placement id"));
                    return;
                }
                BatNativeAd nativeAd = new BatNativeAd(new Ad(build.placementId), build.listener);
                List<Object> objects = new ArrayList<>();
                objects.add(nativeAd);
                build.listener.onAdSuccess(nativeAd.getAds(), objects);
            }
        });
    }
}
