// Stand-in for the Batmobi ad SDK (com.batmobi.BatAdListener).
package com.batmobi;

import java.util.List;

public interface BatAdListener {
    void onAdSuccess(List<Ad> ads, List<Object> adObjects);

    void onAdFail();

    void onAdClick();

    void onAdShow();

    void onAdError(AdError adError);
}
