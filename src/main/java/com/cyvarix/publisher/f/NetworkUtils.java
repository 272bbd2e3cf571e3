/*
 * Checks whether the device currently has a connected active network.
 */
package com.cyvarix.publisher.f;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
public class NetworkUtils {

    /**
     * True only for a non-null context whose active network reports connected. A null context, a
     * missing service or no active network all give false. Only NoSuchFieldError is caught; any
     * other exception propagates to the caller.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isUnused = false;
        if (context != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        return true;
                    }
                }
            } catch (NoSuchFieldError e) {
                e.printStackTrace();
            }
        }
        return isUnused;
    }
}
