/*
 * Plays a WaveAnimScene through the AnimView base class at 60 frames per second. Requests to start
 * are dropped while the screen is off, and setAnimating turns a flag into a start or stop call.
 */
package com.business.scene.widget;

import android.content.Context;
import android.os.PowerManager;
import android.util.AttributeSet;

public class WaveBubbleAnimView extends AnimView {
    private WaveAnimScene animScene = null;

    public WaveBubbleAnimView(Context context) {
        super(context);
        initAnim();
    }

    public WaveBubbleAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnim();
    }

    public WaveBubbleAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnim();
    }

    /**
     * PowerManager.isScreenOn is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    /**
     * 初始化场景
     */
    private void initAnim() {
        // The scene must be set before the frame rate, and every constructor runs this setup.
        animScene = new WaveAnimScene(getContext());
        setAnimScene(animScene);
        setFPS(60);
    }

    @Override
    public void startAnim() {
        // With the screen off the call does nothing, so a later call is needed once the screen is
        // back on.
        if (isScreenOn(getContext())) {
            super.startAnim();
        }
    }

    public void setAnimating(boolean isAnimating) {
        if (isAnimating) {
            startAnim();
        } else {
            stopAnim();
        }
    }
}
