/*
 * Callbacks for a banner load: loaded with its view, failed, shown.
 */
package com.fentalix.dsp.d;

import com.fentalix.dsp.view.BannerWebview;

public interface AdActionListener {
    void onAdLoaded(BannerWebview view);

    void onAdFailed(String error);

    void onAdShown();
}
