// Stand-in for the Batmobi ad SDK (com.batmobi.BatNativeAd): holds the loaded ads; a click on a
// registered view reports onAdClick.
package com.batmobi;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BatNativeAd {
    private final List<Ad> ads = new ArrayList<>();
    private BatAdListener listener;

    public BatNativeAd(Ad ad, BatAdListener listener) {
        ads.add(ad);
        this.listener = listener;
    }

    public List<Ad> getAds() {
        return ads;
    }

    public void registerView(View view, Ad ad) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });
    }

    public void setAdListener(BatAdListener listener) {
        this.listener = listener;
    }
}
