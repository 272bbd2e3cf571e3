/*
 * Groups the ad pages' ids into nested holders, one per resource kind, read as
 * AdResources.DrawableRes.star_full; the values come from com.business.res.R, the same class
 * AppResources copies.
 */
package com.ads.res;

import com.business.res.R;

/**
 * The ad pages' resource ids under the names their views use; each field is the aapt R field.
 */
public final class AdResources {
    public static final class LayoutRes {
        /**
         * A layout id, passed to setContentView or an inflater; it is not a view and must be
         * inflated before its children can be found.
         */
        public static final int activity_interstitial = R.layout.activity_interstitial;
    }

    public static final class IdRes {
        public static final int interstitial_content = R.id.interstitial_content;
    }

    public static final class DrawableRes {
        public static final int star_full = R.drawable.star_full;
        public static final int star_half = R.drawable.star_half;
        public static final int star_blank = R.drawable.star_blank;
    }
}
