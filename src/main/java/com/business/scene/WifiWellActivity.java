/*
 * Shows a one-off ad card for the wifi scene, taking its ad from the static WifiScene.adObjects
 * list that is filled elsewhere. onCreate lays out the window, reads the "scene" parcel, binds the
 * views and hands the list to showAd. showAd takes the list's first element and fills the shared
 * card layout for a Bat, Facebook, Google express or MoPub ad, then reports a show and uploads a
 * statistics record; an empty list or any exception finishes the activity. Each SDK listener holds
 * the activity weakly and closes it on a click or open, and onDestroy frees the ad views and
 * clears the static list.
 */
package com.business.scene;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.batmobi.Ad;
import com.batmobi.AdError;
import com.batmobi.BatAdListener;
import com.batmobi.BatNativeAd;
import com.batmobi.chargelock.HttpRequest;
import com.business.res.AppResources;
import com.business.image.Picasso;
import com.business.scene.bean.WifiSceneCase;
import com.business.scene.common.SceneShowHelper;
import com.business.scene.scenes.wifi.WifiScene;
import com.business.scene.utils.DebugFlags;
import com.business.scene.utils.DensityUtil;
import com.business.scene.utils.SpHelper;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;
import com.fentalix.dsp.view.BannerWebview;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WifiWellActivity extends Activity {

    private ImageView adContentView;
    private ImageView adIconView;
    private ImageView closeButton;
    private TextView titleView;
    private TextView subtitleView;
    private TextView installButton;
    private RelativeLayout adLayout;
    private TextView wifiSubtitleView;
    private MoPubView mopubView;
    private NativeExpressAdView expressAdView;

    private BannerWebview bannerWebView;

    private WifiSceneCase sceneCase;

    /**
     * Holds the Bat ads taken from batNativeAd.getAds(); nativeAds below holds the caller's list
     * when its first element is a Facebook NativeAd. onDestroy empties and nulls both.
     */
    private List<Ad> ads = new ArrayList<>();

    private List<Object> nativeAds = new ArrayList<>();
    private BatNativeAd batNativeAd;
    private List<String> creatives;
    /**
     * Both URLs stay null unless the chosen ad supplies them; a null or empty URL skips the
     * Picasso load, so that image view keeps whatever the layout gave it.
     */
    private String coverImageUrl = null;
    private String iconUrl = null;

    /**
     * clickMode in the case read here later decides which view receives ad clicks.
     */
    private void loadSceneCase() {
        sceneCase = getIntent().getExtras().getParcelable("scene");

        if (sceneCase == null) {
            finish();
        }
    }

    /**
     * Only the first element of the list is looked at, and its type picks the source: a
     * BatNativeAd contributes the first of its own ads, while a Facebook NativeAd,
     * NativeExpressAdView or MoPubView is used as it is. For example, [BatNativeAd holding a1, a2]
     * shows a1 only. Any other type leaves obj null, and the activity finishes.
     */
    private void showAd(List<Object> ads) {

        if (ads == null) {
            finish();
            return;
        } else if (ads.size() == 0) {
            finish();
            return;
        } else if (ads.get(0) == null) {
            finish();
            return;
        }

        Object obj = null;
        int adType = 2;//1、bat，2、facebook，3、google，4、mopub
        if (ads.get(0) instanceof BatNativeAd) {
            batNativeAd = (BatNativeAd) ads.get(0);
            this.ads = batNativeAd.getAds();
            obj = this.ads.get(0);

        } else if (ads.get(0) instanceof NativeAd) {
            nativeAds = ads;
            obj = nativeAds.get(0);
        } else if (ads.get(0) instanceof NativeExpressAdView) {
            obj = ads.get(0);
        } else if (ads.get(0) instanceof MoPubView) {
            obj = ads.get(0);
        }

        if (obj == null) {
            finish();
            return;
        }

        // The card, wifi subtitle and close button are revealed only after a usable ad object was
        // found; every earlier exit finishes without touching them.
        adLayout.setVisibility(View.VISIBLE);
        wifiSubtitleView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);

        // Any exception while binding, including a NumberFormatException from a non-numeric
        // clickMode, reaches the catch below and finishes the activity rather than leaving a
        // half-filled card.
        try {
            if (obj instanceof NativeAd) {

                NativeAd n = ((NativeAd) obj);
                NativeAd.Image coverImage = n.getAdCoverImage();
                NativeAd.Image iconImage = n.getAdIcon();
                if (coverImage != null) {
                    coverImageUrl = coverImage.getUrl();
                }

                if (iconImage != null) {
                    iconUrl = iconImage.getUrl();
                }

                if (!TextUtils.isEmpty(coverImageUrl)) {
                    Picasso.with(getApplicationContext()).load(coverImageUrl).into(adContentView);
                }

                if (!TextUtils.isEmpty(iconUrl)) {
                    Picasso.with(getApplicationContext()).load(iconUrl).into(adIconView);
                }

                // Concatenating with "" turns a null title or body into the text "null" instead of
                // passing null to setText.
                titleView.setText("" + n.getAdTitle());
                subtitleView.setText("" + n.getAdBody());
                // A null or empty call-to-action falls back to the label "INSTALL"; the Bat branch
                // does the same with its recommend message.
                installButton.setText(TextUtils.isEmpty(n.getAdCallToAction()) ? "INSTALL" : n.getAdCallToAction());

                // The AdChoicesView is added to the card for the Facebook ad only.
                AdChoicesView adChoicesView = new AdChoicesView(this, n, true);
                RelativeLayout.LayoutParams adChoicesParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                adLayout.addView(adChoicesView, adChoicesParams);
                // A clickMode of "1" registers just the install button; any other number registers
                // the whole card. For example, "1" makes installButton clickable, while "0" makes
                // adLayout clickable.
                int c = Integer.parseInt(sceneCase.clickMode);
                n.registerViewForInteraction(c == 1 ? installButton : adLayout);
                n.setAdListener(new WifiAdListener(this));
            } else if (obj instanceof Ad) {
                adType = 1;
                Ad ad = (Ad) obj;

                // The Bat creative is requested under the size key "1200x627"; only the first
                // returned URL is loaded, and a null or empty list leaves the content image
                // unchanged.
                creatives = ad.getCreatives("1200x627");
                iconUrl = ad.getIcon();
                if (creatives != null && creatives.size() > 0) {
                    if (!TextUtils.isEmpty(creatives.get(0))) {
                        Picasso.with(getApplicationContext()).load(creatives.get(0)).into(adContentView);
                    }
                }

                if (!TextUtils.isEmpty(iconUrl)) {
                    Picasso.with(getApplicationContext()).load(iconUrl).into(adIconView);
                }

                titleView.setText("" + ad.getName());
                subtitleView.setText("" + ad.getDescription());
                installButton.setText(TextUtils.isEmpty(ad.getRecommendMessage()) ? "INSTALL" : ad.getRecommendMessage());
                int c = Integer.parseInt(sceneCase.clickMode);
                // Registration and the listener both go through batNativeAd, not through the Ad
                // itself; the listener closes the activity on click.
                batNativeAd.registerView(c == 1 ? installButton : adLayout, ad);
                batNativeAd.setAdListener(new WifiBatAdListener(this));


            } else if (obj instanceof NativeExpressAdView) {
                adType =3;
                // The express and MoPub banners replace every child of the card, so the native
                // title, icon and button views leave the layout before the banner is added,
                // centred horizontally.
                adLayout.removeAllViews();
                adLayout.setBackgroundColor(getResources().getColor(AppResources.ColorRes.transparent));
                // The card keeps at least 280 dp of height, converted to pixels, while the express
                // view itself is sized by wrap_content.
                adLayout.setMinimumHeight(DensityUtil.dp2px(280.0F));

                expressAdView = (NativeExpressAdView) obj;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adLayout.addView(expressAdView, params);
                expressAdView.setAdListener(new WifiGoogleAdListener(this));

            } else if (obj instanceof MoPubView) {

                adType = 4;
                adLayout.removeAllViews();
                adLayout.setBackgroundColor(getResources().getColor(AppResources.ColorRes.transparent));

                mopubView = (MoPubView) obj;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adLayout.addView(mopubView, params);
                mopubView.setBannerAdListener(new WifiBannerAdListener(this));

            } else if (obj instanceof BannerWebview) {

                adLayout.removeAllViews();
                adLayout.setBackgroundColor(getResources().getColor(AppResources.ColorRes.transparent));

                bannerWebView = (BannerWebview) obj;
                bannerWebView.setBackgroundColor(Color.TRANSPARENT);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adLayout.addView(bannerWebView, params);
            }

            // The record is pipe-separated and carries the ad type and the stored wifi placement
            // id, which is an empty string if none was saved. The BannerWebview branch leaves
            // adType at its starting value of 2.
            SceneShowHelper.onShow(this);

            String info = "|102|1||" + adType + "||||"
                    + (String) SpHelper.get(this, "sp_key_placement_id_wifi", "") + "||||" + 1;
            HttpRequest.uploadStatisticData(this, info);


        } catch (Exception e) {
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }

            finish();
        }
    }

    /**
     * Binds the card's views by resource id and wires the close button to finish().
     */
    private void initViews() {

        adContentView = (ImageView) findViewById(AppResources.IdRes.img_ad_content);
        adIconView = (ImageView) findViewById(AppResources.IdRes.img_ad_icon);
        closeButton = (ImageView) findViewById(AppResources.IdRes.img_close);
        titleView = (TextView) findViewById(AppResources.IdRes.text_ad_title);
        subtitleView = (TextView) findViewById(AppResources.IdRes.text_ad_sub);
        installButton = (TextView) findViewById(AppResources.IdRes.text_install);
        adLayout = (RelativeLayout) findViewById(AppResources.IdRes.layout_ad);
        wifiSubtitleView = (TextView) findViewById(AppResources.IdRes.text_wifi_sub);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Touches outside the window do not close it, so the screen ends through the close button,
        // an ad click or an error path.
        setFinishOnTouchOutside(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance finishes at once, because the earlier instance's onDestroy has set
        // WifiScene.adObjects to null and there is no ad left to show.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, -2);
        setContentView(AppResources.LayoutRes.layout_wifi_well);

        // The order matters: showAd dereferences both sceneCase and the bound views, so they must
        // be set first.
        loadSceneCase();
        initViews();
        showAd(WifiScene.adObjects);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The express, MoPub and web banner views are destroyed through their own destroy calls
        // before the references are dropped.
        if (expressAdView != null) {
            expressAdView.destroy();
            expressAdView = null;
        }

        if (mopubView != null) {
            mopubView.destroy();
            mopubView = null;
        }

        if (bannerWebView != null) {
            bannerWebView.destroy();
            bannerWebView = null;
        }

        sceneCase = null;
        // Clearing the static list stops a later launch from showing these same ad objects and
        // stops the static field from holding them.
        WifiScene.adObjects = null;

        if (ads != null) {
            ads.clear();
            ads = null;
        }

        if (nativeAds != null) {
            nativeAds.clear();
            nativeAds = null;
        }

        batNativeAd = null;

        if (creatives != null) {
            creatives.clear();
            creatives = null;
        }

    }

    /**
     * The weak reference lets the SDK keep this listener without keeping a finished activity
     * alive. Opening the express ad closes the screen.
     */
    private static class WifiGoogleAdListener extends AdListener {

        private WeakReference<Activity> activityRef;

        public WifiGoogleAdListener(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Activity act = activityRef.get();
            if (act != null) {
                act.finish();
            }
        }
    }

    /**
     * Only a click has an effect here, and it closes the activity; the success, failure, show and
     * error callbacks are ignored.
     */
    private static class WifiBatAdListener implements BatAdListener {
        private WeakReference<Activity> activityRef;

        public WifiBatAdListener(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAdSuccess(List<Ad> list, List<Object> list1) {

        }

        @Override
        public void onAdFail() {

        }

        @Override
        public void onAdClick() {
            Activity act = activityRef.get();
            if (act != null) {
                act.finish();
            }
        }

        @Override
        public void onAdShow() {

        }

        @Override
        public void onAdError(AdError adError) {

        }
    }

    /**
     * The Facebook listener closes the activity when the ad is clicked and does nothing for load,
     * error or impression.
     */
    private static class WifiAdListener implements com.facebook.ads.AdListener {
        private WeakReference<Activity> activityRef;

        public WifiAdListener(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {

        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
            Activity act = activityRef.get();
            if (act != null) {
                act.finish();
            }
        }

        public void onLoggingImpression(com.facebook.ads.Ad ad) {

        }
    }

    /**
     * The MoPub listener closes the activity when the banner is clicked; every other banner event
     * is ignored.
     */
    private static class WifiBannerAdListener implements MoPubView.BannerAdListener {
        private WeakReference<Activity> activityRef;

        public WifiBannerAdListener(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onBannerLoaded(MoPubView banner) {

        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {

        }

        @Override
        public void onBannerClicked(MoPubView banner) {

            Activity act = activityRef.get();
            if (act != null) {
                act.finish();
            }
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {

        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {

        }
    }
}
