// Stand-in for the Batmobi ad SDK (com.batmobi.Ad): one plain ad, no network.
package com.batmobi;

import java.util.Collections;
import java.util.List;

public class Ad {
    private final String placementId;

    public Ad(String placementId) {
        this.placementId = placementId;
    }

    /** One creative of the asked size with no image address: the stand-in has no image. */
    public List<String> getCreatives(String size) {
        return Collections.singletonList("");
    }

    public String getIcon() {
        return null;
    }

    public String getName() {
        return "Batmobi stand-in ad (" + placementId + ")";
    }

    public String getDescription() {
        return "Plain stand-in ad body for placement " + placementId;
    }

    public float getRate() {
        return 4.5f;
    }

    public String getRecommendMessage() {
        return "Stand-in action";
    }
}
