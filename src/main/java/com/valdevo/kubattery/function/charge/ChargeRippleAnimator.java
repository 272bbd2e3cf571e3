/*
 * Runs the charging animation on two views: a flash image that spins and fades in a repeating
 * cycle, and a ripple view behind it that shrinks and then grows back. Each cycle start hides the
 * flash and starts the ripple shrinking. A runnable posted after the cycle's start offset shows
 * the flash again and starts the ripple's grow-and-fade. `show` starts the cycle and `hide` stops
 * it and dims the ripple.
 */
package com.valdevo.kubattery.function.charge;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.valdevo.kubattery.R;

class ChargeRippleAnimator {
    private View rippleView;
    private View flashView;
    private AnimationSet rippleSet;
    private AnimationSet fadeInSet;
    private AnimationSet fadeOutSet;

    ChargeRippleAnimator(View root) {
        flashView = root.findViewById(R.id.iv_charge_flash);
        rippleView = root.findViewById(R.id.view_charge_ripple);

        initFlashAnimation();
        initFadeAnimations();
    }

    /**
     * The flash turns 405 degrees in 500ms after a 1.5s delay and repeats without end. Its alpha
     * drops from 1 to 0 over the last 250ms of each turn (offset 1750ms).
     */
    private void initFlashAnimation() {
        rippleSet = new AnimationSet(true);
        RotateAnimation rotateAnim = new RotateAnimation(0, 405F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setDuration(500L);
        rotateAnim.setStartOffset(1500);
        rotateAnim.setInterpolator(new AccelerateInterpolator());
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            // Shared by start and repeat: the flash is hidden and the ripple restarts shrinking.
            // After the start offset, `resetFlashTask` brings the flash back and runs the ripple's
            // fade-out.
            private void onCycleStart(Animation animation) {
                flashView.setAlpha(0F);
                flashView.postDelayed(resetFlashTask, animation.getStartOffset());
                rippleView.clearAnimation();
                rippleView.startAnimation(fadeInSet);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                onCycleStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rippleView.clearAnimation();
                flashView.removeCallbacks(resetFlashTask);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                onCycleStart(animation);
            }
        });

        rippleSet.addAnimation(rotateAnim);

        // The flash keeps its own fade, separate from the rotation, inside the same set.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setDuration(250L);
        alphaAnimation.setStartOffset(1750L);
        rippleSet.addAnimation(alphaAnimation);
    }

    /**
     * Runs once the delay has passed, when the spin begins: it shows the flash at full alpha and
     * swaps the ripple to its grow-and-fade set.
     */
    private final Runnable resetFlashTask = new Runnable() {
        @Override
        public void run() {
            flashView.setAlpha(1F);
            rippleView.startAnimation(fadeOutSet);
        }
    };

    /**
     * Fade-in shrinks the ripple to about 0.65 of its size over 1.5s while raising its alpha.
     * Fade-out reverses the scale back to full size over 0.7s while fading it out.
     */
    private void initFadeAnimations() {
        fadeInSet = new AnimationSet(false);
        AlphaAnimation animation1 = new AlphaAnimation(0, 1);
        animation1.setDuration(1500L);
        ScaleAnimation animation2 = new ScaleAnimation(1, 0.652459F, 1, 0.652459F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation2.setDuration(1500L);
        fadeInSet.addAnimation(animation1);
        fadeInSet.addAnimation(animation2);

        fadeOutSet = new AnimationSet(false);
        animation1 = new AlphaAnimation(1, 0);
        animation1.setDuration(700L);
        animation2 = new ScaleAnimation(0.652459F, 1, 0.652459F, 1,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation2.setDuration(700L);
        fadeOutSet.addAnimation(animation1);
        fadeOutSet.addAnimation(animation2);
    }

    void show() {
        flashView.setVisibility(View.VISIBLE);
        flashView.clearAnimation();
        flashView.startAnimation(rippleSet);
        rippleView.setAlpha(1F);
        rippleView.clearAnimation();
        rippleView.startAnimation(fadeInSet);
    }

    /**
     * The ripple stays on screen at 0.3 alpha instead of disappearing, while the flash is removed.
     */
    void hide() {
        flashView.setVisibility(View.GONE);
        flashView.clearAnimation();
        rippleView.setAlpha(0.3F);
        rippleView.clearAnimation();
    }
}
