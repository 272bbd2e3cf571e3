/*
 * Loads Facebook native ads and renders them into views, as a singleton AdProvider created by
 * init() and returned by getInstance(). loadAd preloads one ad per adId. When that ad loads, it
 * destroys the ad cached earlier for the same id, stores the new one weakly in adCache and
 * strongly in loadedAds, and posts an AdEvent of type 2. showNative ignores that cache: it loads a
 * fresh ad for the given Placement, posts type 1, and then fills either a full-screen card
 * (position 3) or a native layout chosen by position. On failure it posts an AdLoadErrorEvent
 * instead. isReady, getAd and destroyAd read or clear the preloaded entries, and showFullScreen
 * opens FullScreenAdActivity with the ad id.
 */
package com.cyvarix.publisher.d;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.cyvarix.publisher.AppResources;
import com.cyvarix.publisher.c.AdEvent;
import com.cyvarix.publisher.c.AdLoadErrorEvent;
import com.cyvarix.publisher.e.AdProvider;
import com.cyvarix.publisher.rest.model.Placement;
import com.cyvarix.publisher.ui.FullScreenAdActivity;
import com.cyvarix.publisher.ui.MaxMediaView;
import com.cyvarix.publisher.ui.ShimmerTextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * FB广告业务
 */
public class FbAdManager extends AdProvider {

    /**
     * Set only by init(). getInstance returns null until init() runs, and a second init() replaces
     * the manager with one whose caches are empty.
     */
    private static FbAdManager instance = null;

    public static void init() {
        instance = new FbAdManager();
    }

    public static FbAdManager getInstance() {
        return instance;
    }

    /**
     * Maps adId to the last ad preloaded for it. The weak referent stays alive because loadedAds
     * holds the same object, so lookups here see it until destroyAd or a newer load replaces it.
     */
    private HashMap<String, WeakReference<NativeAd>> adCache;

    // Holds the loaded ads strongly so they stay reachable until destroyed or replaced.
    private final HashMap<String, NativeAd> loadedAds = new HashMap<String, NativeAd>();

    private FbAdManager() {
        adCache = new HashMap<String, WeakReference<NativeAd>>();
    }

