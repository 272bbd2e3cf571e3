/*
 * Draws a filled wave that scrolls sideways by redrawing itself every 25 ms. onSizeChanged samples
 * one sine period across the view's width, and each frame copies that table, rotated by an offset,
 * into two buffers. The area under each buffer is filled with one vertical line per pixel column,
 * and then the offsets advance and wrap. onSizeChanged must run before the first draw, because it
 * allocates the arrays that onDraw reads.
 */
package com.business.scene.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.business.scene.utils.DensityUtil;

public class WaveView extends View {
    private float angleStep;

    private int viewWidth;

    private int viewHeight;

    /**
     * One sample per pixel column, computed once for each size.
     */
    private float[] sourceWave;

    private float[] leftWave;

    private float[] rightWave;

    private int leftOffset;

    private int rightOffset;

    /**
     * Each frame moves a wave by this many pixels.
     */
    private int leftStep = DensityUtil.dp2px(17.0f);

    private int rightStep = DensityUtil.dp2px(17.0f);

    private Paint wavePaint = new Paint();

    private DrawFilter mDrawFilter;

    public WaveView(Context context, AttributeSet attrs){
        super(context, attrs);
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(0x880000AA);

        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    private void shiftWaves() {
        // Rotates the table left by the offset: the tail from the offset goes first, then the head
        // is appended. With width 10 and offset 3, samples 3..9 land at 0..6 and samples 0..2 at
        // 7..9.
        int leftTailLength = sourceWave.length - leftOffset;
        System.arraycopy(sourceWave, leftOffset, leftWave, 0, leftTailLength);
        System.arraycopy(sourceWave, 0, leftWave, leftTailLength, leftOffset);
        int rightTailLength = sourceWave.length - rightOffset;
        System.arraycopy(sourceWave, rightOffset, rightWave, 0, rightTailLength);
        System.arraycopy(sourceWave, 0, rightWave, rightTailLength, rightOffset);
    }

    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        canvas.setDrawFilter(mDrawFilter);

        shiftWaves();
        int offset = 400;
        for(int i = 0; i < viewWidth; i++){
            // Each column is filled from the wave height, lifted 400 px above the bottom edge,
            // down to the bottom of the view.
            canvas.drawLine(i, viewHeight - leftWave[i] - offset, i, viewHeight, wavePaint);
            canvas.drawLine(i, viewHeight - rightWave[i] - offset, i, viewHeight, wavePaint);
        }
        leftOffset += leftStep;
        rightOffset += rightStep;
        // Wrapping the offsets keeps the rotation inside the array bounds.
        if (leftOffset >= viewWidth){
            leftOffset = 0;
        }
        if(rightOffset > viewWidth){
            rightOffset = 0;
        }

        // Schedules the next frame, so the wave keeps moving for as long as the view is drawn.
        postInvalidateDelayed(25);
    }

    protected void onSizeChanged(int width, int height, int widthPre, int heightPre) {
        super.onSizeChanged(width, height, widthPre, heightPre);
        viewWidth = width;
        viewHeight = height;
        sourceWave = new float[viewWidth];
        leftWave = new float[viewWidth];
        rightWave = new float[viewWidth];


        // One full sine period spans the width; for example, a width of 1080 gives steps of
        // 2π/1080 radians.
        angleStep = (float) ((2 * Math.PI) / viewWidth);
        int baseY = 0;
        int amplitude = 20;
        for(int i = 0; i < viewWidth; i++) {
            sourceWave[i] = (float) (baseY + amplitude * Math.sin(angleStep * i));
        }
    }

}
