// Stand-in for com.batmobi.IAdListener of the Batmobi ad SDK (not rebuilt here).
package com.batmobi;

import java.util.List;

public interface IAdListener {
    void onAdError(AdError adError);

    void onAdLoadFinish(List<Object> adObjects);

    void onAdClicked();

    void onAdClosed();

    void onAdShowed();
}
