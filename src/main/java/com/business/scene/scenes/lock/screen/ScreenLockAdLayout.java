/*
 * Hosts the lock-screen ad card. It loads one native ad through BatmobiLib using a placement id
 * kept in preferences, then fills the card from whichever ad object showAd receives. Batmobi and
 * Facebook native ads go into the native card views. AdMob, MoPub and DSP banner views replace the
 * contents of a separate container and hide the native card. A ViewDragHelper lets the user drag
 * the card sideways: releasing beyond a quarter of the width to the right opens the ad, to the
 * left dismisses it, and either way a HideAdTask is then posted on the parent view. Ad source,
 * style and the current ad are static, so every instance shares them and other code reads them
 * through the static getters. setParentView supplies the prompt labels and the outer container, so
 * it has to be called before a drag or a banner display uses them.
 */
package com.business.scene.scenes.lock.screen;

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
import com.business.res.AppResources;
import com.business.scene.scenes.lock.LockManager;
import com.business.scene.utils.DebugFlags;
import com.business.scene.utils.DensityUtil;
import com.business.scene.utils.SpHelper;
import com.business.scene.utils.StringUtil;
import com.business.scene.widget.RoundImageView;
import com.business.tools.ad.adapter.first.ThirdPartySdkAdapterA;
import com.business.tools.ad.adapter.second.ThirdPartySdkAdapterB;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.fentalix.dsp.view.BannerWebview;
import com.mopub.mobileads.MoPubView;

import java.util.List;

public class ScreenLockAdLayout extends FrameLayout {

    private ViewDragHelper dragHelper;// 拖动ViewDragHelper
    /**
     * Holds the X position of the last ACTION_DOWN, used only in the style-1 intercept path to
     * measure horizontal travel.
     */
    private int downX;// 接收触摸事件的X位置
    /**
     * Holds the platform's scaled touch slop in pixels; horizontal movement beyond it starts
     * interception.
     */
    private int touchSlop;// 最小滑动距离
    FrameLayout parentView;// 解锁界面文本区域容器
    private TextView openAdText;// 解锁提示，打开广告
    private TextView deleteAdText;// 解锁提示，删除广告
    /**
     * These drag flags are recomputed on every position change and acted on once in computeScroll,
     * when the drag helper becomes idle.
     */
    private boolean openAdFlag;// 拖动打开广告标记
    private boolean deleteAdFlag;// 拖动删除广告标记
    private RoundImageView adSingImage;// 热门广告图标
    private TextView adSingFBText;// FB广告下图标

    private MoPubView mopubView;// moPub广告
    private BannerWebview bannerWebview;// dsp广告

    Context context;// 上下文
    LinearLayout adViewContainer;
    private ImageView adImage;// 广告图片
    TextView adName;// 广告标题
    ImageView adIcon;// 广告图标
    FrameLayout adChoicesViewContainer;// FB广告Choices View Container only for facebook
    LinearLayout nativeAdContainer;
    private LinearLayout independentAdContainer;
    private String placementId;// 该广告展示类型对应placementId

    //展示广告的信息
    static int adSource = 1;// 默认广告来源Batmobi
    /**
     * At the start of each showAd the style is reloaded from LockManager, and it is forced to 1
     * for all three banner types. A value of 1 selects the touch-slop branch in
     * onInterceptTouchEvent.
     */
    static int adStyle = 1;// 默认广告样式
    private static int bmAdType;
    /**
     * This is cleared at the start of each showAd.
     */
    static Ad mAd;

    public ScreenLockAdLayout(Context context) {
        this(context, null);
    }

