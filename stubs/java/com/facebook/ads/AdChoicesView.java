// Stand-in for com.facebook.ads.AdChoicesView of the Facebook Audience Network SDK (not rebuilt here):
// a plain "AdChoices" label in place of the network's icon.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
