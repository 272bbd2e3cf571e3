// Stand-in for com.batmobi.BatAdConfig of the Batmobi ad SDK (not rebuilt here): SDK-wide settings, which the
// stand-in has no use for.
package com.batmobi;

public class BatAdConfig {
    public void setChannel(String channel) {
    }

    public void setAdsNum(int adsNum) {
    }

    public void setCreatives(String... creatives) {
    }
}
