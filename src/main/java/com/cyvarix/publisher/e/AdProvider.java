/*
 * Base class for ad networks in which every method does nothing and isReady returns false, so
 * subclasses override only what they support.
 */
package com.cyvarix.publisher.e;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.cyvarix.publisher.rest.model.Placement;

/**
 * 广告提供者基类
 */
public class AdProvider {
    /**
     * Never assigned in this class; any subclass that uses it must set it itself.
     */
    protected Context context;
    public void showFullScreen(Context context, String adId) {}
    public void loadInterstitial(Activity context, String id, String channelId) {
    }

    public void loadAd(Context context, String adId, String channelId) {

    }
    public void showNative(ViewGroup adsRef, String adId, Placement placement, int position) {}

    public boolean isReady(String adId) { return false; }

    public void release() {

    }
}
