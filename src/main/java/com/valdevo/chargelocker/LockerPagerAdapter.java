/*
 * Serves the two ViewPager pages of the charging screen from views that PowerChargingActivity
 * already holds, so nothing is inflated here. instantiateItem attaches the view and returns the
 * view itself as the page key, and isViewFromObject matches keys by identity.
 */
package com.valdevo.chargelocker;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two pages: the empty placeholder (page 0) that the user swipes to in order to leave, and the
 * charging layout (page 1).
 */
class LockerPagerAdapter extends PagerAdapter {
    private final PowerChargingActivity activity;

    LockerPagerAdapter(PowerChargingActivity activity) {
        this.activity = activity;
    }

    private View getPage(int position) {
        // Any position other than 0 gives the charging layout.
        return position == 0 ? activity.placeholder : activity.layout;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = getPage(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. The activity still holds it, so a later instantiateItem can add
        // the same view again.
        container.removeView((View) object);
    }
}
