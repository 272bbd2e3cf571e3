/*
 * Drives the screen shown after auto-start apps are optimized. It binds the views and, in full-ad
 * mode, swaps the result list for a large ad. It then fills the list from AutostartItemManager and
 * slides the result panel in. The usable-time label starts from the ignored-package count and is
 * updated when a result item's text flies into it through animateItemToExtend. EventBus ad events
 * and a two-second timer share isFullAd and adLoaded to decide whether the ad or the list stays
 * visible. The activity must call onDestroy so the entrance animation is cancelled and the
 * controller is unregistered from EventBus.
 */
package com.valdevo.kubattery.function.save.autostartresult;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.cyvarix.publisher.AdManager;
import com.cyvarix.publisher.c.AdEvent;
import com.cyvarix.publisher.c.AdNoPlacementEvent;
import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.floatwindow.FloatingWindowService;
import com.valdevo.kubattery.function.home.AniRecycleView;
import com.valdevo.kubattery.function.home.CleanItemAnimator;
import com.valdevo.kubattery.function.home.ResultItemManager;
import com.valdevo.kubattery.function.save.PowerSaveManager;
import com.valdevo.kubattery.util.DateUtils;
import com.valdevo.kubattery.util.UsageUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutostartResultController {
    private View resultHolder;
    private TextView extendPreText;
    private TextView extendUsableTimeText;
    private AniRecycleView resultList;

    private ViewGroup optimizeTop;
    private View toolbar;

    private AnimatorSet animatorSet;
    private AutostartResultAdapter adapter;
    public AutostartResultActivity activity;
    /**
     * Read once from the intent extra in initContent; when false, the ad events and the two-second
     * timer leave both views alone.
     */
    private boolean isFullAd;
    /**
     * Set only by an AdEvent for the large ad id; the two-second check reads it to decide whether
     * to fall back to the list.
     */
    private boolean adLoaded = false;
    private ViewGroup adContainer;

    public AutostartResultController(AutostartResultActivity activity) {
        this.activity = activity;

        //延时两秒检查广告是否已加载
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                //全屏广告未加载时，改为显示结果列表
                if (!isFullAd) {
                    return;
                }

                if (!adLoaded) {
                    resultList.setVisibility(View.VISIBLE);
                    adContainer.setVisibility(View.GONE);
                }
            }
        }, 2 * 1000);

        setup();
    }

    private void setup() {
        bindViews();
        initContent();
    }

    private void bindViews() {
        resultHolder = activity.findViewById(R.id.result_holder);
        extendPreText = (TextView) activity.findViewById(R.id.tv_extend_pre);
        extendUsableTimeText = (TextView) activity.findViewById(R.id.tv_extend_usable_time);
        resultList = (AniRecycleView) activity.findViewById(R.id.rv_optimization_result);
        optimizeTop = (ViewGroup) activity.findViewById(R.id.optimize_top);
        toolbar = activity.findViewById(R.id.toolbar_main);
        adContainer = (ViewGroup) activity.findViewById(R.id.rl_ad_container);
    }

    private void initContent() {
        // Registration is balanced by the unregister in onDestroy; both onMessageEvent subscribers
        // depend on it.
        EventBus.getDefault().register(this);

        // In full-ad mode the list stays hidden until the ad loads, no placement is reported, or
        // the fallback fires.
        isFullAd = activity.getIntent().getBooleanExtra("is_full_ad", false);
        if (isFullAd) {
            resultList.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
            AdManager.getInstance().showBannerWithLayout(adContainer, "battery_boost_large", 3);
        }

        adapter = new AutostartResultAdapter(activity);
        // One span makes the grid a single column.
        final GridLayoutManager layoutManager = new GridLayoutManager(activity, 1);
        resultList.setLayoutManager(layoutManager);
        resultList.setItemAnimator(new CleanItemAnimator());
        resultList.setAdapter(adapter);
        // Posting defers the entrance animation and the first item load so the measured heights
        // read in playEntranceAnimation come after layout; this first fill passes true for both
        // the load and the adapter.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                //开始动画播放
                playEntranceAnimation();
                adapter.setItems(AutostartItemManager.getInstance().loadItems(true), true);
            }
        });
        // The extend value comes from how many packages PowerSaveManager ignores; that value times
        // 60 goes to trackDischargeRate, and the plain value goes to formatDuration.
        int monthExtend = DateUtils.quarterStartMonth(PowerSaveManager.getInstance().getIgnoredPackages().size());
        BatteryMonitor.getInstance().trackDischargeRate(monthExtend * 60);
        String monthExtendToHourText = DateUtils.formatDuration(activity, monthExtend, "");
        extendUsableTimeText.setText(monthExtendToHourText);
    }

    private void playEntranceAnimation() {
        // The holder starts at a y equal to its own height and slides up to sit under the toolbar
        // and top panel; e.g. a 56 px toolbar and a 300 px top give targetY 356, and a 1000 px
        // holder starts at y 1000.
        final float targetY = toolbar.getMeasuredHeight() + optimizeTop.getMeasuredHeight();
        final float charBgStartY = resultHolder.getMeasuredHeight();
        resultHolder.setY(charBgStartY);
        //需要显示
        resultHolder.setVisibility(View.VISIBLE);
        // Kept in a field so onDestroy can cancel it; the 1.5 s fade of the top panel and the 2 s
        // decelerating slide run together.
        animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(optimizeTop, "alpha", 0f, 1f);
        alphaAnimator.setDuration(1500);
        ObjectAnimator charAnim = ObjectAnimator.ofFloat(resultHolder, "y", charBgStartY, targetY);
        Interpolator interpolator = new DecelerateInterpolator(2f);
        charAnim.setDuration(2 * 1000).setInterpolator(interpolator);
        animatorSet.playTogether(alphaAnimator, charAnim);
        animatorSet.start();
    }

    public void onDestroy() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * 删除指定项
     *
     * @param moduleId 结果列表模块Id
     */
    public void removeItem(int moduleId) {
        AutostartItemManager manager = AutostartItemManager.getInstance();
        // removeCardByType returns the removed card's adapter position, or -1 when no card of that
        // type exists, in which case the list is left unchanged.
        int position = manager.removeCardByType(moduleId);
        if (position != -1) {
            // Items are reloaded without animation, then notifyItemRemoved lets the item animator
            // animate only the removed row.
            adapter.setItems(manager.loadItems(false), false);
            adapter.notifyItemRemoved(position);
        }
    }


    /**
     * 执行结果动画
     */
    public void animateResult(final View view, final TextView animatorText, final ViewGroup overlay, final int[] des) {
        // The text is captured here because the view is removed from the overlay before its sign
        // is checked.
        final String targetString = animatorText.getText().toString();
        animateItemToExtend(view, animatorText, overlay, des, targetString);
    }

    /**
     * 执行结果动画
     */
    public void animateItemToExtend(final View view, final TextView animatorText,
                                    final ViewGroup overlay, final int[] des, final String targetString) {
        // When no duration has been shown yet, the prefix and a zero-minute value are written so
        // the target label has content to scale.
        if (TextUtils.isEmpty(extendUsableTimeText.getText())) {
            String extendText = activity.getResources().getString(R.string.opt_result_extend);
            extendPreText.setText(extendText);
            String showText = activity.getString(R.string.time_minute);
            String preExtendTime = "0" + " " + showText;
            extendUsableTimeText.setText(preExtendTime);
        }
        final int[] location = new int[2];
        // The prefix label's window position is the flight target; it is read once, before the
        // animation starts.
        extendPreText.getLocationInWindow(location);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1.0f);
        TimeInterpolator interpolator = new DecelerateInterpolator();
        animator.setInterpolator(interpolator);
        animator.setDuration(700);
        final float startX = animatorText.getX();
        final float startY = animatorText.getY();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                overlay.removeView(animatorText);
                int extend = 0;
                // adjustRemaining is called once for every des entry that is not -1, and extend
                // keeps the value of the last call; if every entry is -1, extend stays 0 and zero
                // is shown.
                for (int aDes : des) {
                    if (aDes != -1) {
                        // A leading minus sign passes false to adjustRemaining; any other text
                        // passes true.
                        if (targetString.startsWith("-")) {
                            extend = BatteryMonitor.getInstance().adjustRemaining(ResultItemManager.getInstance().getDefaultSeconds(), false);
                        } else {
                            extend = BatteryMonitor.getInstance().adjustRemaining(ResultItemManager.getInstance().getDefaultSeconds(), true);
                        }
                    }
                }
                // extend is divided by 60 before formatting, e.g. 3600 becomes 60.
                extendUsableTimeText.setText(DateUtils.formatDuration(view.getContext(), extend / 60, ""));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                overlay.removeView(animatorText);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (float) animation.getAnimatedValue();
                // Linear interpolation from the start position to the target; factor 0.5 puts the
                // text halfway.
                float destX = (location[0] - startX) * factor + startX;
                float destY = (location[1] - startY) * factor + startY;
                animatorText.setX(destX);
                animatorText.setY(destY);
                float scale;
                // Scale rises from 1 to 3 by the midpoint and falls back to 1 at the end; factor
                // 0.25 gives 2.
                if (factor < 0.5f) {
                    scale = 1.0f + 2 * factor / 0.5f;
                } else {
                    scale = 1.0f + 2 * (1 - factor) / 0.5f;
                }
                animatorText.setScaleX(scale);
                animatorText.setScaleY(scale);
                float alpha;
                // The text stays opaque for 80 % of the run and fades out over the last 20 %;
                // factor 0.9 gives alpha 0.5.
                if (factor < 0.8f) {
                    alpha = 1.0f;
                } else {
                    alpha = 1.0f - ((factor - 0.8f) / (1.0f - 0.8f));
                }
                animatorText.setAlpha(alpha);
                float extendScale;
                // The target label pops as the text arrives: 1 until factor 0.8, up to 1.5 at 0.9
                // and back to 1 at 1.0; factor 0.85 gives 1.25.
                if (factor < 0.8f) {
                    extendScale = 1.0f;
                } else if (factor < 0.9f) {
                    extendScale = 1.0f + (factor - 0.8f) / (0.9f - 0.8f) * 0.5f;
                } else {
                    extendScale = 1.0f + (1 - (factor - 0.9f) / (1.0f - 0.9f)) * 0.5f;
                }
                extendUsableTimeText.setScaleX(extendScale);
                extendUsableTimeText.setScaleY(extendScale);
            }
        });
        animator.start();
    }

    public void requestFloatingWindow() {
        final boolean floatingWindowOpened;
        // From Lollipop on, usage access is checked; earlier versions rely on the stored flag, so
        // there this only proceeds once the flag is already true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0及以上通过权限判断
            floatingWindowOpened = UsageUtils.hasUsageAccess(activity);
        } else {
            //保存是否打开的记录
            floatingWindowOpened = SharedPrefs.getInstance().getBoolean("create_floating_window", false);
        }
        if (floatingWindowOpened) {
            //打开后移除按钮卡片
            removeItem(1);
            //保存显示浮窗
            SharedPrefs.getInstance().putBoolean("create_floating_window", true);
            Intent intent = new Intent(activity, FloatingWindowService.class);
            activity.startService(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent event) {
        // Only the large ad requested in initContent counts, and only in full-ad mode; marking it
        // loaded stops the two-second check from hiding it.
        if (isFullAd && event.adId.equals("battery_boost_large")) {
            adLoaded = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdNoPlacementEvent event) {
        // With no placement for the large ad, the list is shown at once instead of waiting for the
        // two-second check.
        if (isFullAd && event.adId.equals("battery_boost_large")) {
            resultList.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.GONE);
        }
    }
}
