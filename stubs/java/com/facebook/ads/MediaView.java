// Stand-in for com.facebook.ads.MediaView of the Facebook Audience Network SDK (not rebuilt here):
// the stand-in ads have no image or video, so the view stays as the layout draws it.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the SDK shows the ad's media.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
