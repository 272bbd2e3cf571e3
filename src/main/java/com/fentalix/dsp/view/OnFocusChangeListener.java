/*
 * Shares its name with the platform interface it implements, which is why that one is written out
 * as View.OnFocusChangeListener.
 */
package com.fentalix.dsp.view;

import android.view.View;

import com.fentalix.dsp.c.WebViewUtils;

/**
 * A banner that gets the focus back lays its page out for the current screen again.
 */
public class OnFocusChangeListener implements View.OnFocusChangeListener {
    private final BannerWebview view;

    public OnFocusChangeListener(BannerWebview view) {
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus changes nothing; only regaining it refreshes the cached screen size.
        if (hasFocus) {
            WebViewUtils.refresh(view.context);
        }
    }
}
