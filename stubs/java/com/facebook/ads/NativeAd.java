// Stand-in for com.facebook.ads.NativeAd of the Facebook Audience Network SDK (not rebuilt here). It never
// reaches a network: loadAd() answers on the main thread with one plain ad built from the placement id
// (an empty id gets onError), and a click on the registered view is handed to the listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

public class NativeAd implements Ad {
    // Like the SDK, it keeps an answered ad alive until destroy().
    private static final Set<NativeAd> live = new HashSet<>();

    private final String placementId;
    private AdListener listener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which requests an ad over the network, this answers locally, and
     * onLoggingImpression is never called here, while the SDK calls it when the ad is shown.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(NativeAd.this, new AdError(1001, "No fill: empty placement id"));
                    return;
                }
                loaded = true;
                live.add(NativeAd.this);
                listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public void destroy() {
        loaded = false;
        live.remove(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        return "Test ad " + placementId;
    }

    public String getAdBody() {
        return "Stand-in Facebook ad for placement " + placementId + ", no network";
    }

    public String getAdCallToAction() {
        return "Test action";
    }

    public Image getAdIcon() {
        return new Image(128, 128);
    }

    public Image getAdCoverImage() {
        return new Image(1200, 627);
    }

    /** The stand-in ads have no image: the view keeps what it shows. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /** Like the SDK, a click on the view or on any view inside it goes to the ad. */
    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("FacebookAds", "click " + placementId);
                listener.onAdClicked(NativeAd.this);
            }
        });
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                registerViewForInteraction(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static class Image {
        private final int width;
        private final int height;

        Image(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /** No address: the stand-in ads have no image. */
        public String getUrl() {
            // The SDK returns the image's address here; this stub always gives null.
            return null;
        }
    }
}
