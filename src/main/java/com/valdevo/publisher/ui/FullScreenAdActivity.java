/*
 * Shows one cached native ad full screen, looked up by the "ad_id" intent extra. The Facebook
 * cache is checked first, and the Batmobi cache is used only when Facebook has no loaded ad under
 * that id. Both render paths inflate the same container layout and hide the cover view the other
 * network would use. They size the cover to the screen width minus 40dp at the ad's aspect ratio,
 * fill in the icon and text, add the result to adContainer and register it with the ad. onDestroy
 * drops the id from both caches.
 */
package com.valdevo.publisher.ui;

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

import com.batmobi.Ad;
import com.batmobi.BatNativeAd;
import com.bumptech.glide.f_2;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.valdevo.publisher.IdRes;
import com.valdevo.publisher.LayoutRes;
import com.valdevo.publisher.StringRes;
import com.valdevo.publisher.batmobi.AdStyle;
import com.valdevo.publisher.batmobi.BatAdCache;
import com.valdevo.publisher.facebook.FacebookAdCache;

import java.util.List;

//-------------------------------------------------------------------------------------------------------------------
public class FullScreenAdActivity extends Activity{
    /**
     * Parent that receives the single inflated ad view.
     */
    private ViewGroup adContainer;
    /**
     * Key shared by both caches, used for lookup at creation and for removal in onDestroy.
     */
    private String adId;



//-------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_fullscreen_ad);

        adContainer = (ViewGroup) findViewById(IdRes.fl_ad_container);
        adId = getIntent().getStringExtra("ad_id");
        showCachedAd();

        ((ImageView) findViewById(IdRes.iv_close_btn)).setOnClickListener(new FullScreenCloseListener(FullScreenAdActivity.this));
        return;
    }



//-------------------------------------------------------------------------------------------------------------------
    private void showCachedAd() {
        NativeAd fbAd = FacebookAdCache.getInstance().getAd(adId);
        // An ad that is cached but not yet loaded counts as absent. If neither cache holds a
        // loaded ad, the container stays empty.
        if(fbAd != null && fbAd.isAdLoaded()) {
            renderFacebookAd(fbAd);
        }
        else {
            BatNativeAd batAd = BatAdCache.getInstance().getAd(adId);
            if(batAd != null && batAd.isAdLoaded()) {
                renderBatAd(batAd);
            }
        }
        return;
    }



