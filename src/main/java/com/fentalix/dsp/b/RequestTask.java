/*
 * AsyncTask that resolves the address through RequestSender, form-encodes the parameters, posts
 * them and parses the reply as JSON on a worker thread, then passes the result to the listener.
 * Every failure, including a missing server setting, reaches the listener as a null response
 * rather than an exception.
 */
package com.fentalix.dsp.b;

import android.content.Context;
import android.os.AsyncTask;

import com.fentalix.dsp.d.RequestSender;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts the parameters to the DSP server the settings name and hands its JSON answer (or null) to
 * the listener on the main thread.
 */
public class RequestTask extends AsyncTask<Void, Void, JSONObject> {
    public interface ResponseListener {
        void handleResponse(JSONObject resp);
    }

    private final Context context;
    private final String url;
    private final Map<String, String> params;
    private final ResponseListener listener;

    public RequestTask(Context context, String url, Map<String, String> params, ResponseListener listener) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        String address = RequestSender.resolve(context, url);
        // With no server configured nothing is sent, and the listener gets null.
        if (address == null) {
            return null;
        }
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Keys and values are URL-encoded as UTF-8 and joined with '&'; a null value is
                // sent as empty, so {a: "x y", b: null} gives a=x+y&b= (pair order follows the
                // map's iteration).
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for an error status, which the catch turns into null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // A reply that is not a JSON object also ends in null.
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject resp) {
        // Runs on the main thread; the listener must not be null and has to handle a null
        // response.
        listener.handleResponse(resp);
    }
}
