/*
 * Returns a new rotation on each call, so each spinning view gets its own animation instance.
 */
package com.valdevo.chargelocker.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Endless spin of the charging progress image about its centre.
 */
public class RotationAnimation {

    /**
     * One turn every 1.5 s at constant speed, repeated until the view's animation is cleared.
     */
    public static Animation create() {
        // A pivot of 0.5 relative to the view itself keeps the axis at the view's centre, whatever
        // its size.
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1500L);
        // Linear timing keeps the speed even, so the loop from 360 back to 0 degrees shows no
        // pause.
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }
}
