/*
 * Turns a channel and a version code into the string query map that UpdateApi.checkUpdate sends.
 * VersionParams.of holds the two numbers, and build copies them into a new map on each call.
 */
package com.valdevo.battery.core.rest.request;

import java.util.HashMap;
import java.util.Map;

/**
 * Query parameters of the update check.
 */
public class UpdateRequest {

    /**
     * Must not be null, because build reads its fields directly.
     */
    private final VersionParams params;

    public UpdateRequest(VersionParams params) {
        this.params = params;
    }

    public Map<String, String> build() {
        Map<String, String> query = new HashMap<>();
        // For example, VersionParams.of(2, 15) gives {channel=2, versionCode=15}.
        query.put("channel", String.valueOf(params.channel));
        query.put("versionCode", String.valueOf(params.versionCode));
        return query;
    }

    public static class VersionParams {
        int channel;
        int versionCode;

        public static VersionParams of(int channel, int versionCode) {
            VersionParams p = new VersionParams();
            p.channel = channel;
            p.versionCode = versionCode;
            return p;
        }
    }
}
