// Stand-in for com.batmobi.BatAdBuild of the Batmobi ad SDK (not rebuilt here): one load request.
package com.batmobi;

import android.content.Context;

import java.util.List;

public class BatAdBuild {
    final String placementId;
    final IAdListener listener;
    final int adsNum;
    final String[] creatives;

    private BatAdBuild(Builder builder) {
        placementId = builder.placementId;
        listener = builder.listener;
        adsNum = builder.adsNum;
        creatives = builder.creatives;
    }

    public static class Builder {
        private final String placementId;
        private final IAdListener listener;
        private int adsNum = 1;
        private String[] creatives = new String[0];

        public Builder(Context context, String placementId, int adType, IAdListener listener) {
            this.placementId = placementId;
            this.listener = listener;
        }

        /** The other form of the SDK's listener, answered through the same load. */
        public Builder(Context context, String placementId, int adType, BatAdListener listener) {
            this(context, placementId, adType, bridge(listener));
        }

        /** Third-party networks the load may also ask: the stand-in asks none. */
        public Builder setIThirdSDKs(IThirdSDK... sdks) {
            return this;
        }

        public Builder setAdsNum(int adsNum) {
            this.adsNum = adsNum;
            return this;
        }

        public Builder setCreatives(String... creatives) {
            this.creatives = creatives;
            return this;
        }

        public BatAdBuild build() {
            return new BatAdBuild(this);
        }
    }

    /** Answers a BatAdListener with what an IAdListener would get. */
    static IAdListener bridge(final BatAdListener listener) {
        return new IAdListener() {
            @Override
            public void onAdError(AdError adError) {
                listener.onAdError(adError);
            }

            @Override
            public void onAdLoadFinish(List<Object> adObjects) {
                listener.onAdSuccess(((BatNativeAd) adObjects.get(0)).getAds(), adObjects);
            }

            @Override
            public void onAdClicked() {
                listener.onAdClick();
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdShowed() {
                listener.onAdShow();
            }
        };
    }
}
