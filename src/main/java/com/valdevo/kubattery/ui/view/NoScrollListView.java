/*
 * A ListView that measures itself tall enough to hold all its rows instead of limiting its height.
 */
package com.valdevo.kubattery.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NoScrollListView extends ListView {
    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The size is Integer.MAX_VALUE >> 2 because the top two bits of a MeasureSpec hold the
        // mode. An AT_MOST spec that large makes ListView measure every child and report their
        // total height.
        int expandedHeightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandedHeightSpec);
    }
}
