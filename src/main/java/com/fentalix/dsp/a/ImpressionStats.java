/*
 * Immutable pair of the request address and the impression address of one ad.
 */
package com.fentalix.dsp.a;

public class ImpressionStats {
    public final String requestUrl;
    public final String impUrl;

    public ImpressionStats(String requestUrl, String impUrl) {
        this.requestUrl = requestUrl;
        this.impUrl = impUrl;
    }
}
