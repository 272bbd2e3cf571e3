/*
 * Implements Batmobi's IThirdSDK and keeps only the Context it is built with; no interface method
 * is overridden here.
 */
package com.business.tools.ad.adapter.first;

import android.content.Context;

import com.batmobi.IThirdSDK;

/**
 * Lets a Batmobi load also ask Facebook for the ad.
 */
public class ThirdPartySdkAdapterA implements IThirdSDK {
    private final Context context;

    public ThirdPartySdkAdapterA(Context context) {
        this.context = context;
    }
}
