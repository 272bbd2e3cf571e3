/*
 * Drives the dashboard panel: a scan animation loops until a result is stored, then the dial
 * animates to that result while a nested listener updates the title, count and time texts.
 * showResult only stores progress and count and sets running; the loop picks them up when its
 * current pass ends. reset clears that state and stops the dial, text and scan animations. The
 * dial reports progress to AutoStartTextUpdater through DashBoardView.ProgressListener.
 */
package com.valdevo.kubattery.function.save.dashboard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.util.DateUtils;

import java.util.Locale;

/**
 * 仪表盘总控制器
 */
public class DashBoardController {
    private TextView dashTextView, numberText, titleText, timeText;
    private DashBoardView dashBoard;
    private DashBoardLayout layout;
    private AnimatorSet animatorSet;
    /**
     * Held strongly here because DashBoardView keeps its listener only through a weak reference.
     */
    private AutoStartTextUpdater updater;

    /**
     * 保存变量属性
     */
    private boolean running = false;
    /**
     * progress and resultCount are read only when a scan pass ends with running true; progress is
     * multiplied by 360 to give the dial sweep, e.g. 0.5 gives 180 degrees.
     */
    private float progress;
    private int resultCount;

    public DashBoardController(DashBoardLayout layout) {
        this.layout = layout;
        init();
    }

    private void bindViews() {
        dashBoard = (DashBoardView) layout.findViewById(R.id.auto_start_dash);
        dashTextView = (TextView) layout.findViewById(R.id.auto_start_dash_tv);
        numberText = (TextView) layout.findViewById(R.id.auto_start_dash_num_tv);
        titleText = (TextView) layout.findViewById(R.id.auto_start_title);
        timeText = (TextView) layout.findViewById(R.id.auto_start_time);
    }

    private void initUpdater() {
        updater = new AutoStartTextUpdater(dashTextView, titleText, numberText, timeText);
        dashBoard.setProgressListener(updater);
        Resources resources = titleText.getResources();
        // The title starts with a count of 0 and the subtitle with an empty duration.
        String format = String.format(Locale.getDefault(), resources.getString(R.string.auto_start_title), 0);
        titleText.setText(format);

        String subFormat = String.format(Locale.getDefault(), timeText.getResources().getString(R.string.auto_start_sub), "");
        timeText.setText(subFormat);
    }

    /**
     * Turns dial progress into text: it shows counts while the dial fills, then fades the label
     * and pulses it until it is stopped.
     */
    private static class AutoStartTextUpdater implements DashBoardView.ProgressListener {
        private TextView dashText, titleText, numberText, timeText;
        private ValueAnimator pulseAnimator;
        /**
         * Stays empty if the label view has no context.
         */
        private String saveLabel = "";
        private ObjectAnimator alphaAnimator;

        private AutoStartTextUpdater(TextView dashText, TextView titleText, TextView numberText, TextView timeText) {
            this.dashText = dashText;
            this.titleText = titleText;
            this.numberText = numberText;
            this.timeText = timeText;
            Context context = dashText.getContext();
            if (context != null) {
                saveLabel = context.getString(R.string.auto_start_save);
            }
        }

        @Override
        public void onCountUpdate(int count) {
            // The dash label is hidden while the number counts; the title shows the count, and the
            // subtitle shows a duration derived from it through DateUtils.
            String countText = "" + count;
            dashText.setAlpha(0);
            numberText.setText(countText);
            Resources resources = titleText.getResources();
            String format = String.format(Locale.getDefault(), resources.getString(R.string.auto_start_title), count);
            titleText.setText(format);
            String monthExtend = DateUtils.formatDuration(timeText.getContext(), DateUtils.quarterStartMonth(count), "");
            String subFormat = String.format(Locale.getDefault(), timeText.getResources().getString(R.string.auto_start_sub), monthExtend);
            timeText.setText(subFormat);
        }

