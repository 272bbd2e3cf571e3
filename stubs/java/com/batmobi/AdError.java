// Stand-in for com.batmobi.AdError of the Batmobi ad SDK (not rebuilt here).
package com.batmobi;

public class AdError {
    final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
