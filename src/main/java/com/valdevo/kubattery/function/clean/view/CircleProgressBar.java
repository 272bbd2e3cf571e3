/*
 * Draws a ring gauge: a full background circle plus a foreground arc that starts at twelve o'clock
 * and whose length follows setProgress, where 1 means a full circle. Size and stroke width come
 * from onMeasure, so both paints get their stroke widths only after the first measure pass.
 */
package com.valdevo.kubattery.function.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
    // [0, 360]
    private float sweep;
    private float size;
    private float strokeWidth;
    private Paint bgPaint;
    private Paint fgPaint;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(0x3027122D);
        bgPaint.setStyle(Paint.Style.STROKE);
        fgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fgPaint.setColor(0xffffffff);
        fgPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting the oval by a full stroke keeps the stroke, which is centred on the path,
        // inside the view. For example, width 160 gives stroke 10 and an oval from 10 to 150.
        RectF r = new RectF(strokeWidth, strokeWidth, size - strokeWidth, size - strokeWidth);
        canvas.drawArc(r, 0, 360, false, bgPaint);
        // A start angle of -90 is the top; a positive sweep runs clockwise.
        canvas.drawArc(r, -90, sweep, false, fgPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width is used, so the ring assumes a square view.
        size = MeasureSpec.getSize(widthMeasureSpec);
        strokeWidth = size / 16.0F;
        bgPaint.setStrokeWidth(strokeWidth);
        fgPaint.setStrokeWidth(strokeWidth);
    }

    public void setProgress(float sweep) {
        // Converts a fraction to degrees, e.g. 0.25 becomes a 90 degree arc.
        this.sweep = sweep * 360;
        invalidate();
    }
}
