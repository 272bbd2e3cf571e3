/*
 * Hosts a swipeable ad card for the charge lock screen. A swipe right past a quarter of the width
 * clicks the ad, and a swipe left past a quarter dismisses it. loadAd requests one native ad with
 * a placement id from preferences. showAd or loadAdImages then fill the card based on the ad
 * object's runtime type: they either bind image, icon and title into the native layout, or put a
 * ready-made banner view in a separate container. A ViewDragHelper moves the card, and its
 * callback sets open or delete flags that computeScroll acts on once settling ends. The last
 * source, style and ad live in static fields for other code to read.
 */
package com.business.scene.scenes.lock.ad;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.batmobi.Ad;
import com.batmobi.BatAdBuild;
import com.batmobi.BatAdType;
import com.batmobi.BatNativeAd;
import com.batmobi.BatmobiLib;
import com.batmobi.chargelock.HttpRequest;
import com.business.image.Picasso;
import com.business.res.R;
import com.business.scene.scenes.lock.LockManager;
import com.business.scene.utils.DebugFlags;
import com.business.scene.utils.DensityUtil;
import com.business.scene.utils.SpHelper;
import com.business.scene.utils.StringUtil;
import com.business.tools.ad.adapter.first.ThirdPartySdkAdapterA;
import com.business.tools.ad.adapter.second.ThirdPartySdkAdapterB;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.fentalix.dsp.view.BannerWebview;
import com.mopub.mobileads.MoPubView;

import java.util.List;

/**
 * The inflated card is this layout's child; the drag helper moves it sideways and the swipe
 * outcome comes from the shouldOpenAd and shouldDeleteAd flags.
 */
public class ChargeLockAdLayout extends FrameLayout {
    private ViewDragHelper dragHelper;
    /**
     * Platform minimum movement in pixels before a move counts as a swipe; used only in the
     * adStyle 1 interception path.
     */
    private int touchSlop;
    private int touchDownX;
    /**
     * Recomputed from each drag position, then read and cleared by computeScroll when settling
     * ends.
     */
    private boolean shouldOpenAd;
    private boolean shouldDeleteAd;
    FrameLayout parentView;
    Context appContext;
    private TextView openAdText;
    private TextView deleteAdText;
    LinearLayout adViewContainer;
    private ImageView adImage;
    TextView adName;
    ImageView adIcon;
    FrameLayout adChoicesViewContainer;
    /**
     * Static, so every instance shares it; showAd and loadAdImages overwrite it and the deletion
     * statistic in computeScroll reports it.
     */
    static int adSource = 1;//1.batmobi广告 2.FB广告 3.admob广告 4.mopub广告 5.dsp广告
    /**
     * Copied from LockManager on each showAd; the value 1 selects the slop-based interception in
     * onInterceptTouchEvent and is forced by the three banner-view sources.
     */
    static int adStyle = 1;
    public static Ad mAd;// Batmobi中返回的广告对象
    /**
     * Reset to 0 on every showAd; nothing in this class sets any other value.
     */
    private static int bmAdType;
    private String placementId;// batmobi广告id
    private NativeExpressAdView admobAdView; // admob广告视图
    private MoPubView mopubView;//mopub广告视图
    private BannerWebview dspWebView;//dsp广告视图
    private ImageView adSingImage;//广告标志
    private TextView adSingFbText;//fb广告标志

    /**
     * Both come from the inflated layout; the native card is hidden whenever a banner view is
     * placed in the independent container.
     */
    LinearLayout nativeAdContainerView;
    LinearLayout independentAdContainer;

    public ChargeLockAdLayout(Context context) {
        this(context, null);
    }

    public ChargeLockAdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChargeLockAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The application context outlives this view and is what the SDK builder, adapters and
        // preferences receive.
        appContext = getContext().getApplicationContext();
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // Inflating with this as root attaches the layout as this view's child, which is the view
        // the drag helper captures.
        View adView = LayoutInflater.from(getContext()).inflate(R.layout.ad_layout, this);
        adViewContainer = (LinearLayout) adView.findViewById(R.id.AdViewContainer);
        adImage = (ImageView) adView.findViewById(R.id.adImage);
        adName = (TextView) adView.findViewById(R.id.adName);
        adIcon = (ImageView) adView.findViewById(R.id.adIcon);
        adSingImage = (ImageView) adView.findViewById(R.id.adSing);
        adSingFbText = (TextView) adView.findViewById(R.id.adSingFB);
        adChoicesViewContainer = (FrameLayout) adView.findViewById(R.id.adChoicesViewContainer);

