/*
 * Logs whether the click report succeeded; it runs on RequestSender's worker thread, so it must
 * not touch views.
 */
package com.fentalix.dsp.view;

import android.util.Log;

import com.fentalix.dsp.d.RequestSender;

class ClickCallback implements RequestSender.Callback {
    private final BannerWebview view;

    ClickCallback(BannerWebview view) {
        this.view = view;
    }

    @Override
    public void onResult(boolean success) {
        Log.i("dsp", "click reported: " + success);
    }
}
