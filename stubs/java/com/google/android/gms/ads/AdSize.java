// Stand-in for com.google.android.gms.ads.AdSize of the Google Mobile Ads SDK (not rebuilt here).
package com.google.android.gms.ads;

public class AdSize {
    final int width;
    final int height;

    /** Width and height in dp. */
    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
