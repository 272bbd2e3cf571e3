// Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK (not rebuilt here).
package com.google.android.gms.ads;

public class AdRequest {
    /** The code the SDK reports for a request it cannot make (here: an empty ad unit id). */
    static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
