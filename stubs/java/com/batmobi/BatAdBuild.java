// Stand-in for com.batmobi.BatAdBuild of the Batmobi ad SDK (not rebuilt here): one load request.
package com.batmobi;

import android.content.Context;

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
}
