/*
 * Pairs a placement id, fixed at construction, with the listener to notify; callback is public and
 * can be replaced afterwards.
 */
package com.fentalix.dsp;

import com.fentalix.dsp.d.AdActionListener;

public class AdRequest {
    public AdActionListener callback;
    private final String placementId;

    public AdRequest(String placementId, AdActionListener callback) {
        this.placementId = placementId;
        this.callback = callback;
    }

    public String getPlacementId() {
        return placementId;
    }
}
