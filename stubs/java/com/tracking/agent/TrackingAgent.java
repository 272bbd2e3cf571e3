// Stand-in for the analytics SDK's TrackingAgent (com.tracking.agent), which is not available here.
// It sends nothing anywhere: each call only writes the event id to the log.
package com.tracking.agent;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TrackingAgent {

    public static void init(Context context, String appTrackingId) {
        Log.d("TrackingAgent", appTrackingId);
    }

    public static void init(Context context, String appTrackingId, Map<String, String> headers, int flags) {
        Log.d("TrackingAgent", appTrackingId + " " + headers);
    }
}
