/*
 * Watches the charging screen's ViewPager and finishes PowerChargingActivity when page 0 is
 * selected. Scroll progress and scroll state changes are ignored.
 */
package com.valdevo.chargelocker;

import android.support.v4.view.ViewPager;

/**
 * Swiping to the placeholder page unlocks: the charging screen closes.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final PowerChargingActivity activity;

    PageChangeListener(PowerChargingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting page 1, the charging layout, leaves the activity open.
        if (position == 0) {
            activity.finish();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
