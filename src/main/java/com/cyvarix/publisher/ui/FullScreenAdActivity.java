/*
 * Displays one native ad full screen. onCreate reads the ad_id extra and fetches that ad from
 * FbAdManager. If the ad is loaded, renderAd inflates a layout, fills in the media, icon, title,
 * body and call-to-action, adds the layout to the container and registers it for interaction. The
 * call-to-action shimmer runs between onStart and onStop, and onDestroy asks the manager to
 * destroy the ad under the same id.
 */
package com.cyvarix.publisher.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.cyvarix.publisher.AppResources;
import com.cyvarix.publisher.d.FbAdManager;

public class FullScreenAdActivity extends Activity {

    private ViewGroup container;
    private ShimmerTextView ctaView;

    private String adId;

    private void loadAd(){
        NativeAd ad = FbAdManager.getInstance().getAd(adId);
        if (ad != null && ad.isAdLoaded()){
            renderAd(ad);
        }
    }

    private void renderAd(NativeAd nativeAd){
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        // Sizes the media view to the cover's aspect ratio across the screen width minus 40dp. For
        // a 1200x628 cover on a 1080px-wide screen at density 3, the ratio is about 0.523,
        // extraWidth is 120px and calcHeight is round(0.523 * 960) = 502px.
        float ratio = 1.0f * adCoverImage.getHeight() / adCoverImage.getWidth();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int extraWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
        int calcHeight = Math.round(ratio * (metrics.widthPixels - extraWidth));

        View root = LayoutInflater.from(this).inflate(AppResources.LayoutIds.container_fullscreen_ad, null);
        MediaView mediaView = (MediaView) root.findViewById(AppResources.ViewIds.mediaview_banner);
        mediaView.getLayoutParams().height = calcHeight;
        mediaView.requestLayout();
        mediaView.setNativeAd(nativeAd);

        ImageView iconView = (ImageView) root.findViewById(AppResources.ViewIds.iv_ad_icon);
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        // The icon view takes the icon image's own pixel size, and the rating view matches that
        // width.
        iconView.getLayoutParams().height = adIcon.getHeight();
        iconView.getLayoutParams().width = adIcon.getWidth();
        iconView.requestLayout();
        NativeAd.downloadAndDisplayImage(adIcon, iconView);

        ImageView starView = (ImageView) root.findViewById(AppResources.ViewIds.iv_ad_rating);
        starView.getLayoutParams().width = adIcon.getWidth();
        starView.requestLayout();

        TextView titleView = (TextView) root.findViewById(AppResources.ViewIds.tv_ad_title);
        String adTitle = nativeAd.getAdTitle();
        // Title, body and call-to-action are set only when non-empty; otherwise the layout's own
        // text stays.
        if (!TextUtils.isEmpty(adTitle)){
            titleView.setText(adTitle);
        }

        TextView descriptionView = (TextView) root.findViewById(AppResources.ViewIds.tv_ad_desc);
        String adBody = nativeAd.getAdBody();
        if (!TextUtils.isEmpty(adBody)){
            descriptionView.setText(adBody);
        }

        ctaView = (ShimmerTextView) root.findViewById(AppResources.ViewIds.tv_ad_action);
        String adCall = nativeAd.getAdCallToAction();
        if (!TextUtils.isEmpty(adCall)){
            ctaView.setText(adCall);
            // The shimmer starts only when there is call-to-action text.
            ctaView.startAnimation();
        }

        // The view is attached to the container before registerViewForInteraction is called on it.
        container.addView(root);
        nativeAd.registerViewForInteraction(root);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_fullscreen_ad);

        // The container must be looked up before loadAd, since renderAd adds to it.
        container = (ViewGroup) findViewById(AppResources.ViewIds.fl_ad_container);
        adId = getIntent().getStringExtra("ad_id");

        loadAd();

        ImageView v = (ImageView) findViewById(AppResources.ViewIds.iv_close_btn);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whether or not the ad was rendered, using the id read in onCreate.
        FbAdManager.getInstance().destroyAd(adId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // ctaView stays null until renderAd runs, which happens only for a loaded ad. On the first
        // start this call changes nothing, because startAnimation ignores calls while already
        // animating.
        if (ctaView != null) ctaView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (ctaView != null) ctaView.stopAnimation();
    }
}
