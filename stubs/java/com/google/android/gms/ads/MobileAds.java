// Stand-in for com.google.android.gms.ads.MobileAds of the Google Mobile Ads SDK (not rebuilt here).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Nothing to set up: the stand-in ads never reach a network. */
    public static void initialize(Context context, String applicationCode) {
    }
}