//-------------------------------------------------------------------------------------------------------------------
    private void renderBatAd(BatNativeAd batAd) {
        List<Ad> adList = batAd.getAds();
        // An empty list shows nothing. Otherwise only the first ad is rendered.
        if(adList.size() == 0) {
            return;
        }

        Ad appAd = adList.get(0);
        // The cached style supplies both the cover aspect ratio and the cover image URL.
        AdStyle adStyle = BatAdCache.getInstance().getStyle(appAd);

        //get correct cover dimensions
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 40dp converted to pixels. At density 2.0 this is 80px, so a 1080px-wide screen gives a
        // cover width of 1000px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
        // Treated as height divided by width: a ratio of 0.5 with a width of 1000 gives a height
        // of 500.
        float ratio = adStyle.aspectRatio;
        int coverWidth = (metrics.widthPixels - padding);
        int coverHeight = Math.round(ratio * coverWidth);

        //inflate layout
        LayoutInflater inflater = LayoutInflater.from(this);
        // With a null parent, the layout's root params are not applied, and addView later gives
        // the view default params.
        View rootView = inflater.inflate(LayoutRes.container_fullscreen_ad, null);

        //make the mediaview invisible
        View mediaView = rootView.findViewById(IdRes.mediaview_banner);
        // INVISIBLE rather than GONE, so the view keeps its place in the layout.
        mediaView.setVisibility(View.INVISIBLE);

        //load cover image
        ImageView coverImage = (ImageView) rootView.findViewById(IdRes.iv_banner_cover);
        coverImage.setVisibility(View.VISIBLE);
        // Only the height is changed; the width stays as the layout defines it.
        coverImage.getLayoutParams().height = coverHeight; //just set height.
        // The params were edited in place, so a new layout pass must be requested for the height
        // to take effect.
        coverImage.requestLayout();
        f_2.b(getApplicationContext()).a(adStyle.imageUrl).b().c().a(coverImage);

        //load app icon
        ImageView appIcon = (ImageView) rootView.findViewById(IdRes.iv_ad_icon);
        String iconUrl = appAd.getIcon();
        f_2.b(getApplicationContext()).a(iconUrl).b().c().a(appIcon);

        //load text
        TextView titleText = (TextView) rootView.findViewById(IdRes.tv_ad_title);
        String title = appAd.getName();
        if(!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        TextView descText = (TextView) rootView.findViewById(IdRes.tv_ad_desc);
        String desc = appAd.getDescription();
        if(!TextUtils.isEmpty(desc)) {
            descText.setText(desc);
        }

        TextView actionText = (TextView) rootView.findViewById(IdRes.tv_ad_action);
        // Batmobi ads always show the fixed install label here, unlike the Facebook path, which
        // uses the ad's own call-to-action text.
        String actionStr = getResources().getString(StringRes.install);
        actionText.setText(actionStr);

        //inflate onto container
        adContainer.addView(rootView);
        // Called after the view is attached to the container, binding the whole inflated view to
        // this ad.
        batAd.registerView(rootView, appAd);

        return;
    }



//-------------------------------------------------------------------------------------------------------------------
    private void renderFacebookAd(NativeAd fbAd) {
        //get correct cover dimensions
        NativeAd.Image coverAdImage = fbAd.getAdCoverImage();
        // The ratio is computed in floating point from the cover's pixel size. For example, 628
        // high by 1200 wide gives 0.5233, which with a 1000px cover width rounds to a height of
        // 523.
        float ratio = (1.0f * coverAdImage.getHeight()) / coverAdImage.getWidth();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
        int coverWidth = (metrics.widthPixels - padding);
        int coverHeight = Math.round(ratio * coverWidth);

        //inflate layout
        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(LayoutRes.container_fullscreen_ad, null);

        //make the bat cover image invisible
        View coverImage = rootView.findViewById(IdRes.iv_banner_cover);
        // Hides the ImageView cover that the Batmobi path uses, since the MediaView shows the
        // cover here.
        coverImage.setVisibility(View.INVISIBLE);

        //load cover using facebook mediaview
        MediaView mediaView = (MediaView) rootView.findViewById(IdRes.mediaview_banner);
        mediaView.getLayoutParams().height = coverHeight; //just set height.
        mediaView.requestLayout();
        mediaView.setNativeAd(fbAd);

        //load app icon
        ImageView appIcon = (ImageView) rootView.findViewById(IdRes.iv_ad_icon);
        NativeAd.Image iconAdImage = fbAd.getAdIcon();
        // The icon is sized to the image's reported pixel size, not to screen density.
        appIcon.getLayoutParams().height = iconAdImage.getHeight();
        appIcon.getLayoutParams().width = iconAdImage.getWidth();
        appIcon.requestLayout();
        NativeAd.downloadAndDisplayImage(iconAdImage, appIcon);

        //size rating icon to the icon width
        ImageView ratingIcon = (ImageView) rootView.findViewById(IdRes.iv_ad_rating);
        // Only the width is set, so the rating row lines up with the icon above it.
        ratingIcon.getLayoutParams().width = iconAdImage.getWidth();
        ratingIcon.requestLayout();

        //load text
        TextView titleText = (TextView) rootView.findViewById(IdRes.tv_ad_title);
        String title = fbAd.getAdTitle();
        if(!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        TextView descText = (TextView) rootView.findViewById(IdRes.tv_ad_desc);
        String desc = fbAd.getAdBody();
        if(!TextUtils.isEmpty(desc)) {
            descText.setText(desc);
        }

        TextView actionText = (TextView) rootView.findViewById(IdRes.tv_ad_action);
        String actionStr = fbAd.getAdCallToAction();
        if(!TextUtils.isEmpty(actionStr)) {
            // An empty call to action leaves whatever text the layout defines.
            actionText.setText(actionStr);
        }

        //inflate onto container
        adContainer.addView(rootView);
        // The whole root view is registered, so every part of the rendered ad is tied to this ad.
        fbAd.registerViewForInteraction(rootView);

        return;
    }



//-------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the id from both caches regardless of which one supplied the displayed ad.
        FacebookAdCache.getInstance().remove(adId);
        BatAdCache.getInstance().remove(adId);
    }
}
