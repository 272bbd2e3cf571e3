/*
 * Draws a left-anchored bar whose length is the progress percentage of the laid-out width. It
 * switches to a second colour once progress is set to exactly 100.
 */
package com.valdevo.kubattery.function.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ScanProgressBar extends View {
    private float progress;
    private int width;
    private int height;
    private Paint paint;

    public ScanProgressBar(Context context) {
        this(context, null);
    }

    public ScanProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x308C68F4);
    }

    public void setProgress(float p) {
        // Only an exact 100 changes the colour, and nothing in this class changes it back.
        if (p == 100f) {
            paint.setColor(0xff9879F0);
        }
        this.progress = p;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, progress 40 on a 500-pixel-wide view fills to x = 200; before the first
        // layout the width is 0 and nothing shows.
        float right = (this.progress * width / 100);
        canvas.drawRect(new RectF(0, 0, right, height), paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width and height are refreshed only when the layout bounds change.
        if (changed) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            paint.setStrokeWidth(height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
