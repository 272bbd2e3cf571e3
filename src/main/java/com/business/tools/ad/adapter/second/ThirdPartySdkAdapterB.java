/*
 * Implements Batmobi's IThirdSDK and keeps only the Context it is built with; no interface method
 * is overridden here.
 */
package com.business.tools.ad.adapter.second;

import android.content.Context;

import com.batmobi.IThirdSDK;

/**
 * Lets a Batmobi load also ask AdMob for the ad.
 */
public class ThirdPartySdkAdapterB implements IThirdSDK {
    private final Context context;

    public ThirdPartySdkAdapterB(Context context) {
        this.context = context;
    }
}
