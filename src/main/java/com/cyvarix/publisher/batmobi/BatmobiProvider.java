/*
 * Adapts the Batmobi SDK to AdProvider for native ads, which are shown either inside a view group
 * or through an app wall activity. loadAd caches one native ad per ad name, which isReady checks.
 * loadInterstitial fills a shared batch slot, which release cleans and showFullScreen replaces
 * with the per-name ad before starting BatAppWallActivity. showNative loads a fresh ad on each
 * call and binds the first one into a layout chosen by style, posting AdLoadErrorEvent on failure
 * so AdManager can fall back to another placement. Banner images are sized by a fixed aspect ratio
 * per creative size.
 */
package com.cyvarix.publisher.batmobi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.batmobi.Ad;
import com.batmobi.AdError;
import com.batmobi.BatAdBuild;
import com.batmobi.BatAdConfig;
import com.batmobi.BatAdType;
import com.batmobi.BatNativeAd;
import com.batmobi.BatmobiLib;
import com.batmobi.IAdListener;
import com.bumptech.glide.Glide;
import com.cyvarix.publisher.AppResources;
import com.cyvarix.publisher.e.AdInfo;
import com.cyvarix.publisher.e.AdProvider;
import com.cyvarix.publisher.c.AdEvent;
import com.cyvarix.publisher.c.AdEventMarker;
import com.cyvarix.publisher.c.AdLoadErrorEvent;
import com.cyvarix.publisher.rest.model.Placement;
import com.cyvarix.publisher.ui.BatAppWallActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BatmobiProvider extends AdProvider {

    /**
     * Null until initialize runs, which AdManager.init does.
     */
    private static BatmobiProvider instance = null;
    /**
     * Per-name single ads are held weakly here and strongly in nativeAdHolds, so each weak entry
     * stays set until showFullScreen removes both.
     */
    private HashMap<String, WeakReference<BatNativeAd>> nativeAds;
    private HashMap<String, BatNativeAd> nativeAdHolds = new HashMap<>();
    /**
     * Shared slot: either a loaded batch from loadInterstitial or the ad that showFullScreen last
     * took; release cleans it.
     */
    private BatNativeAd nativeAd;

    /**
     * Height-to-width ratios for the two creative sizes: 627/1200 = 0.5225 and 200/320 = 0.625.
     */
    public static final float [] ratios = new float[] {0.5225f, 0.625f};

    private BatmobiProvider(Context context, AdInfo config){
        // Inherited field, used later for inflating layouts and for Glide image loads.
        this.context = context;
        nativeAds = new HashMap<>();

        BatAdConfig adConfig = new BatAdConfig();
        adConfig.setChannel(config.label);
        adConfig.setAdsNum(50);
        adConfig.setCreatives("1200x627", "320x200");
        BatmobiLib.init(context, "YOUR_BATMOBI_APP_KEY");
    }

    public static BatmobiProvider getInstance() {
        return instance;
    }

    public static void initialize(Context context, AdInfo config){
        instance = new BatmobiProvider(context, config);
    }

    public class Creative {
        public String url = "";
        public float ratio = 1.0f;
    }

    /**
     * Prefers the 1200x627 creative and uses the 320x200 one only when the larger key is absent.
     * If the chosen key maps to a null or empty list, the url stays empty and the ratio stays 1.0,
     * which bindNativeAd treats as no ad.
     */
    public Creative toCreative(Ad ad) {

        Creative creative = new Creative();

        Map<String, List<String>> creatives = ad.getCreatives();

        if (creatives.containsKey("1200x627")) {

            List<String> url1200x627 = creatives.get("1200x627");

            if (url1200x627 != null && url1200x627.size() > 0) {
                creative.url = url1200x627.get(0);
                creative.ratio = ratios[0];
            }

        } else if (creatives.containsKey("320x200")) {

            List<String> url320x200 = creatives.get("320x200");

            if (url320x200 != null && url320x200.size() > 0) {
                creative.url = url320x200.get(0);
                creative.ratio = ratios[1];
            }
        }

        return creative;
    }

    /**
     * Binds only the first ad of the batch, and returns without touching the parent if there are
     * no ads or no creative url.
     */
    private void bindNativeAd(final ViewGroup parent, BatNativeAd nativeAd, int resid) {
        List<Ad> adlist = nativeAd.getAds();

        if (adlist.size() == 0) {
            return;
        }

        final Ad ad = adlist.get(0);

        Creative creative = toCreative(ad);

        if (TextUtils.isEmpty(creative.url)) {
            return;
        }

        RelativeLayout contentView = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resid, parent, false);

        final ImageView iv_banner = (ImageView) contentView.findViewById(AppResources.ViewIds.iv_ad_banner);

        iv_banner.setVisibility(View.VISIBLE);

        // Banner height follows the full screen width in pixels: at 1080 px with a 1200x627
        // creative it is round(0.5225 × 1080) = 564 px.
        iv_banner.getLayoutParams().height = Math.round(creative.ratio * context.getResources().getDisplayMetrics().widthPixels);

        iv_banner.requestLayout();

        Glide.with(iv_banner.getContext().getApplicationContext()).load(creative.url).centerCrop().crossFade().into(iv_banner);

        final ImageView iv_icon = (ImageView) contentView.findViewById(AppResources.ViewIds.iv_native_icon);

        Glide.with(context.getApplicationContext()).load(ad.getIcon()).centerCrop().crossFade().into(iv_icon);

        final TextView tv_title = (TextView) contentView.findViewById(AppResources.ViewIds.tv_native_title);

        String title = ad.getName();
        // An empty name leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }

        final Button btn_action = (Button) contentView.findViewById(AppResources.ViewIds.btn_native_call_to_action);

        btn_action.setText(context.getResources().getString(AppResources.StringIds.install));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Added without removing earlier children, unlike AdmobProvider.showNative.
        parent.addView(contentView, lp);

        nativeAd.registerView(contentView, ad);

        parent.setVisibility(View.VISIBLE);
    }


    /**
     * Null-tolerant; a loaded ad counts only if it holds at least one ad.
     */
    private boolean hasAds(BatNativeAd ad){
        return ad != null && ad.isAdLoaded()
                && ad.getAds() != null && ad.getAds().size() > 0;
    }

    private void loadNativeAd(String adName, String placementId, int numAds){
        // onAdError is empty, so a failed load leaves both caches unchanged.
        BatAdBuild adBuild = new BatAdBuild.Builder(context, placementId, BatAdType.NATIVE.getType(), new IAdListener() {
            @Override
            public void onAdError(AdError adError) {

            }

            @Override
            public void onAdLoadFinish(List<Object> adObjects) {
                if(adObjects == null || adObjects.size() == 0){
                    return;
                }

                Object obj = adObjects.get(0);
                if(obj != null && obj instanceof BatNativeAd) {
                    BatNativeAd ad = (BatNativeAd)obj;
                    if( hasAds(ad) ){
                        // A batch of several ads is kept as the shared native ad,
                        // a single ad is cached per ad name.
                        if( ad.getAds().size() > 1){
                            nativeAd = ad;
                            // Signals listeners that a shared batch is now available.
                            EventBus.getDefault().post(new AdEventMarker());
                        }else {
                            WeakReference<BatNativeAd> ref = nativeAds.get(adName);
                            // The previous single ad for this name is cleaned before being
                            // replaced, so only one stays live per name.
                            if (ref != null) {
                                BatNativeAd pAd = ref.get();
                                if (pAd != null) {
                                    pAd.clean();
                                }
                            }
                            nativeAds.put(adName, new WeakReference(ad));
                            nativeAdHolds.put(adName, ad);
                        }
                    }
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdShowed() {
            }
        }).setAdsNum(numAds).build();
        BatmobiLib.load(adBuild);
    }

    @Override
    public void loadInterstitial(Activity activity, String adName, String placementId) {
        // Requests a 50-ad batch only when the shared slot has no ads, so repeated preloads do not
        // refetch it.
        if(!hasAds(nativeAd)){
            loadNativeAd(adName, placementId, 50);
        }
    }

    @Override
    public void loadAd(Context context, String adName, String placementId) {
        // Single-ad load for this name; its result is what isReady and showFullScreen use.
        loadNativeAd(adName, placementId, 1);
    }

    @Override
    public void showNative(ViewGroup group, String adName, Placement placement, int style) {
        int layoutId;
        // Style 2 uses the home-bottom layout; 1 and any other value use the button-bottom layout.
        switch (style){
            case 1:
                layoutId = AppResources.LayoutIds.native_bat_button_bottom;
                break;
            case 2:
                layoutId = AppResources.LayoutIds.native_bat_home_bottom;
                break;
            default:
                layoutId = AppResources.LayoutIds.native_bat_button_bottom;
                break;
        }
        final int bindLayoutId = layoutId;
        final WeakReference<ViewGroup> groupRef = new WeakReference<>(group);
        // Loads a new ad on every call instead of using either cache.
        BatAdBuild adBuild = new BatAdBuild.Builder(context.getApplicationContext(), placement.placement_id, BatAdType.NATIVE.getType(), new IAdListener() {
            @Override
            public void onAdError(AdError adError) {
                EventBus.getDefault().post(new AdLoadErrorEvent(groupRef, adName, placement.placement_id, style));
            }

            @Override
            public void onAdLoadFinish(List<Object> adObjects) {
                ViewGroup group = groupRef.get();
                // The group was collected while loading, so nothing is shown or reported.
                if( group == null){
                    return;
                }
                if(adObjects == null || adObjects.size() == 0){
                    EventBus.getDefault().post(new AdLoadErrorEvent(groupRef, adName, placement.placement_id, style));
                    return;
                }
                // Posted before the result's type and contents are checked, so it fires even when
                // no ad gets bound.
                EventBus.getDefault().post(new AdEvent(adName, 1));

                Object obj = adObjects.get(0);
                if(obj instanceof BatNativeAd){
                    BatNativeAd ad = (BatNativeAd)obj;
                    if( hasAds(ad) ) {
                        bindNativeAd(group, ad, bindLayoutId);
                    }
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdShowed() {
            }
        }).setAdsNum(1).setCreatives("1200x627", "320x200").build();
        BatmobiLib.load(adBuild);
    }

    @Override
    public boolean isReady(String adName) {
        // True only for a loaded single ad cached under this name by loadAd; the shared batch is
        // not consulted.
        WeakReference<BatNativeAd> pAd = nativeAds.get(adName);
        return pAd != null && hasAds(pAd.get());
    }

    /**
     * Opens the app wall on this name's loaded ad, which leaves the per-name cache (so it is shown once)
     * and takes the place of the shared one.
     */
    @Override
    public void showFullScreen(Context context, String adName) {
        // Cleans the current shared ad first, since the next line overwrites that slot.
        release();
        // Expects an entry under this name, which AdManager.showAd ensures by checking isReady
        // first.
        nativeAd = nativeAds.remove(adName).get();
        nativeAdHolds.remove(adName);
        Intent intent = new Intent(context, BatAppWallActivity.class);
        // Needed because the context may not be an Activity, and starting an activity from such a
        // context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the shared slot, which showFullScreen has just filled.
     */
    public BatNativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public void release() {
        // Emptying the slot makes hasAds false, so the next loadInterstitial fetches a new batch.
        if(nativeAd != null){
            nativeAd.clean();
            nativeAd = null;
        }
    }
}
