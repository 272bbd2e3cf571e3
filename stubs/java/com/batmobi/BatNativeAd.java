// Stand-in for com.batmobi.BatNativeAd of the Batmobi ad SDK (not rebuilt here): the one answer to a load,
// holding as many plain ads as the request asked for. A click on a registered view is handed to the listener.
package com.batmobi;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BatNativeAd {
    // Like the SDK, it keeps an answered ad alive until clean().
    private static final Set<BatNativeAd> live = new HashSet<>();

    private final List<Ad> ads = new ArrayList<>();
    private IAdListener listener;

    BatNativeAd(BatAdBuild build) {
        listener = build.listener;
        for (int i = 0; i < build.adsNum; i++) {
            ads.add(new Ad(build.placementId, i, build.creatives));
        }
        live.add(this);
    }

    public List<Ad> getAds() {
        return ads;
    }

    public boolean isAdLoaded() {
        return !ads.isEmpty();
    }

    /** A click on the view or on any view inside it goes to the ad. */
    public void registerView(View view, final Ad ad) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Batmobi", "click " + ad.getName());
                listener.onAdClicked();
            }
        });
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                registerView(((ViewGroup) view).getChildAt(i), ad);
            }
        }
    }

    /** The other form of the SDK's listener; clicks go to it from now on. */
    public void setAdListener(BatAdListener listener) {
        this.listener = BatAdBuild.bridge(listener);
    }

    public void clean() {
        ads.clear();
        live.remove(this);
    }
}
