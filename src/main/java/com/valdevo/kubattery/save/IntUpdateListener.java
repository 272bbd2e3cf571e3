/*
 * Like the float listener, but shows the animated value with String.valueOf, so an Integer count
 * of 42 shows "42".
 */
package com.valdevo.kubattery.save;

import android.animation.ValueAnimator;

/**
 * Shows each frame of a RiseNumberTextView's whole-number count; the last frame ends the run.
 */
class IntUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final RiseNumberTextView view;

    IntUpdateListener(RiseNumberTextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.setText(String.valueOf(animation.getAnimatedValue()));
        if (animation.getAnimatedFraction() >= 1) {
            // Reset before the callback, so onEnd already sees the view as idle.
            view.animationState = 0;
            if (view.endListener != null) {
                view.endListener.onEnd();
            }
        }
    }
}
