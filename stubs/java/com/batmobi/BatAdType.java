// Stand-in for com.batmobi.BatAdType of the Batmobi ad SDK (not rebuilt here).
package com.batmobi;

public enum BatAdType {
    NATIVE(1);

    private final int type;

    BatAdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
