/*
 * Static helpers that read the settings file and fire one GET per report on its own thread.
 */
package com.fentalix.dsp.d;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The DSP's settings (server address and app key, in the "fentalix_dsp" preferences) and its
 * fire-and-forget report requests.
 */
public class RequestSender {
    public interface Callback {
        void onResult(boolean success);
    }

    public static String getAppKey(Context context) {
        return context.getSharedPreferences("fentalix_dsp", Context.MODE_PRIVATE).getString("appkey", "");
    }

    /**
     * The request address on the server the setting names, or null while none is set.
     */
    public static String resolve(Context context, String url) {
        String server = context.getSharedPreferences("fentalix_dsp", Context.MODE_PRIVATE).getString("server", "");
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        URL fixed;
        try {
            // Only the path and query of url (URL.getFile) are kept; its scheme and host are
            // replaced by server, so a server ending in '/' produces a double slash.
            fixed = new URL(url);
        } catch (Exception e) {
            // A malformed url also gives null.
            return null;
        }
        return server + fixed.getFile();
    }

    public static void send(final String url, final Callback callback) {
        if (TextUtils.isEmpty(url)) {
            // An empty url sends nothing and never calls back.
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any 2xx status counts as success, since for 204 the division 204 / 100 gives
                    // 2; the request is a plain GET.
                    ok = connection.getResponseCode() / 100 == 2;
                    connection.disconnect();
                } catch (Exception e) {
                    ok = false;
                }
                // The callback runs on this worker thread, not the main thread.
                if (callback != null) {
                    callback.onResult(ok);
                }
            }
        }).start();
    }
}
