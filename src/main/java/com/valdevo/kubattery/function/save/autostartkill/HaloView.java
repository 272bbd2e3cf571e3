/*
 * Draws a ring of short radial tick marks around the view's center, covering only the arc between
 * a start and an end angle. The tick color, stroke width and tick length come from layout
 * attributes. setAngle stores the arc shifted so that angle 0 points straight up, then requests a
 * redraw. onDraw rotates the canvas about the center once per tick. The view measures to a real
 * size only when its parent gives an exact size; in any other measure mode it collapses to zero.
 */
package com.valdevo.kubattery.function.save.autostartkill;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valdevo.kubattery.R;

public class HaloView extends View {
    /**
     * Read from the HaloView styleable by index 0, 1 and 2, with defaults of blue, 2 px and 10 px.
     */
    private int color;
    private int strokeWidth;
    private int lineLength;
    private Paint paint;
    private int width;
    private int height;
    private int centerX;
    private int centerY;
    /**
     * Stored already shifted by -90 degrees, in the canvas's clockwise rotation frame.
     */
    private float startAngle;
    private float endAngle;

    public HaloView(Context context) {
        this(context, null);
    }

    public HaloView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HaloView);
        color = typedArray.getColor(0, Color.BLUE);
        strokeWidth = typedArray.getDimensionPixelSize(1, 2);
        lineLength = typedArray.getDimensionPixelOffset(2, 10);
        typedArray.recycle();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
    }

    private void drawTick(Canvas canvas) {
        // Draws one horizontal tick that ends at the right edge on the center line, so it sits at
        // radius width/2; the rotation in onDraw swings it around the circle.
        canvas.drawLine(width - lineLength, centerY, width, centerY, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One tick every 3.6 degrees between the start and end angle
        for (float i = startAngle; i < endAngle; i += 3.6f) {
            // save and restore keep each rotation from adding onto the next one.
            canvas.save();
            canvas.rotate(i, centerX, centerY);
            drawTick(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The center is cached only when the layout changes, so any draw before the first layout
        // rotates about (0, 0).
        if (changed) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            centerX = width / 2;
            centerY = height / 2;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // The AT_MOST and UNSPECIFIED modes both give 0, so the view needs a fixed size or
        // match_parent inside a parent with an exact size.
        int width1 = (widthMode == MeasureSpec.EXACTLY) ? width : 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height1 = (heightMode == MeasureSpec.EXACTLY) ? height : 0;
        setMeasuredDimension(width1, height1);
    }

    public void setAngle(float startAngle, float endAngle) {
        // Subtracting 90 turns the canvas's 3 o'clock zero into 12 o'clock, so setAngle(0, 90)
        // fills the top-right quarter.
        this.startAngle = startAngle + -90f;
        this.endAngle = endAngle + -90f;
        invalidate();
    }
}
