/*
 * Logs the impression report's result from RequestSender's worker thread.
 */
package com.fentalix.dsp.view;

import android.util.Log;

import com.fentalix.dsp.d.RequestSender;

class ImpressionCallback implements RequestSender.Callback {
    @Override
    public void onResult(boolean success) {
        Log.i("dsp", "impression reported: " + success);
    }
}
