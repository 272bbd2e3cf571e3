/*
 * Single-method interface that starts loading the ad an AdRequest describes.
 */
package com.fentalix.dsp.d;

import com.fentalix.dsp.AdRequest;

public interface AdLoader {
    void loadAd(AdRequest request);
}
