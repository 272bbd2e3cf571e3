/*
 * Lets a `ViewPager` page endlessly through a fixed set of views by reporting a huge page count
 * and mapping each position onto the array with a modulo. The array is held through a weak
 * reference, so it can disappear, in which case no page is created.
 */
package com.valdevo.kubattery.function.charge;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class LoopPagerAdapter<V extends View> extends PagerAdapter {
    private WeakReference<V[]> viewsRef;

    public LoopPagerAdapter(V[] views) {
        viewsRef = new WeakReference<>(views);
    }

    public V[] getViews() {
        return viewsRef.get();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(container);
    }

    @Override
    public int getCount() {
        // Reports the largest int so the pager never reaches an end and keeps cycling.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        V[] views = viewsRef.get();

        if (views == null) {
            return null;
        }
        // The same views are reused cyclically, so detach one before adding it again
        if (container.getChildCount() == views.length) {
            // With all views already attached, the one about to be reused is detached first;
            // adding a view that still has a parent throws. For three views, position 7 reuses
            // `views[1]`.
            container.removeView(views[position % views.length]);
        }
        container.addView(views[position % views.length], 0);

        return views[position % views.length];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is the view itself, so matching is by identity.
        return view == object;
    }
}
