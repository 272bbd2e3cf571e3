// Stand-in for the Batmobi ad SDK (com.batmobi.BatAdBuild): the request of one load.
package com.batmobi;

import android.content.Context;

public class BatAdBuild {
    final Context context;
    final String placementId;
    final BatAdListener listener;

    private BatAdBuild(Builder builder) {
        context = builder.context;
        placementId = builder.placementId;
        listener = builder.listener;
    }

    public static class Builder {
        private final Context context;
        private final String placementId;
        private final BatAdListener listener;

        public Builder(Context context, String placementId, int adType, BatAdListener listener) {
            this.context = context;
            this.placementId = placementId;
            this.listener = listener;
        }

        public Builder setAdsNum(int num) {
            return this;
        }

        public Builder setCreatives(String size) {
            return this;
        }

        public Builder setIThirdSDKs(IThirdSDK... sdks) {
            return this;
        }

        public BatAdBuild build() {
            return new BatAdBuild(this);
        }
    }
}
