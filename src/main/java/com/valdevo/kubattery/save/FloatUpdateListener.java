/*
 * Update callback bound to one RiseNumberTextView. Each frame shows the animated float through the
 * view's formatter. The final frame resets animationState to 0 and calls endListener, if one is
 * set.
 */
package com.valdevo.kubattery.save;

import android.animation.ValueAnimator;

/**
 * Shows each frame of a RiseNumberTextView's float count in its two-decimal format; the last
 * frame ends the run.
 */
class FloatUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final RiseNumberTextView view;

    FloatUpdateListener(RiseNumberTextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.setText(view.formatter.format((float) animation.getAnimatedValue()));
        // Only the final frame has fraction 1, so a cancelled run never reports its end.
        if (animation.getAnimatedFraction() >= 1) {
            view.animationState = 0;
            if (view.endListener != null) {
                view.endListener.onEnd();
            }
        }
    }
}
