/*
 * Drives a pulsing fade on the breath image and toggles a second ripple view, and is used while
 * the device is not charging. The pulse starts as soon as the animator is built, and `show` and
 * `hide` switch it on and off together with the ripple's visibility.
 */
package com.valdevo.kubattery.function.charge;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.valdevo.kubattery.R;

class ChargeBreathAnimator {
    private View breathView;
    private View rippleView2;
    private AlphaAnimation breathAnimation;

    ChargeBreathAnimator(View root) {
        breathView = root.findViewById(R.id.iv_charge_breath);
        rippleView2 = root.findViewById(R.id.view_charge_ripple_2);

        initBreathAnimation();
    }

    /**
     * Fades from 1.5 to 0.2 over two seconds after a half-second delay, then plays back and forth
     * without end, which gives the pulse.
     */
    private void initBreathAnimation() {
        breathAnimation = new AlphaAnimation(1.5F, 0.2F);
        breathAnimation.setDuration(2000L);
        breathAnimation.setStartOffset(500L);
        breathAnimation.setRepeatCount(Animation.INFINITE);
        breathAnimation.setRepeatMode(Animation.REVERSE);
        breathView.startAnimation(breathAnimation);
    }

    void show() {
        rippleView2.setVisibility(View.VISIBLE);
        breathView.startAnimation(breathAnimation);
    }

    /**
     * Clearing the animation stops the endless pulse until `show` starts it again.
     */
    void hide() {
        rippleView2.setVisibility(View.GONE);
        breathView.clearAnimation();
    }
}
