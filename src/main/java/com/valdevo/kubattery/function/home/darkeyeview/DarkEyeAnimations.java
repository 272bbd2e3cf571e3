/*
 * Builds ValueAnimators that drive a view's position, scale, alpha or rotation from update
 * listeners, all running a progress value from 0 to 1 except popOut and fadeOutShrink. None of
 * these methods starts its animator, so the caller starts it and cancels it when needed. Several
 * methods read the view's Y, X, rotation or scaleY when the animator is built, not when it starts,
 * so build them once the view has been laid out. randomRotateFadeIn also changes the view's
 * rotation as soon as it is called.
 */
package com.valdevo.kubattery.function.home.darkeyeview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

class DarkEyeAnimations {

    /**
     * Over 1000 ms the view moves up 100 px from the Y it had when built, and its alpha rises from
     * 0 to 1. No interpolator is set, so the platform default easing applies.
     */
    static ValueAnimator riseAndFade(final View view) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1000);
        final float startY = view.getY();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setY(startY - (100 * value));
                view.setAlpha((float) value);
            }
        });
        return animator;
    }

    // Phases after the delay: shrink (attack), bounce back while fading out (hold), then fade back in after the fade mark.
    static ValueAnimator bounceScaleIn(final View view, int duration,
                                       final float delay, final float attack, final float hold, final float fade, final float range, final float bounceRange, final float maxAlpha) {
        // Each phase boundary is measured from the delay, not from the end of the previous phase.
        // So hold must exceed attack, and fade must be at least hold. fadeEnd must also stay below
        // 1, because the fade-in divides by 1 - fadeEnd.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new LinearInterpolator());

        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // These values persist across frames. A frame that returns early (before the delay, or
            // between holdEnd and fadeEnd) leaves the view at its last scale and alpha.
            float mScale = 1;
            float mAlpha = 1;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                final float attackEnd = delay + attack;
                final float holdEnd = delay + hold;
                final float fadeEnd = delay + fade;

                if (value < delay) {
                    return;
                } else if (value < attackEnd) {
                    // During the attack, cos runs from 1 to -1, so the scale eases from 1 down to
                    // 1 - range. For example, range 0.2 ends at 0.8.
                    double time = (value - delay) / (attackEnd - delay) * Math.PI;
                    double scale = (Math.cos(time) - 1) / 2 * range + 1;
                    mScale = (float) scale;

                } else if (value <= holdEnd) {
                    // The phase runs from -π/2 to π/2, so sin goes from -1 to 1 and the scale
                    // climbs from 1 - range to bounceRange. For example, range 0.2 and bounceRange
                    // 1.1 take it from 0.8 to 1.1.
                    double time = (value - attackEnd) / (holdEnd - attackEnd) * Math.PI - Math.PI / 2;
                    double scale = (Math.sin(time) + 1) / 2 * (range + bounceRange - 1) + 1 - range;
                    mScale = (float) scale;

                    // Alpha falls as 1 - t² across the hold. With delay 0.1, attack 0.2 and hold
                    // 0.5, the value 0.45 gives t = 0.5 and alpha = 0.75 × maxAlpha.
                    float lastA = (value - attackEnd) / (holdEnd - attackEnd);
                    lastA = 1 - lastA * lastA;
                    mAlpha = lastA * maxAlpha;
                    if (mAlpha < 0.1f) {
                        mAlpha = 0;
                    }


                } else if (value > fadeEnd) {
                    // After fadeEnd the scale snaps back to 1 and alpha grows linearly to maxAlpha
                    // at value 1.
                    mScale = 1;
                    mAlpha = (value - fadeEnd) / (1 - fadeEnd) * maxAlpha;
                } else {
                    return;
                }

                // This cut to zero applies in every phase. Because 0.15 is above 0.1, it also
                // overrides the earlier check in the hold phase.
                if (mAlpha < 0.15f) {
                    mAlpha = 0;
                }
                view.setScaleX(mScale);
                view.setScaleY(mScale);
                view.setAlpha(mAlpha);
            }
        });
        return animator;
    }

    static ValueAnimator rotateOrPulse(final View view, int duration, final float param, final int mode) {

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        // A repeat count of -1 repeats forever, so this animator runs until it is cancelled.
        animator.setRepeatCount(-1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        final float startRotating = view.getRotation();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (mode == 1) {
                    // Mode 1 traces one full sine per cycle. For example, param 0.05 swings the
                    // scale between 0.95 and 1.05 and back to 1, so the loop joins smoothly.
                    float v1 = (float) (1 + Math.sin(2 * value * Math.PI) * param);
                    view.setScaleX(v1);
                    view.setScaleY(v1);
                }

                if (mode == 2) {
                    // Mode 2 turns the view 360 × param degrees per cycle, added to the rotation
                    // it had when built. Any mode other than 1 or 2 leaves the view unchanged.
                    float rotation = 360 * value * param;
                    view.setRotation(rotation + startRotating);
                }
            }
        });
        return animator;
    }

    public static ValueAnimator pulseImage(final ImageView imageView, int duration) {
        // The five keyframes are spread evenly over the duration: the image shrinks to 0.9,
        // recovers to 0.97, dips to 0.9 again and ends back at full size.
        ValueAnimator pa = ObjectAnimator.ofFloat(1.0f, 0.9f, 0.97f, 0.9f, 1.0f);
        pa.setDuration(duration);

        pa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float sX = (float) animation.getAnimatedValue();
                imageView.setScaleY(sX);
                imageView.setScaleX(sX);
            }
        });

        return pa;
    }


    static ValueAnimator floatAwayFade(final View view) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        // The start is 100 px above the view's current Y, so the view jumps up on the first frame.
        // Y then drops toward 0 as (1 - rate²), accelerating. X falls linearly to 0, and alpha
        // falls from 1 to 0.
        final float startY = view.getY() - 100;
        final float startX = view.getX();
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rate = (float) animation.getAnimatedValue();
                view.setY(startY - startY * rate * rate);
                view.setAlpha(1 - rate);
                view.setX(startX - startX * rate);
            }
        });
        return animator;
    }

    static ValueAnimator riseFade(final View view) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        // The view also jumps 100 px up at the start. Y then moves toward 0 as (1 - rate) while
        // alpha falls from 1 to 0, and X stays unchanged.
        final float startY = view.getY() - 100;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rate = (float) animation.getAnimatedValue();
                view.setY(startY - startY * rate);
                view.setAlpha(1 - rate);
            }
        });
        return animator;
    }


    static ValueAnimator popOut(final View view) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1.2f);
        animator.setDuration(700);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                // The scale is 1 - sin(πv)/2. It dips to 0.5 at v = 0.5, returns to 1 at v = 1,
                // and rises to about 1.29 at v = 1.2 because the sine turns negative.
                float scale = (float) (1 - Math.sin(animatedValue * Math.PI) / 2);
                view.setScaleX(scale);
                view.setScaleY(scale);
                float v = animatedValue - 1.1f;
                // Alpha changes only from 1.1 onward, falling from 1 to about 0 by the end value
                // of 1.2. Before that point the view keeps its existing alpha.
                if (v >= 0) {
                    view.setAlpha(1 - v / 0.100000024f);
                }
            }
        });
        return animator;
    }

    /**
     * Grows the view from nothing to full size with a small overshoot while it fades in.
     */
    static ValueAnimator popIn(final View view) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(300);
        animator.setInterpolator(new OvershootInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setScaleX(value);
                view.setScaleY(value);
                // The overshoot interpolator pushes the value past 1 near the end, so the scale
                // briefly exceeds full size. Alpha is clamped to 1 for that stretch.
                view.setAlpha(Math.min(value, 1));
            }
        });
        return animator;
    }

    static ValueAnimator randomRotateFadeIn(final View view) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1500);

        // The random extra turn of 0 to 60 degrees is applied immediately, when the animator is
        // built, not when it starts.
        float rotation = view.getRotation();
        double v = 60 * Math.random();
        rotation += v;
        view.setRotation(rotation);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // For the first 20% of the run, alpha rises quadratically (the value 0.1 gives
                // 0.25). For the rest, it falls linearly from 1 to 0.
                if (value < 0.2f) {
                    float v1 = value / 0.2f;
                    view.setAlpha(v1 * v1);
                } else {
                    view.setAlpha((float) (1 - (value - 0.2f) / 0.8f));
                }
            }
        });

        return animator;
    }

    static ValueAnimator fadeInScaleY(final View view) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        final float targetScale = view.getScaleY();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rate = (float) animation.getAnimatedValue();
                view.setAlpha(rate);
                // The Y scale moves from the scaleY read at build time to 1. For example, a
                // captured scale of 3 is 2 at rate 0.5, while alpha rises from 0 to 1.
                float scale = targetScale - 1;
                scale = scale * (1 - rate);
                scale += 1;
                view.setScaleY(scale);
            }
        });
        return animator;
    }

    static ValueAnimator fadeOutShrink(final View view) {
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rate = (float) animation.getAnimatedValue();
                // The rate runs from 1 to 0. Alpha and Y scale shrink as rate², while X scale
                // grows from 0 to 50. At rate 0.5 this gives alpha 0.25, scaleY 0.25 and scaleX
                // 25.
                view.setAlpha(rate * rate);
                view.setScaleY(rate * rate);
                view.setScaleX(50 * (1 - rate));
            }
        });
        return animator;
    }
}
