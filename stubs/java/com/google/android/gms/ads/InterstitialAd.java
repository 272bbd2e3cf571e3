// Stand-in for com.google.android.gms.ads.InterstitialAd of the Google Mobile Ads SDK (not rebuilt here). It
// never reaches a network: loadAd answers on the main thread (an empty ad unit id gets onAdFailedToLoad). It
// has no screen of its own: show() reports the ad opened and then closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class InterstitialAd {
    // Like the SDK, it keeps a loaded ad alive until it is shown.
    private static final Set<InterstitialAd> live = new HashSet<>();

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                loaded = true;
                live.add(InterstitialAd.this);
                listener.onAdLoaded();
            }
        });
    }

    /**
     * Unlike the SDK, nothing is displayed: onAdOpened fires at once and onAdClosed follows on the
     * main thread without any user action.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        live.remove(this);
        Log.i("AdMob", "interstitial shown " + adUnitId);
        listener.onAdOpened();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
    }
}