        @Override
        public void onScanDone(final boolean done) {
            // After a 1 s delay the label fades from 1 to 0.5 over 700 ms; the pulse that follows
            // starts at 0.5, so there is no jump.
            alphaAnimator = ObjectAnimator.ofFloat(dashText, "alpha", 1f, 0.5f);
            alphaAnimator.setDuration(700);
            alphaAnimator.setStartDelay(1000);
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                private boolean cancelled = false;

                @Override
                public void onAnimationStart(Animator animator) {
                    numberText.setText("");
                    cancelled = false;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // DashBoardView passes its own cancelled flag as done, so a cancelled dial
                    // animation or a cancelled fade restores full opacity and never starts the
                    // pulse.
                    if (done || cancelled) {
                        dashText.setAlpha(1f);
                        return;
                    }
                    startPulse();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            alphaAnimator.start();
        }

        private void startPulse() {
            pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
            pulseAnimator.setDuration(3000);
            pulseAnimator.setInterpolator(new LinearInterpolator());
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (float) animation.getAnimatedValue();
                    // x runs from 0 to 0.5 and back in each 3 s cycle, so alpha swings between 0.5
                    // and 1; t 0 gives 0.5 and t 0.5 gives 1.
                    double x = (Math.sin(t * 2 * Math.PI - Math.PI / 2) + 1) / 4;
                    float alpha = 0.5f + (float) x;
                    if (dashText != null) {
                        dashText.setAlpha(alpha);
                    }
                }
            });
            // The label text changes to the save string only when the pulse starts, and full
            // opacity is restored when the pulse ends, including after a cancel.
            pulseAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    dashText.setText(saveLabel);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    dashText.setAlpha(1f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            pulseAnimator.start();
        }

        /**
         * Cancelling the fade goes through its listener, which restores alpha and skips the pulse;
         * the pulse is cancelled only while running, and its reference is kept otherwise.
         */
        public void stopAnimations() {
            if (alphaAnimator != null) {
                alphaAnimator.cancel();
                alphaAnimator = null;
            }
            if (pulseAnimator != null && pulseAnimator.isRunning()) {
                pulseAnimator.cancel();
                pulseAnimator = null;
            }
        }
    }

    public void init() {
        bindViews();
        initUpdater();
    }


    /**
     * Only records the result; nothing is drawn until the current scan pass ends and sees running
     * set.
     */
    public void showResult(float progress, int count) {
        running = true;
        this.progress = progress;
        resultCount = count;
    }

    /**
     * 恢复仪表盘相关属性并停止动画
     */
    public void reset() {
        running = false;
        progress = 0f;
        resultCount = 0;
        if (dashBoard != null) {
            dashBoard.stopAnimation();
        }
        if (updater != null) {
            updater.stopAnimations();
        }
        cancelAnimator();
    }

    public void startScanAnimation() {
        // Each pass sweeps the dial from 0 to 240 degrees over 700 ms with acceleration, then
        // fades the dial over 500 ms.
        ValueAnimator sweepAnimator = ValueAnimator.ofFloat(0f, 1f);
        sweepAnimator.setInterpolator(new AccelerateInterpolator());
        sweepAnimator.setDuration(700);
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float r = (float) animation.getAnimatedValue();
                float sw = 240 * r;
                dashBoard.applySweep(sw);
            }
        });
        ObjectAnimator viewAnimator = ObjectAnimator.ofFloat(dashBoard, "viewAlphaWithoutOut", 1f, 0f);
        viewAnimator.setDuration(500);
        animatorSet = new AnimatorSet();
        animatorSet.play(viewAnimator).after(sweepAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                // Each pass starts from an empty sweep at full glow and shows the scanning title
                // with an empty subtitle.
                dashBoard.applySweep(0);
                dashBoard.setGlowAlpha(1f);
                dashBoard.updateShader();
                Resources r = titleText.getResources();
                String title = r.getString(R.string.auto_start_scan_apps);
                titleText.setText(title);
                timeText.setText("");
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A pass that ends normally restarts the set, so the scan keeps looping until it
                // is cancelled or a result is present.
                if (!cancelled) {
                    animatorSet.start();
                }

                if (cancelled || !running) {
                    return;
                }

                // With a result present, the set that was just restarted is cancelled, which marks
                // it cancelled so it does not restart again, and the dial animates to the stored
                // result.
                cancelAnimator();
                dashBoard.startAnimation(progress * 360, resultCount);
                // A zero count clears the subtitle and shows the no-apps title; the dial still
                // animates but reports no counts.
                if (resultCount == 0) {
                    timeText.setText("");
                    Resources r = layout.getResources();
                    String title = r.getString(R.string.auto_start_no_auto_app);
                    titleText.setText(title);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    private void cancelAnimator() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }
}
