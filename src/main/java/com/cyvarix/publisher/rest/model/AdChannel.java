/*
 * Maps an ad-configuration JSON document to and from objects: load parses an ad version and a list
 * of ads, each with its placements, into AdBean and Placement instances, and toString writes the
 * same structure back out, adding ad_channel. printPrettyJson logs that toString output
 * reformatted through Gson. Neither method reads or writes the code and msg fields.
 */
package com.cyvarix.publisher.rest.model;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdChannel {

    public static final String TAG = "AdBeans";

    /**
     * Key names shared by load and toString, so both directions of the conversion use the same
     * JSON field names.
     */
    public static final String AD_CHANNEL = "ad_channel",
            AD_VERSION = "ad_version", ADS = "ads",
            AD_ID = "ad_id",
            PLACEMENT_ID = "placement_id",SOURCE = "source",SORT = "sort",
            PLACEMENTS = "placements",LOCATION = "location";

    public int code;
    public String msg;

    public int ad_version;
    public List<AdBean> ads;

    public String ad_channel;

    /**
     * Fills ad_version and ads from the given JSON and leaves ad_channel, code and msg untouched.
     * Missing keys fall back to the org.json opt defaults: 0 for numbers and an empty string for
     * text. A malformed document throws JSONException at the parse, which is swallowed, so every
     * field keeps its prior value.
     */
    public void load(String json) {
        try {
            JSONObject object = new JSONObject(json);
            ad_version = object.optInt(AD_VERSION);
            JSONArray ad_array = object.optJSONArray(ADS);
            // When the ads key is absent the previous list is kept, not cleared; when it is
            // present a fresh list replaces it.
            if (ad_array != null) {
                ads = new ArrayList<>();
                for (int i = 0, len = ad_array.length(); i < len; i++) {
                    JSONObject ad_object = ad_array.optJSONObject(i);
                    AdBean bean = new AdBean();
                    bean.ad_id = ad_object.optString(AD_ID);
                    JSONArray placement_array = ad_object.optJSONArray(PLACEMENTS);
                    // An ad without a placements array keeps a null placements list.
                    if (placement_array != null) {
                        bean.placements = new ArrayList<>();
                        for (int j = 0, len1 = placement_array.length(); j < len1; j++) {
                            JSONObject placement_object = placement_array.optJSONObject(j);
                            Placement placement = new Placement();
                            placement.placement_id = placement_object.optString(PLACEMENT_ID);
                            placement.source = placement_object.optString(SOURCE);
                            placement.sort = placement_object.optInt(SORT);
                            bean.placements.add(placement);
                        }
                    }
                    ads.add(bean);
                }
            }
        } catch (JSONException e) {
            // ignore
        }
    }

    public void printPrettyJson() {
        // re-parse our own JSON and log it pretty-printed
        Log.w(TAG, new GsonBuilder().setPrettyPrinting().create().toJson(new JsonParser().parse(toString())));
    }

    /**
     * Each ad always gets a placements array, which is empty when its list is null. A null
     * ad_channel is left out of the output, because org.json put removes a key when given null.
     */
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            JSONArray ad_array = new JSONArray();
            object.put(ADS, ad_array);
            object.put(AD_VERSION, ad_version);
            object.put(AD_CHANNEL, ad_channel);

            if (ads != null) {
                for (AdBean bean : ads) {
                    JSONObject ad_object = new JSONObject();
                    ad_object.put(AD_ID, bean.ad_id);
                    JSONArray placement_array = new JSONArray();
                    ad_object.put(PLACEMENTS, placement_array);
                    if (bean.placements != null) {
                        for (Placement placement: bean.placements) {
                            JSONObject placement_object = new JSONObject();
                            placement_object.put(PLACEMENT_ID, placement.placement_id);
                            placement_object.put(SOURCE, placement.source);
                            placement_object.put(SORT, placement.sort);
                            placement_array.put(placement_object);
                        }
                    }
                    ad_array.put(ad_object);
                }
            }
        } catch (JSONException ignore) {
            // ignore the error
        }

        return object.toString();
    }

}
