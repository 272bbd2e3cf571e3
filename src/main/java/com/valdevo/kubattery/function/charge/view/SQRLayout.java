/*
 * Forces a square layout. It measures once with the parent's specs, takes the smaller of the
 * measured width and height, and measures again with that size as an exact width and height. The
 * layout and its children therefore end up in a square the size of the shorter side.
 */
package com.valdevo.kubattery.function.charge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SQRLayout extends RelativeLayout {

    public SQRLayout(Context context) {
        super(context);
    }

    public SQRLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SQRLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int widthSize = width < height ? width : height;

        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY));
    }
}
