/*
 * Wraps the Google Mobile Ads SDK as an AdProvider singleton, built by initialize, which also
 * initialises MobileAds with the app id. loadAd creates interstitials per ad name and reloads them
 * after each close; isReady and showFullScreen check and show them under the same name. showNative
 * builds a native express view sized from the screen width. When that view loads, it goes into the
 * given group; when it fails, AdLoadErrorEvent is posted so AdManager can try another placement.
 * Successful loads are announced as AdEvent, with code 2 for interstitials and 1 for native views.
 */
package com.cyvarix.publisher.admob;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.cyvarix.publisher.e.AdProvider;
import com.cyvarix.publisher.c.AdEvent;
import com.cyvarix.publisher.c.AdLoadErrorEvent;
import com.cyvarix.publisher.rest.model.Placement;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Interstitials are cached per ad name as weak references, and each ad is also held strongly so
 * it stays available until it is shown.
 */
public class AdmobProvider extends AdProvider {

    /**
     * Null until initialize runs, which AdManager.init does.
     */
    private static AdmobProvider instance = null;

    /**
     * Native ad size in dp; it stays 0 until showNative first computes it from the display.
     */
    private int width;

    private int height;

    private HashMap<String, WeakReference<InterstitialAd>> interstitialAds = new HashMap<>();

    /**
     * Strong references keep each interstitial reachable, so its weak entry in interstitialAds
     * stays set.
     */
    private HashMap<String, InterstitialAd> heldInterstitialAds = new HashMap<>();

    private AdmobProvider(Context context, String appId) {
        MobileAds.initialize(context, appId);
        height = 0;
        width = 0;
    }

    public static AdmobProvider getInstance(){
        return instance;
    }

    /**
     * Width is the screen width in dp minus 32, and height is 0.8888889 of that width. Example:
     * 1080 px at density 3 gives 360 − 32 = 328 dp wide and 291 dp high (328 × 0.8888889 = 291.5,
     * truncated).
     */
    private void updateSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        int pixelWidth = displayMetrics.widthPixels;
        width = (int) (pixelWidth / density) - 32;
        height = (int) (width * 0.8888889f);
    }

    public static void initialize(Context context, String appId){
        // Replaces any previous instance, whose caches are then dropped.
        instance = new AdmobProvider(context, appId);
    }

    @Override
    public void loadAd(Context context, String adName, String unitId) {
        WeakReference<InterstitialAd> weakRef = interstitialAds.get(adName);
        InterstitialAd ad;
        // A new ad is created only when none exists for this name or its reference was cleared. It
        // uses the application context, so the ad holds no Activity.
        if(weakRef == null || weakRef.get() == null){
            ad = new InterstitialAd(context.getApplicationContext());
            ad.setAdUnitId(unitId);
            interstitialAds.put(adName, new WeakReference(ad));
            heldInterstitialAds.put(adName, ad);
        }else{
            ad = weakRef.get();
        }
        // Effectively final copy that the listener captures, so it can reload this same ad.
        InterstitialAd interstitial = ad;
        // An ad that is already loaded is left alone, keeping its current listener.
        if(!ad.isLoaded()){
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Reloading after close makes isReady true again once the next ad arrives.
                    requestAd(interstitial);
                }
                @Override
                public void onAdFailedToLoad(int i) {
                    Log.d("AdmobManager", "Load admob error" + i);
                }

                @Override
                public void onAdLoaded() {
                    EventBus.getDefault().post(new AdEvent(adName, 2));
                }
            });
            requestAd(ad);
        }

    }

    @Override
    public void showNative(ViewGroup group, String adName, Placement placement, int style) {
        Context context = group.getContext();
        final NativeExpressAdView adView = new NativeExpressAdView(context);
        // Size is computed once, from the first group's context, and reused for every later view.
        if (width == 0) {
            updateSize(context);
        }
        adView.setAdSize(new AdSize(width, height));
        adView.setAdUnitId(placement.placement_id);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Weak, so a pending load does not keep a removed group alive; callbacks that find the
        // group gone do nothing.
        final WeakReference<ViewGroup> groupRef = new WeakReference<>(group);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { }
            @Override
            public void onAdFailedToLoad(int i) {
                Log.i("AdmobManager", "Load admob error:" + i);
                ViewGroup group = groupRef.get();
                if( group != null){
                    // AdManager.onMessageEvent uses this to retry another placement in the same
                    // group.
                    EventBus.getDefault().post(new AdLoadErrorEvent(groupRef, adName, placement.placement_id, style));
                }
            }
            @Override
            public void onAdLeftApplication() {}
            @Override
            public void onAdOpened() {}
            @Override
            public void onAdLoaded() {
                Log.i("AdmobManager", "onAdLoaded admob");
                ViewGroup group = groupRef.get();
                if( group != null){
                    EventBus.getDefault().post(new AdEvent(adName, 1));
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    // Existing children are removed so the group shows only the new ad.
                    group.removeAllViews();
                    group.addView(adView, lp);
                    group.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left));
                    group.setVisibility(View.VISIBLE);
                }
            }
        });
        adView.loadAd(adRequest);
    }

    public void requestAd(InterstitialAd ad) {
        AdRequest.Builder request = new AdRequest.Builder();
        AdRequest requestAd = request.build();
        ad.loadAd(requestAd);
    }


    /**
     * True only for an interstitial under this name that has finished loading; native views are
     * not counted.
     */
    @Override
    public boolean isReady(String adName) {
        WeakReference<InterstitialAd> ref = this.interstitialAds.get(adName);
        if( ref != null ) {
            InterstitialAd ad = ref.get();
            if (ad != null) {
                return ad.isLoaded();
            }
        }
        return false;
    }

    @Override
    public void showFullScreen(Context context, String adName) {
        WeakReference<InterstitialAd> ref = this.interstitialAds.get(adName);
        if( ref != null ){
            InterstitialAd ad = ref.get();
            // Does nothing unless the ad has loaded, so a call without isReady first is harmless.
            if( ad != null && ad.isLoaded()){
                ad.show();
            }
        }
    }

}