    /**
     * The load is asynchronous and the ad is built on the application context, so a pending load
     * does not keep the caller's Activity reachable. onError is empty, so a failed preload leaves
     * the previous cache entry untouched and posts nothing.
     */
    @Override
    public void loadAd(Context context, final String adId, String placementId) {

        final NativeAd nativeAd = new NativeAd(context.getApplicationContext(), placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // 销毁之前缓存的同一广告位的广告, 再缓存新广告
                WeakReference<NativeAd> adEntryRef = adCache.get(adId);
                // Both checks are needed. A first load for this adId gives a null reference, and a
                // collected ad gives a null referent; in either case nothing is destroyed.
                if (adEntryRef != null) {
                    NativeAd entry = adEntryRef.get();
                    if (entry != null) {
                        entry.destroy();
                    }
                }
                // Both maps are overwritten together. A later destroyAd then finds the new ad, and
                // the destroyed old ad loses its strong reference.
                adCache.put(adId, new WeakReference<NativeAd>(nativeAd));
                loadedAds.put(adId, nativeAd);
                
                // Type 2 marks a preloaded ad that is now in the cache; showNative posts type 1
                // instead.
                EventBus.getDefault().post(new AdEvent(adId, 2));
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Each call creates its own NativeAd that is never put in adCache, so isReady and getAd never
     * see ads shown through here.
     */
    @Override
    public void showNative(final ViewGroup adsRef, final String adId, final Placement placement, final int position) {

        int layoutId;
        // Position 1 and any unlisted value use the button-bottom layout, and 2 uses the
        // home-bottom layout. Position 3 also falls to default, but that layout goes unused
        // because onAdLoaded renders the card for 3.
        switch (position) {
            case 1:
                layoutId = AppResources.LayoutIds.native_fb_button_bottom;
                break;
            case 2:
                layoutId = AppResources.LayoutIds.native_fb_home_bottom;
                break;
            default:
                layoutId = AppResources.LayoutIds.native_fb_button_bottom;
                break;
        }

        Context context = adsRef.getContext();
        final Context applicationContext = context.getApplicationContext();
        final NativeAd nativeAd = new NativeAd(applicationContext, placement.placement_id);
        // The container is held weakly so a pending load does not keep a closed screen's views
        // alive. Both render methods return early once it has been collected.
        final WeakReference<ViewGroup> groupRef = new WeakReference<ViewGroup>(adsRef);

        final int layoutIdRef = layoutId;
        nativeAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                // Callbacks for any other Ad object are ignored.
                if (ad == nativeAd) {
                    // The event is posted before rendering, so it is sent even when the container
                    // has already been collected and nothing gets drawn.
                    EventBus.getDefault().post(new AdEvent(adId, 1));
                        // 位置 3 使用全屏卡片样式
                        if (position == 3) {
                            renderCardAd(groupRef, nativeAd);
                        } else {
                            renderNativeAd(groupRef, nativeAd, layoutIdRef);
                        }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {

                // The error event carries the weak container reference, the ad id, the placement
                // id and the position; this class does not retry by itself.
                Log.w("FbAdManager", "Load FB error " + error.getErrorCode() + " " + error.getErrorMessage());
                EventBus.getDefault().post(new AdLoadErrorEvent(groupRef, adId, placement.placement_id, position));
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Fills an inflated native layout from the ad's text, icon and media, then makes the container
     * visible.
     */
    private void renderNativeAd(final WeakReference<ViewGroup> groupRef, final NativeAd nativeAd, int layoutResId) {
        
        ViewGroup adsRef = groupRef.get();
        if (adsRef == null) {
            return;
        }

        Context context = adsRef.getContext();
        Context applicationContext = context.getApplicationContext();

        // 填充广告
        final RelativeLayout mediaLayout = (RelativeLayout) LayoutInflater.from(applicationContext).inflate(layoutResId, adsRef, false);
        // Inflating with attachToRoot false returns the layout root itself, which is why it can be
        // cast to RelativeLayout; addView then attaches it. Existing children are not removed, so
        // each successful call adds another layout.
        adsRef.addView(mediaLayout);

        // Every layout chosen in showNative must contain all of these ids with these view types. A
        // missing id gives null, and the later setText, setNativeAd or addView throws.
        final RelativeLayout mediaGroup = (RelativeLayout) mediaLayout.findViewById(AppResources.ViewIds.media_group);
        ImageView nativeAdIcon = (ImageView) mediaLayout.findViewById(AppResources.ViewIds.iv_native_icon);
        TextView nativeAdTitle = (TextView) mediaLayout.findViewById(AppResources.ViewIds.tv_native_title);
        TextView nativeAdBody = (TextView) mediaLayout.findViewById(AppResources.ViewIds.tv_native_body);
        MediaView nativeAdMedia = (MediaView) mediaLayout.findViewById(AppResources.ViewIds.mediaview_banner);
        Button nativeAdCallToAction = (Button) mediaLayout.findViewById(AppResources.ViewIds.btn_native_call_to_action);

        ViewGroup adLayoutIcons = (ViewGroup) mediaLayout.findViewById(AppResources.ViewIds.layout_ad_icons);

        // Only a MaxMediaView reports its measured size; a plain MediaView keeps whatever height
        // the layout gives it.
        if (nativeAdMedia instanceof MaxMediaView) {
            ((MaxMediaView)nativeAdMedia).setLayoutListener(new MaxMediaView.LayoutListener() {
                @Override
                public void onMeasured(int width, int height) {
                    // Example: a measure of 1080x600 exceeds 400, so media_group gets 1080x400; a
                    // measure of 1080x300 changes nothing. The params are LinearLayout params, so
                    // media_group's parent must be a LinearLayout for them to apply.
                    int maxHeight = 400;
                    if (height > maxHeight) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, maxHeight);
                        mediaGroup.setLayoutParams(lp);
                    }
                }
            });
        }

        // Setting the Text
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());


        NativeAd.Image adIcon = nativeAd.getAdIcon();
        // The icon is fetched and set on the ImageView by the SDK, so it may appear after the rest
        // of the layout.
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        nativeAdMedia.setNativeAd(nativeAd);
        AdChoicesView adChoiceView;
        // Inserted at index 0, so the AdChoices badge comes before any other views in the icons
        // row.
        adChoiceView = new AdChoicesView(applicationContext, nativeAd, true);
        adLayoutIcons.addView(adChoiceView, 0);

        // Registering the whole inflated layout lets the SDK handle clicks and impressions on any
        // part of it.
        nativeAd.registerViewForInteraction(mediaLayout);
        // The container is made visible only here, after a successful render; on error it keeps
        // its earlier visibility.
        adsRef.setVisibility(View.VISIBLE);

    }

    /**
     * Fills the full-screen card layout with the ad's media, icon, text and call to action.
     */
    private void renderCardAd(final WeakReference<ViewGroup> groupRef, final NativeAd nativeAd) {

        ViewGroup fullscreenAd = groupRef.get();
        if (fullscreenAd == null) {
            return;
        }

        Context c = fullscreenAd.getContext();
        LayoutInflater inflater = LayoutInflater.from(c);
        // With a null root, the layout_* attributes of the inflated root are dropped, so addView
        // applies the container's default layout params.
        View adLayout = inflater.inflate(AppResources.LayoutIds.card_fullscreen_ad, null);
        fullscreenAd.addView(adLayout);
        MediaView mediaViewBanner = (MediaView) adLayout.findViewById(AppResources.ViewIds.mediaview_banner);
        mediaViewBanner.setNativeAd(nativeAd);

        ViewGroup adContainer = (ViewGroup) adLayout.findViewById(AppResources.ViewIds.rl_ad_container);
        // Tilts the container once from 0 to -3 degrees over the default animation duration and
        // leaves it rotated.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(adContainer, "rotation", 0f, -3f);
        objectAnimator.start();

        ImageView ivIcon = (ImageView) adLayout.findViewById(AppResources.ViewIds.iv_ad_icon);
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, ivIcon);
        ImageView ivRating = (ImageView) adLayout.findViewById(AppResources.ViewIds.iv_ad_rating);
        // The rating image is sized to the icon's reported width so the two line up. This throws
        // if the ad has no icon image.
        ivRating.getLayoutParams().width = adIcon.getWidth();
        ivRating.requestLayout();
        TextView tvTitle = (TextView) adLayout.findViewById(AppResources.ViewIds.tv_ad_title);
        String adTitle = nativeAd.getAdTitle();
        // An empty or null title or body keeps the layout's own default text.
        if (!TextUtils.isEmpty(adTitle)) {
            tvTitle.setText(adTitle);
        }
        TextView tvDesc = (TextView) adLayout.findViewById(AppResources.ViewIds.tv_ad_desc);
        String adBody = nativeAd.getAdBody();
        if (!TextUtils.isEmpty(adBody)) {
            tvDesc.setText(adBody);
        }

        // MediaView is itself a ViewGroup, so the AdChoices badge is placed inside the media view
        // at index 0.
        ViewGroup adLayoutIcons = mediaViewBanner;
        AdChoicesView adChoiceView;
        adChoiceView = new AdChoicesView(c, nativeAd, true);
        adLayoutIcons.addView(adChoiceView, 0);

        final ShimmerTextView tvCall = (ShimmerTextView) adLayout.findViewById(AppResources.ViewIds.tv_ad_action);
        String adCallToAction = nativeAd.getAdCallToAction();
        // The shimmer animation starts only when there is call-to-action text to show.
        if (!TextUtils.isEmpty(adCallToAction)) {
            tvCall.setText(adCallToAction);
            tvCall.startAnimation();
        }

        // Unlike renderNativeAd, this does not change the container's visibility.
        nativeAd.registerViewForInteraction(adLayout);
    }

    /**
     * True only when a preloaded ad for adId is still referenced and the SDK reports it loaded.
     * The two get() calls agree because loadedAds keeps the referent strongly reachable.
     */
    @Override
    public boolean isReady(String adId) {
        WeakReference<NativeAd> adEntryRef = adCache.get(adId);
        return adEntryRef != null
                && adEntryRef.get() != null
                && adEntryRef.get().isAdLoaded();
    }

    /**
     * Returns null when adId was never preloaded, was destroyed, or its ad has been collected.
     */
    public NativeAd getAd(String adId) {
        WeakReference<NativeAd> adEntryRef = adCache.get(adId);
        return adEntryRef == null ? null : adEntryRef.get();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the activity from a non-Activity context. The
     * activity receives the id under the "ad_id" extra.
     */
    @Override
    public void showFullScreen(Context context, String adId) {
        Intent intent = new Intent(context, FullScreenAdActivity.class);
        intent.putExtra("ad_id", adId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Both entries are removed only while the weak referent is still alive; if it has been
     * collected, the stale weak entry stays in adCache.
     */
    public void destroyAd(String adId) {
        WeakReference<NativeAd> adEntryRef = adCache.get(adId);
        if (adEntryRef != null) {
            NativeAd entry = adEntryRef.get();
            if (entry != null) {
                entry.destroy();
                adCache.remove(adId);
                loadedAds.remove(adId);
            }
        }
    }
}
