// Stand-in for com.batmobi.BatmobiLib of the Batmobi ad SDK (not rebuilt here). It never reaches a network:
// load answers on the main thread with one BatNativeAd built from the placement id; an empty id gets onAdError.
package com.batmobi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;

public class BatmobiLib {
    /** Nothing to set up: the stand-in ads never reach a network. */
    public static void init(Context context, String appKey) {
    }

    public static void load(final BatAdBuild build) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(build.placementId)) {
                    build.listener.onAdError(new AdError("empty placement id"));
                    return;
                }
                build.listener.onAdLoadFinish(Collections.<Object>singletonList(new BatNativeAd(build)));
            }
        });
    }
}
