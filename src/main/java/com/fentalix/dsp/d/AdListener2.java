package com.fentalix.dsp.d;

import com.fentalix.dsp.AdRequest;

public interface AdListener2 {
    void loadAd(AdRequest request);
}
