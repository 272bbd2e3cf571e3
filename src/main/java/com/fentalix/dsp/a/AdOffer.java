/*
 * Immutable holder for an offer's HTML and click addresses; InterceptingWebViewClient opens
 * clickUrl when a link is tapped.
 */
package com.fentalix.dsp.a;

public class AdOffer {
    public final String html;
    public final String clickUrl;
    public final String clickCallbackUrl;

    public AdOffer(String html, String clickUrl, String clickCallbackUrl) {
        this.html = html;
        this.clickUrl = clickUrl;
        this.clickCallbackUrl = clickCallbackUrl;
    }
}