        nativeAdContainerView = (LinearLayout) findViewById(R.id.nativeAdContainer);
        independentAdContainer = (LinearLayout) findViewById(R.id.independentAdView);
    }

    class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any touched child is captured, so the whole inflated card moves.
            return true;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper treat horizontal moves past touch slop as drags.
            return child.getWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Returning left unchanged lets the card move freely past either edge.
            return left;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // Integer division sets the thresholds: with width 1080, left above 270 sets open,
            // left below -270 sets delete, and anything between leaves both false so the card
            // snaps back.
            shouldOpenAd = left > getWidth() / 4;
            shouldDeleteAd = left < -getWidth() / 4;
            // Needs the two labels from setParentView; the label on the drag side shows its hint
            // and the other is cleared.
            if (left > 0) {
                openAdText.setText(getResources().getString(R.string.cl_fb_ad_open));
                deleteAdText.setText("");
            } else {
                deleteAdText.setText(getResources().getString(R.string.cl_fb_ad_delete));
                openAdText.setText("");
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // Open slides the card fully off to the right, delete fully off to the left, and
            // otherwise back to 0; invalidate starts the computeScroll loop that animates the
            // settle.
            if (shouldOpenAd) {
                dragHelper.settleCapturedViewAt(getWidth(), 0);
                invalidate();
            } else if (shouldDeleteAd) {
                dragHelper.settleCapturedViewAt(-getWidth(), 0);
                invalidate();
            } else {
                dragHelper.settleCapturedViewAt(0, 0);
                invalidate();
            }
        }
    }

    private void hideAdLayout() {
        DebugFlags.log("隐藏广告夫布局");
        if (parentView != null) {
            // The hide task runs on the parent's message queue after 50 ms; with no parent nothing
            // is hidden.
            parentView.postDelayed(new HideAdLayoutTask(this), 50);
        }
    }

    public static int getAdSource() {
        return adSource;
    }

    public static int getAdStyle() {
        return adStyle;
    }

    public static int getBmAdType() {
        return bmAdType;
    }

    public static Ad getmAd() {
        return mAd;
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        // With the empty default, an unset key ends the load with a log and no request.
        placementId = (String) SpHelper.get(appContext, "sp_key_placement_id_charge_lock", "");
        if (StringUtil.isEmpty(placementId)) {
            DebugFlags.log("business_ad", "get chargelock placementId failed");
            return;
        }
        // Asks for one native ad in a single creative size, the same size key showAd later reads
        // the image URL from; the result goes to ChargeLockAdListener along with this layout.
        BatAdBuild build = new BatAdBuild.Builder(appContext, placementId, BatAdType.NATIVE.getType(), new ChargeLockAdListener(this))
                .setAdsNum(1).setCreatives("1200x627").setIThirdSDKs(new ThirdPartySdkAdapterB(appContext), new ThirdPartySdkAdapterA(appContext)).build();

        BatmobiLib.load(build);
    }

    /**
     * 展示广告
     */
    public void showAd(Object adObject) {
        // Clearing the static ad and type first means a null or empty result leaves no earlier ad
        // visible through getmAd.
        mAd = null;
        // Style comes from LockManager; the banner branches below override it with 1 and write it
        // back.
        adStyle = LockManager.getAdStyle();
        bmAdType = 0;
        if (adObject == null) {
            DebugFlags.log("business_ad", "广告为空");
        } else if (adObject instanceof BatNativeAd) { // 展示Batmobi广告
            DebugFlags.log("business_ad", "展示Batmobi广告");
            adSource = 1;
            BatNativeAd nativeAd = (BatNativeAd) adObject;
            List<Ad> ads = nativeAd.getAds();

            // Only the first ad is used; a null list, an empty list or a null first element ends
            // here with mAd still null.
            if ((ads == null) || (ads.size() < 1) || (ads.get(0) == null)) {
                DebugFlags.log("business_ad", "Batmobi返回的广告数组为空");
                return;
            }
            // 取列表中的第一个广告
            Ad bmAd = ads.get(0);
            if (bmAd == null) {
                return;
            }
            mAd = bmAd;
            // BatmobiAdShowCallback handles completion of the cover image load and receives this
            // layout, the ad and its wrapper.
            Picasso.with(getContext().getApplicationContext()).load((String) bmAd.getCreatives("1200x627").get(0)).into(adImage, new BatmobiAdShowCallback(this, bmAd, nativeAd));

            // Without an icon URL the icon view is hidden instead of keeping an earlier image.
            if (!TextUtils.isEmpty(bmAd.getIcon())) {
                Picasso.with(getContext().getApplicationContext()).load(bmAd.getIcon()).into(adIcon);
            } else {
                adIcon.setVisibility(View.GONE);
            }
            adName.setText(bmAd.getName());
            adSingImage.setVisibility(View.VISIBLE);
        } else if (adObject instanceof NativeAd) { // 展示FB广告
            DebugFlags.log("business_ad", "类型：Facebook广告");
            adSource = 2;
            final NativeAd ad = (NativeAd) adObject;
            Picasso.with(getContext().getApplicationContext()).load(ad.getAdCoverImage().getUrl()).into(adImage, new FacebookAdShowCallback(this, ad));

            if (!TextUtils.isEmpty(ad.getAdIcon().getUrl())) {
                Picasso.with(getContext().getApplicationContext()).load(ad.getAdIcon().getUrl()).into(adIcon);
            } else {
                adIcon.setVisibility(View.GONE);
            }

            // An AdChoicesView built for this ad is added to its own container in the card.
            AdChoicesView adChoicesView = new AdChoicesView(appContext, ad, true);
            adChoicesViewContainer.addView(adChoicesView);

            adName.setText(ad.getAdTitle());

            adSingFbText.setVisibility(View.VISIBLE);
        } else if (adObject instanceof NativeExpressAdView) { // 展示Admob广告
            DebugFlags.log("business_ad", "show admob NativeExpressAd");
            adSource = 3;
            adStyle = 1;
            LockManager.setAdStyle(adStyle);
            admobAdView = (NativeExpressAdView) adObject;
            // Banner layout happens only after setParentView has run; otherwise the source and
            // style still change but nothing is shown or recorded.
            if (parentView != null) {
                // A fixed 300 by 250 dp size, converted to pixels, is used for this banner type;
                // the other two banner types wrap content.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dp2px(300.0F), DensityUtil.dp2px(250.0F));
                parentView.setLayoutParams(params);
                parentView.setVisibility(View.VISIBLE);

                // Hides the native card, replaces whatever was in the independent container, and
                // hides the swipe hints because this branch shows a plain view.
                nativeAdContainerView.setVisibility(View.GONE);
                independentAdContainer.removeAllViews();
                independentAdContainer.addView(admobAdView);

                openAdText.setVisibility(View.INVISIBLE);
                deleteAdText.setVisibility(View.INVISIBLE);

                parentView.setTranslationY(-DensityUtil.dp2px(15.0F));

                // Records that an ad was shown and when, under the same preference key in all
                // three banner branches.
                LockManager.saveAdShowState(appContext, 1);
                SpHelper.put(appContext, "show_chargelock_ad_time", System.currentTimeMillis());
            }
        } else if (adObject instanceof MoPubView) { // 展示MoPUb广告
            DebugFlags.log("business_ad", "show mopub MoPubView");
            adSource = 4;
            adStyle = 1;
            LockManager.setAdStyle(adStyle);
            mopubView = (MoPubView) adObject;
            if (parentView != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                parentView.setLayoutParams(params);
                parentView.setVisibility(View.VISIBLE);

                nativeAdContainerView.setVisibility(View.GONE);
                independentAdContainer.removeAllViews();
                independentAdContainer.addView(mopubView);

                openAdText.setVisibility(View.INVISIBLE);
                deleteAdText.setVisibility(View.INVISIBLE);

                parentView.setTranslationY(-DensityUtil.dp2px(15.0F));

                LockManager.saveAdShowState(appContext, 1);
                SpHelper.put(appContext, "show_chargelock_ad_time", System.currentTimeMillis());
            }
        } else if (adObject instanceof BannerWebview) { // 展示Dsp视图
            Log.i("dsp", "adObject instanceof BannerWebview");
            DebugFlags.log("business_ad", "show dsp dspView");
            adSource = 5;
            adStyle = 1;
            LockManager.setAdStyle(adStyle);
            dspWebView = (BannerWebview) adObject;
            if (parentView != null) {
                // Background colour 0 is fully transparent, so the web view shows whatever lies
                // behind it.
                dspWebView.setBackgroundColor(0);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                parentView.setLayoutParams(params);
                parentView.setVisibility(View.VISIBLE);

                nativeAdContainerView.setVisibility(View.GONE);
                independentAdContainer.removeAllViews();
                independentAdContainer.addView(dspWebView);

                openAdText.setVisibility(View.INVISIBLE);
                deleteAdText.setVisibility(View.INVISIBLE);

                parentView.setTranslationY(-DensityUtil.dp2px(15.0F));

                LockManager.saveAdShowState(appContext, 1);
                SpHelper.put(appContext, "show_chargelock_ad_time", System.currentTimeMillis());
            }
        }
    }

    public void destroyAds() {
        // Only the MoPub and DSP views are destroyed here; the view held in admobAdView is not
        // touched.
        if (mopubView != null) {
            mopubView.destroy();
        }
        if (dspWebView != null) {
            dspWebView.destroy();
        }
    }

    /**
     * Loads only the cover image, with separate load callbacks, and sets adSource; unlike showAd
     * it does not clear mAd, read the style, or bind icon and title.
     */
    public void loadAdImages(Object adObject) {
        if (adObject == null) {
            DebugFlags.log("business_ad", "广告为空");
        } else if (adObject instanceof BatNativeAd) { // 展示Batmobi广告
            DebugFlags.log("business_ad", "展示Batmobi广告");
            adSource = 1;
            BatNativeAd nativeAd = (BatNativeAd) adObject;
            List<Ad> ads = nativeAd.getAds();

            // Same validation as showAd: a null or empty list, or a null first ad, stops before
            // any image request.
            if ((ads == null) || (ads.size() < 1) || (ads.get(0) == null)) {
                DebugFlags.log("business_ad", "Batmobi返回的广告数组为空");
                return;
            }
            // 取列表中的第一个广告
            Ad bmAd = ads.get(0);
            if (bmAd == null) {
                return;
            }
            Picasso.with(getContext().getApplicationContext()).load((String) bmAd.getCreatives("1200x627").get(0)).into(adImage, new BatmobiImageLoadCallback(this, bmAd, nativeAd));
        } else if (adObject instanceof NativeAd) { // 展示FB广告
            DebugFlags.log("business_ad", "类型：Facebook广告");
            adSource = 2;
            final NativeAd ad = (NativeAd) adObject;
            Picasso.with(getContext().getApplicationContext()).load(ad.getAdCoverImage().getUrl()).into(adImage, new FacebookImageLoadCallback(this, ad));
        }
    }

    @Override
    public void computeScroll() {
        // continueSettling returns true while the settle animation runs, so invalidate keeps
        // requesting frames until it finishes.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        } else if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            if (shouldOpenAd) {
                shouldOpenAd = false;
                DebugFlags.log("AdLayout", "滑动打开广告");
                // Opening clicks the native card and, if one was shown, the admob view, then hides
                // the layout.
                adViewContainer.performClick();
                if (admobAdView != null) {
                    admobAdView.performClick();
                }

                hideAdLayout();
            }
            if (shouldDeleteAd) {
                shouldDeleteAd = false;
                hideAdLayout();
                // The dismissal statistic carries the current style and source; for example style
                // 1 and source 2 give |104|1|1|2||||||1||1.
                HttpRequest.uploadStatisticData(appContext,
                        "|104|1|" + adStyle + "|" + adSource + "||||||1||1");
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // In style 1, a horizontal move beyond touch slop from the down point is intercepted
            // so this layout takes the gesture. For example, with a 24 px slop, a down at 100 and
            // a move to 130 intercept. Shorter moves and other actions return super.onTouchEvent
            // without consulting the drag helper.
            if(adStyle == 1){
                switch (ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = (int) ev.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(Math.abs((int) ev.getX() - touchDownX) > touchSlop){
                            return true;
                        }
                        break;
                }
                return super.onTouchEvent(ev);
            }

            final int action = MotionEventCompat.getActionMasked(ev);
            // Up or cancel ends any drag in progress and is never intercepted.
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                dragHelper.cancel();
                return false;
            }
        } catch (Exception e) {
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Every event after interception goes to the drag helper; returning true keeps this
            // view receiving the rest of the gesture even if processing throws.
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void setParentView(FrameLayout parentView) {
        this.parentView = parentView;
        // The parent stays hidden until showAd makes it visible. The hint labels are looked up
        // inside the parent, so this must be called with a non-null parent before any drag or
        // banner show.
        this.parentView.setVisibility(View.GONE);
        openAdText = (TextView) this.parentView.findViewById(R.id.mTextViewOpenAd);
        deleteAdText = (TextView) this.parentView.findViewById(R.id.mTextViewDeleteAd);
    }
}
