/*
 * Retrofit service: checkUpdate sends a GET to "update" with each map entry as a query parameter,
 * and the reply is decoded into an UpdateModel.
 */
package com.valdevo.battery.core.rest.api;

import com.valdevo.battery.core.rest.model.UpdateModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Asks the server for a version newer than the one sent.
 */
public interface UpdateApi {

    @GET("update")
    Call<UpdateModel> checkUpdate(@QueryMap Map<String, String> params);
}
