// Stand-in for the MoPub SDK (com.mopub.mobileads.MoPubView): an empty banner view; a click reports
// onBannerClicked.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * This banner never loads an ad, so onBannerLoaded and onBannerFailed never fire here, unlike the
 * SDK's banner.
 */
public class MoPubView extends FrameLayout {
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBannerClicked(MoPubView.this);
                }
            }
        });
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
