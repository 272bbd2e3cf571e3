/*
 * Extends the Facebook MediaView so that, after each layout pass that changed its bounds, it
 * reports its measured size to an optional listener.
 */
package com.cyvarix.publisher.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.ads.MediaView;

public class MaxMediaView extends MediaView {

    private LayoutListener layoutListener;

    public MaxMediaView(Context context) {
        super(context);
    }

    public MaxMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // With no listener there is no callback. Layouts with unchanged bounds are skipped, so the
        // listener fires only after a real change.
        if (changed && layoutListener != null){
            layoutListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public void setLayoutListener(LayoutListener listener){
        this.layoutListener = listener;
    }

    public interface LayoutListener{
        void onMeasured(int width, int height);
    }
}
