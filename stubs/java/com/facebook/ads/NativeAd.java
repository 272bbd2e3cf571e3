// Stand-in for Facebook Audience Network (com.facebook.ads.NativeAd): one plain ad, no image, no
// network; a click on the registered view reports onAdClicked.
package com.facebook.ads;

import android.view.View;

public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;

    public NativeAd(String placementId) {
        this.placementId = placementId;
    }

    public Image getAdCoverImage() {
        return new Image();
    }

    public Image getAdIcon() {
        return new Image();
    }

    public String getAdTitle() {
        return "Facebook stand-in ad (" + placementId + ")";
    }

    public String getAdBody() {
        return "Plain stand-in ad body for placement " + placementId;
    }

    public String getAdCallToAction() {
        return "Stand-in action";
    }

    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public static class Image {
        public String getUrl() {
            return "";
        }
    }
}