    public ScreenLockAdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenLockAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The stored context is the application context. It is used for preferences, ad requests,
        // AdChoicesView and statistics.
        this.context = getContext().getApplicationContext();
        //拖动视图
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        //最小滑动距离
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        //父容器
        View screenLockAdLayout = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.screen_ad_layout, this);

        //广告容器
        adViewContainer = (LinearLayout) screenLockAdLayout.findViewById(AppResources.IdRes.AdViewContainer);
        //广告图片
        adImage = (ImageView) screenLockAdLayout.findViewById(AppResources.IdRes.adImage);
        //广告标题
        adName = (TextView) screenLockAdLayout.findViewById(AppResources.IdRes.adName);
        //广告图标
        adIcon = (ImageView) screenLockAdLayout.findViewById(AppResources.IdRes.adIcon);
        //热门广告图标
        adSingImage = (RoundImageView) screenLockAdLayout.findViewById(AppResources.IdRes.adSing);
        //底部Sing
        adSingFBText = (TextView) screenLockAdLayout.findViewById(AppResources.IdRes.adSingFB);

        //facebook广告，choices容器
        adChoicesViewContainer = (FrameLayout) findViewById(AppResources.IdRes.adChoicesViewContainer);
        //本地广告容器
        nativeAdContainer = (LinearLayout) findViewById(AppResources.IdRes.nativeAdContainer);
        //独立广告位容器
        independentAdContainer = (LinearLayout) findViewById(AppResources.IdRes.independentAdContainer);
    }

    class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child may be captured, so the whole inflated card moves as one piece.
            return true;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child.getWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // Returning the width gives a non-zero vertical range. Vertical clamping is not
            // overridden, so the Callback default keeps top at 0.
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Horizontal position is not clamped, so the card can be dragged any distance either
            // way.
            return left;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // With a 400px-wide layout, the open flag is set when left > 100 and the delete flag
            // when left < -100. Both flags are false between those values.
            openAdFlag = left > getWidth() / 4;
            deleteAdFlag = left < -getWidth() / 4;

            // Dragging right shows only the open prompt. Dragging left, or sitting exactly at 0,
            // shows only the delete prompt.
            if (left > 0) {
                openAdText.setText(getResources().getString(AppResources.StringRes.cl_fb_ad_open));
                deleteAdText.setText("");
            } else {
                deleteAdText.setText(getResources().getString(AppResources.StringRes.cl_fb_ad_delete));
                openAdText.setText("");
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // On release the card settles fully off-screen to the right or left, or back to 0. The
            // settle runs frame by frame through computeScroll, which invalidate starts.
            if (openAdFlag) {
                dragHelper.settleCapturedViewAt(getWidth(), 0);
            } else if (deleteAdFlag) {
                dragHelper.settleCapturedViewAt(-getWidth(), 0);
            } else {
                dragHelper.settleCapturedViewAt(0, 0);
            }
            invalidate();


        }
    }

    //执行隐藏广告布局逻辑
    private void scheduleHide() {
        DebugFlags.log("隐藏广告夫布局");
        // Nothing is hidden when setParentView was never called. Otherwise HideAdTask runs on the
        // parent view's queue 50 ms later.
        if (parentView != null) {
            parentView.postDelayed(new HideAdTask(this), 50);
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

    public void loadAd() {
        DebugFlags.log("business_ad", "开始加载广告");
        // 广告类型：native view ad
        placementId = (String) SpHelper.get(context, "sp_key_placement_id_screen_lock", "");

        // Without a stored placement id no request is made and only a log line is written.
        if (StringUtil.isEmpty(placementId)) {
            DebugFlags.log("business_ad", "获取保存的placementId失败");
        } else {
            // The request asks for one native ad with a 1200x627 creative and includes two
            // third-party SDK adapters. The result is delivered to an AdLoadListener built around
            // this layout.
            BatAdBuild adBuilds = new BatAdBuild.Builder(context, placementId,
                    BatAdType.NATIVE.getType(), new AdLoadListener(this)).setAdsNum(1)
                    .setCreatives("1200x627")
                    .setIThirdSDKs(new ThirdPartySdkAdapterB(context), new ThirdPartySdkAdapterA(context))
                    .build();

            BatmobiLib.load(adBuilds);
        }
    }

    public void showAd(Object object) {
        // The shared state is reset before the null check, so a null ad still clears mAd and the
        // Batmobi ad type and reloads the style.
        mAd = null;
        adStyle = LockManager.getAdStyle();// 广告本地样式
        bmAdType = 0;

        if (object == null) {
            DebugFlags.log("business_ad", "广告为空");
            return;
        }
        //Batmobi本地广告
        if (object instanceof BatNativeAd) {
            DebugFlags.log("business_ad", "show batmobi ad");
            adSource = 1;// 广告来源为Batmobi
            final BatNativeAd batNativeAd = (BatNativeAd) object;
            List<Ad> ads = batNativeAd.getAds();

            if (ads != null && ads.size() >= 1 && ads.get(0) != null) {
                Ad ad = ads.get(0);
                if (ad != null) {
                    // Only the first ad and its first 1200x627 creative are used.
                    // BatmobiImageCallback receives the image load result together with the ad and
                    // its container object.
                    Picasso.with(getContext().getApplicationContext())
                            .load((String) ad.getCreatives("1200x627").get(0))
                            .into(adImage, new BatmobiImageCallback(this, ad, batNativeAd));
                    // The icon view is hidden when the ad has no icon URL, and the title is filled
                    // either way.
                    if (!TextUtils.isEmpty(ad.getIcon())) {
                        Picasso.with(getContext().getApplicationContext()).load(
                                ad.getIcon()).into(adIcon);
                    } else {
                        adIcon.setVisibility(View.GONE);
                    }

                    adName.setText(ad.getName());
                    adSingImage.setVisibility(View.VISIBLE);
                }
            } else {
                DebugFlags.log("business_ad",
                        "Batmobi返回的广告数组为空");
            }
        }

        //facebook本地广告
        else if (object instanceof NativeAd) {
            DebugFlags.log("business_ad", "类型：Facebook广告");
            adSource = 2;// 广告来源为Facebook
            final NativeAd nativeAd = (NativeAd) object;
            //广告图片
            Picasso.with(getContext().getApplicationContext()).load(nativeAd.getAdCoverImage().getUrl())
                    .into(adImage, new FacebookImageCallback(this, nativeAd));

            if (!TextUtils.isEmpty(nativeAd.getAdIcon().getUrl())) {
                Picasso.with(getContext().getApplicationContext()).load(nativeAd.getAdIcon().getUrl())
                        .into(adIcon);
            } else {
                adIcon.setVisibility(View.GONE);
            }
            //注册Choices
            AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
            adChoicesViewContainer.addView(adChoicesView);
            adName.setText(nativeAd.getAdTitle());
            adSingFBText.setVisibility(View.VISIBLE);
        }

        //admob banner整合
        else if (object instanceof NativeExpressAdView) {
            DebugFlags.log("business_ad", "show admob NativeExpressAd");
            adSource = 3;// 广告来源为admob ad
            adStyle = 1;// admob ad, 广告本地样式
            // Banners force style 1 both here and in LockManager, so later reads through
            // LockManager also see the banner style.
            LockManager.setAdStyle(1);
            NativeExpressAdView nativeExpressAdView = (NativeExpressAdView) object;
            // All banner branches show the ad only when a parent view has been set. Otherwise only
            // the shared source and style change.
            if (parentView != null) {
                //广告为普通banner平铺在锁屏上
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dp2px(320), LayoutParams.WRAP_CONTENT);
                parentView.setLayoutParams(params);
                params.topMargin = DensityUtil.dp2px(50);
                parentView.setVisibility(View.VISIBLE);

                // 隐藏本地广告容器
                nativeAdContainer.setVisibility(View.GONE);
                // The independent container is emptied first, so at most one banner sits in it at
                // a time.
                independentAdContainer.removeAllViews();
                independentAdContainer.addView(nativeExpressAdView);

                // Each banner display records show state 2 and stores the current time under
                // "show_screenlock_ad_time".
                LockManager.saveAdShowState(context, 2);// admob ad
                SpHelper.put(context,
                        "show_screenlock_ad_time", System.currentTimeMillis());
                DebugFlags.log("business_ad", "admob ad has show");
            }
        }

        //mopub banner整合
        else if (object instanceof MoPubView) {
            DebugFlags.log("business_ad", "show mopub MoPubView");
            adSource = 4;// 广告来源为mopub ad
            adStyle = 1;// mopub ad, 广告本地样式
            LockManager.setAdStyle(1);
            // The MoPub view is kept in a field so destroyAds can release it later. Unlike the
            // AdMob branch, this branch also hides both swipe prompts.
            mopubView = (MoPubView) object;
            if (parentView != null) {
                //广告为普通banner平铺在锁屏上
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                parentView.setLayoutParams(params);
                parentView.setVisibility(View.VISIBLE);

                openAdText.setVisibility(View.INVISIBLE);
                deleteAdText.setVisibility(View.INVISIBLE);

                // 隐藏本地广告容器
                nativeAdContainer.setVisibility(View.GONE);
                independentAdContainer.removeAllViews();
                independentAdContainer.addView(mopubView);

                LockManager.saveAdShowState(context, 2);
                SpHelper.put(context,
                        "show_screenlock_ad_time", System.currentTimeMillis());
                DebugFlags.log("business_ad", "admob ad has show");
            }
        }
        // This object is dsp banner
        else if (object instanceof BannerWebview) {

            Log.i("dsp", "Screnlock_adObject instanceof BannerWebview");

            adSource = 5;// dsp banner
            adStyle = 1;
            LockManager.setAdStyle(1);

            bannerWebview = (BannerWebview) object;

            if (parentView != null) {

                // A zero color makes the web view background fully transparent over the lock
                // screen.
                bannerWebview.setBackgroundColor(0);//背景透明

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

                parentView.setLayoutParams(params);
                parentView.setVisibility(View.VISIBLE);

                // 隐藏解锁提示
                openAdText.setVisibility(View.INVISIBLE);
                deleteAdText.setVisibility(View.INVISIBLE);

                // 隐藏native本地广告容器
                nativeAdContainer.setVisibility(View.GONE);
                // 清空独立广告容器里面的所有视图
                independentAdContainer.removeAllViews();
                // 将广告view添加到独立广告容器中
                independentAdContainer.addView(bannerWebview);
                // 广告展示统计上传
                LockManager.saveAdShowState(context, 2);
                // 记录广告展示时间
                SpHelper.put(context, "show_screenlock_ad_time", System.currentTimeMillis());
            }

        }
    }

    /**
     * This releases only the MoPub and DSP views held in fields; the AdMob view is not kept, so it
     * is not destroyed here.
     */
    public void destroyAds() {
        if (mopubView != null) {
            mopubView.destroy();
        }
        if (bannerWebview != null) {
            bannerWebview.destroy();
        }
    }

    //预览广告
    public void showPreviewAd(Object object) {
        // Preview mode leaves mAd and the ad style untouched and sets only the source. It loads
        // just the cover image, with preview-specific callbacks, and no icon or title.
        if (object == null) {
            DebugFlags.log("business_ad", "广告为空");
            return;
        }
        //Batmobi 广告
        if (object instanceof BatNativeAd) {
            DebugFlags.log("business_ad", "展示Batmobi广告");
            adSource = 1;
            final BatNativeAd batNativeAd = (BatNativeAd) object;
            List<Ad> ads = batNativeAd.getAds();

            if (ads != null && ads.size() >= 1 && ads.get(0) != null) {
                Ad ad = ads.get(0);
                if (ad != null) {
                    Picasso.with(getContext().getApplicationContext())
                            .load((String) ad.getCreatives("1200x627").get(0))
                            .into(adImage, new BatmobiPreviewCallback(this, ad, batNativeAd));
                }
            } else {
                DebugFlags.log("business_ad", "Batmobi返回的广告数组为空");
            }
        }
        //Facebook广告
        else if (object instanceof NativeAd) {
            DebugFlags.log("business_ad", "类型：Facebook广告");
            adSource = 2;// 广告来源为Facebook

            final NativeAd nativeAd = (NativeAd) object;

            //广告图片
            Picasso.with(getContext().getApplicationContext())
                    .load(nativeAd.getAdCoverImage().getUrl())
                    .into(adImage, new FacebookPreviewCallback(this, nativeAd));
        }
    }

    @Override
    public void computeScroll() {
        // continueSettling returns true while the release animation is running, and each
        // invalidate schedules the next frame.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        } else if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            // Once settling ends, an open performs the card container's click before hiding. A
            // dismiss hides the card and uploads a statistic that embeds the current style and
            // source. For example, style 1 with source 2 sends "|104|1|1|2||||||2||1".
            if (openAdFlag) {//打开广告
                DebugFlags.log("AdLayout", "滑动打开广告");
                adViewContainer.performClick();
                scheduleHide();
            }
            if (deleteAdFlag) {
                scheduleHide();
                //统计上传
                HttpRequest.uploadStatisticData(context, "|104|1|" + adStyle + "|" + adSource + "||||||2||1");
            }
            // Both flags are cleared so later idle passes through computeScroll do not repeat the
            // click, the hide or the upload.
            openAdFlag = deleteAdFlag = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // With style 1, a gesture is taken from child views once the horizontal travel since
            // the last down exceeds touchSlop. For example, with an 8px slop, moving from x 100 to
            // x 110 (10px) intercepts. Otherwise the frame's own onTouchEvent result decides.
            if (adStyle == 1) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) ev.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) (ev.getX());
                        if (Math.abs(moveX - downX) > touchSlop) {
                            return true;
                        }
                        break;
                }
                return super.onTouchEvent(ev);
            }
            // For other styles, an up or cancel stops any drag and is never intercepted. Other
            // events, and any exception above, fall through to the drag helper's decision.
            int action = MotionEventCompat.getActionMasked(ev);
            // Always handle the case of the touch gesture being complete.
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                // Release the drag.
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
            // Every event is fed to the drag helper, and exceptions from it are only printed in
            // debug builds.
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }
        }
        // This always reports the event as consumed, so the following move and up events keep
        // arriving here.
        return true;
    }

    public void setParentView(FrameLayout parentView) {
        this.parentView = parentView;
        // The outer container starts invisible, and the banner branches of showAd make it visible.
        // The open and delete prompt labels are looked up inside this container, not inside the ad
        // layout.
        this.parentView.setVisibility(View.INVISIBLE);
        openAdText = (TextView) this.parentView.findViewById(AppResources.IdRes.mTextViewOpenAd);
        deleteAdText = (TextView) this.parentView.findViewById(AppResources.IdRes.mTextViewDeleteAd);
    }

}
