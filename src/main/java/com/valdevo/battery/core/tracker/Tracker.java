/*
 * Forwards tracking setup to TrackingAgent through one lazily created instance. getInstance builds
 * it on the first call, and each init overload passes the context and tracking id through, the
 * second also passing headers.
 */
package com.valdevo.battery.core.tracker;

import android.content.Context;

import com.tracking.agent.TrackingAgent;

import java.util.Map;

public class Tracker {

    private static Tracker instance = null;

    private Tracker() {
    }

    public static Tracker getInstance() {
        if(instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public void init(Context context, String appTrackingId) {
        TrackingAgent.init(context, appTrackingId);
    }

    public void init(Context context, String appTrackingId, Map<String, String> headers) {
        TrackingAgent.init(context, appTrackingId, headers, 0);
    }
}
