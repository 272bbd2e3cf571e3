/*
 * Reads channel.json from the app assets into an AdChannel and indexes its ads by ad id, sorting
 * each ad's placement list in place. Callers can then take an ad's first placement or rotate to
 * the next one. init(context) must run before getInstance returns anything. loadChannel must also
 * run before lookups find anything, because the index starts empty. Unknown ad ids give null.
 */
package com.cyvarix.publisher.rest;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.cyvarix.publisher.rest.model.AdBean;
import com.cyvarix.publisher.rest.model.AdChannel;
import com.cyvarix.publisher.rest.model.Placement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;

/**
 * 广告渠道管理, 从 assets 中的 channel.json 加载
 */
public class AdChannelManager {

    private static AdChannelManager instance = null;
    private Context appContext;
    private AdChannel channel;
    private HashMap<String, AdBean> ads;

    /**
     * Keeps only the application context, so the singleton never holds an Activity.
     */
    private AdChannelManager(Context context) {
        appContext = context.getApplicationContext();
        ads = new HashMap<>();

    }

    public static AdChannelManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new AdChannelManager(context);
    }

    /**
     * Clearing first means a reload drops ads that are absent from the new file. When two ads
     * share an ad_id, the later one wins. The sort uses Placement's natural ordering and reorders
     * the channel's own lists.
     */
    private void indexAds() {
        ads.clear();
        for (AdBean adBean : channel.ads) {
            ads.put(adBean.ad_id, adBean);
            Collections.sort(adBean.placements);
        }
    }

    /**
     * Null when the ad id is unknown or its placement list is empty; otherwise the first placement
     * after sorting.
     */
    public Placement getFirstPlacement(String adId) {
        AdBean adBean = ads.get(adId);
        if (adBean != null) {
            if (adBean.placements.size() > 0) {
                return adBean.placements.get(0);
            }
        }
        return null;
    }

    // 返回 placementId 之后的下一个广告位, 若是最后一个则回到第一个
    public Placement findPlacement(String adId, String placementId) {
        AdBean adBean = ads.get(adId);
        Placement targetPlacement = null;
        if (adBean != null) {
            targetPlacement = null;
            boolean matchFirst = false;
            // Example with sorted placements [A, B, C]: asking after B sets the flag at B, takes
            // C, and returns C. Asking after C leaves the flag set when the loop ends. An id not
            // in the list returns null.
            for (Placement placement : adBean.placements) {
                if (matchFirst) {
                    matchFirst = false;
                    targetPlacement = placement;
                }
                if (TextUtils.equals(placementId, placement.placement_id)) {
                    matchFirst = true;
                }
            }
            // The flag is still set only if the last placement matched, which triggers the wrap
            // back to the first one.
            if (matchFirst) {
                targetPlacement = adBean.placements.get(0);
            }
        }
        return targetPlacement;
    }

    /**
     * Reading errors are swallowed. A missing or unreadable file leaves the channel and index from
     * any earlier load in place.
     */
    public void loadChannel() {
        StringBuilder json = new StringBuilder();
        try {
            AssetManager am = appContext.getAssets();
            BufferedReader bufferedReader =
                    new BufferedReader(new InputStreamReader(am.open("channel.json")));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined without separators; JSON treats newlines as whitespace and
                // strings cannot contain raw newlines, so parsing is unaffected.
                json.append(line);
            }
        } catch (IOException e) {
        }

        String contentString = json.toString();
        // Empty content skips the update, so a failed read does not wipe data from an earlier
        // successful load.
        if (!TextUtils.isEmpty(contentString)) {
            channel = new AdChannel();
            channel.load(contentString);

            // Must follow load, since indexing walks channel.ads filled by the parse.
            indexAds();
        }
    }
}
