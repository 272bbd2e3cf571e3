/*
 * Draws a four-step charge indicator: four large dark circles spaced evenly across the width, a
 * dark rounded bar through them, a lighter inner track, four inner circles and a progress bar over
 * the track. Each inner circle takes the progress color once the progress reaches its left edge,
 * and the labels 1, 2, 3 and OK are centered on the inner circles. All geometry is recomputed in
 * onDraw from the measured size. setPercent is the only input and redraws when the value changes.
 */
package com.valdevo.kubattery.function.charge.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class ChargeProgressView extends View {
    private RectF drawRect;
    private Paint darkTrackPaint;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private Rect textBounds;
    /**
     * Percent of the track to fill. It is not clamped, and onDraw scales it as a share of 100, so
     * the default of 100 draws a full bar before setPercent is ever called.
     */
    private int percent = 100;

    public ChargeProgressView(Context context) {
        this(context, null);
    }

    public ChargeProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChargeProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        darkTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        darkTrackPaint.setColor(Color.argb(255, 24, 11, 61));

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.argb(255, 75, 41, 114));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.argb(255, 136, 93, 255));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.argb(255, 233, 228, 243));
        textPaint.setTextSize(spToPx(context, 14));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        textBounds = new Rect();
        drawRect = new RectF();
    }

    /**
     * Converts scale-independent pixels to pixels with the display's scaledDensity, adding 0.5 so
     * the int cast rounds to nearest; for example 14 sp at a density of 2.75 gives 38.5 + 0.5 =
     * 39.
     */
    private int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // One fifth of the height, used as the step for every vertical and horizontal inset below.
        int barHeight = height / 5;
        // Spacing between circle left edges, chosen so the fourth circle (left = 3 × spacing,
        // about width - height) ends at the right edge; for width 500 and height 100 it is 133.
        int emptyCircleRight = (width - height) / 3;

        // Progress end, measured from x = 0 over the width minus two insets; with width 500,
        // height 100 and percent 50 this is 460 × 50 / 100 = 230.
        int progressWidth = (width - barHeight * 2) * percent / 100;
        for (int i = 0; i < 4; i++) {
            int left = emptyCircleRight * i;
            drawRect.set(left, 0, left + height, height);
            canvas.drawOval(drawRect, darkTrackPaint);
        }

        // draw progress background
        drawRect.set(0, barHeight, width, height - barHeight);
        canvas.drawRoundRect(drawRect, drawRect.height() / 2, drawRect.height() / 2, darkTrackPaint);

        // draw track background
        drawRect.set(barHeight, barHeight * 2, width - barHeight, height - barHeight * 2);
        canvas.drawRoundRect(drawRect, drawRect.height() / 2, drawRect.height() / 2, trackPaint);

        // Inner circles start one inset in from each outer circle. A circle takes the progress
        // color when its left edge is at or before progressWidth, so with the numbers above the
        // lefts 20 and 153 are filled and 286 and 419 keep the track color.
        for (int i = 0; i < 4; i++) {
            int left = emptyCircleRight * i + barHeight;
            Paint paint;
            if (left > progressWidth) paint = trackPaint;
            else paint = progressPaint;
            drawRect.set(left, barHeight, left + height - barHeight * 2, height - barHeight);
            canvas.drawOval(drawRect, paint);
        }

        // draw progress
        drawRect.set(barHeight, barHeight * 2, Math.max(barHeight, progressWidth), height - barHeight * 2);
        canvas.drawRoundRect(drawRect, drawRect.height() / 2, drawRect.height() / 2, progressPaint);


        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        int x = 0;
        // Centers the font's full top-to-bottom box vertically: marginY is half the leftover
        // height, and subtracting fontMetrics.bottom turns the box's bottom edge into the text
        // baseline.
        float marginY = (height - (fontMetrics.bottom - fontMetrics.top)) / 2;
        float baseY = height - marginY - fontMetrics.bottom;
        for (int i = 0; i < 4; i++) {
            String content = String .valueOf(i + 1);
            switch (i) {
                case 3:
                    // The monospace typeface stays on textPaint after this frame, so later frames
                    // draw every label in it.
                    textPaint.setTypeface(Typeface.MONOSPACE);
                    content = "OK";
                    break;
                default:
                    break;
            }
            textPaint.getTextBounds(content, 0, content.length(), textBounds);
            // Centers the label horizontally inside its inner circle, whose diameter is height - 2
            // × barHeight, then offsets it by that circle's left edge.
            x = (height - barHeight * 2) - (textBounds.right - textBounds.left);
            x /= 2;
            x += (emptyCircleRight * i + barHeight);
            if (i == 0) {
                // The first label is nudged left by a quarter inset.
                x -= barHeight / 4;
            }
            canvas.drawText(content, x, baseY, textPaint);
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        synchronized (this) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setPercent(int percent) {
        if (this.percent != percent) {
            this.percent = percent;
            invalidate();
        }
    }
}
