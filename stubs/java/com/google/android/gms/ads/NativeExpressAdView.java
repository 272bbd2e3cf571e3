// Stand-in for com.google.android.gms.ads.NativeExpressAdView of the Google Mobile Ads SDK (not rebuilt here).
// It never reaches a network: loadAd answers on the main thread by showing one plain ad built from the ad
// unit id (title, body and action text; no image); an empty id gets onAdFailedToLoad. A click is handed to
// the listener as the SDK does (opened, then left the application).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NativeExpressAdView extends LinearLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;

    public NativeExpressAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored here, unlike the SDK, which sends its targeting and settings with the
     * load.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                removeAllViews();
                addText("Test ad " + adUnitId);
                addText("Stand-in AdMob ad for ad unit " + adUnitId + ", no network");
                addText("Test action");
                setMinimumHeight(Math.round(adSize.height * getResources().getDisplayMetrics().density));
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("AdMob", "click " + adUnitId);
                        listener.onAdOpened();
                        listener.onAdLeftApplication();
                    }
                });
                listener.onAdLoaded();
            }
        });
    }

    /**
     * Here only the child views are removed; the SDK also releases the ad.
     */
    public void destroy() {
        removeAllViews();
    }

    private void addText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        addView(view);
    }
}
