// Stand-in for com.batmobi.Ad of the Batmobi ad SDK (not rebuilt here): one plain ad built from the placement
// id. Its creatives name no image: each asked size maps to a "batmobi:" address that no image loader serves.
package com.batmobi;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ad {
    private final String name;
    private final String description;
    private final Map<String, List<String>> creatives = new HashMap<>();

    Ad(String placementId, int index, String[] sizes) {
        name = "Test ad " + placementId + " #" + (index + 1);
        description = "Stand-in Batmobi ad for placement " + placementId + ", no network";
        for (String size : sizes) {
            creatives.put(size, Collections.singletonList("batmobi://" + placementId + "/" + size));
        }
    }

    public Map<String, List<String>> getCreatives() {
        return creatives;
    }

    /** The creatives of one asked size. */
    public List<String> getCreatives(String size) {
        return creatives.get(size);
    }

    /** No icon: the stand-in ads have no image. */
    public String getIcon() {
        return null;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getRecommendMessage() {
        return "Test action";
    }

    public float getRate() {
        return 4.5f;
    }
}
