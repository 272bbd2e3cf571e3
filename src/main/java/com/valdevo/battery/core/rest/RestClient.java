/*
 * Builds a Retrofit service proxy for the given interface. Gson decodes the JSON replies. The base
 * URL comes from the "update.server" system property, read again on each call.
 */
package com.valdevo.battery.core.rest;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the app's server. The server address is the system property
 * "update.server" (set by whoever runs the app), by default the update server on this machine.
 */
public class RestClient {

    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765/";

    public static <T> T create(Class<T> service) {
        // A new Retrofit is built on every call, so a changed property applies to the next service
        // created.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("update.server", DEFAULT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(service);
    }
}
