/*
 * Draws a square dial made of a progress arc, a filled inner circle and a 240-degree ring of ticks
 * starting at 150 degrees; the sweep-gradient shaders on the arc and circle show the current
 * sweep. applySweep, setGlowAlpha and applySweepAndTint rebuild those shaders for a given angle.
 * startAnimation animates the sweep to a target and reports rounded counts and completion to a
 * weakly held ProgressListener. Geometry is computed in onLayout from the exact width set in
 * onMeasure; until then those three methods do nothing.
 */
package com.valdevo.kubattery.function.save.dashboard;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.lang.ref.WeakReference;

/**
 * 仪表盘指示器，宽度需为确定值，高度与宽度相同
 */
class DashBoardView extends View {

    private static final String TAG = DashBoardView.class.getName();

    private Paint fillPaint, progressPaint, tickPaint, dotPaint;
    /**
     * 圆心坐标
     */
    private int centerX, centerY;
    /**
     * view宽高
     */
    private int viewWidth, viewHeight;
    /**
     * 当前扫过角度
     */
    private float sweepAngle;

    /**
     * 半径
     */
    private int radius;
    private float outerRadius, innerRadius, longTickStart, longTickLength, shortTickStart, shortTickLength;

    private RectF arcBounds;

    private WeakReference<View> selfRef;

    private ValueAnimator animator;

    private WeakReference<ProgressListener> listenerRef;

    public DashBoardView(Context context) {
        this(context, null);
    }

    public DashBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        selfRef = new WeakReference<>(this);
    }

    private void drawProgressArc(Canvas canvas) {
        canvas.save();
        // Rotating the canvas 30 degrees makes start angle 120 land at 150 degrees on screen,
        // where the first long tick is.
        canvas.rotate(30, centerX, centerY);
        canvas.drawArc(arcBounds, 120, sweepAngle, false, progressPaint);
        canvas.restore();
    }

    private void drawCenterCircle(Canvas canvas) {
        canvas.save();
        canvas.rotate(30, centerX, centerY);
        // The same rotation keeps the fill shader's gradient positions aligned with the arc: 1/3
        // of a turn plus 30 degrees is 150.
        canvas.drawCircle(centerX, centerY, innerRadius, fillPaint);
        canvas.restore();
    }

    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        progressPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStyle(Paint.Style.STROKE);
        // The 20 px stroke is centred on arcBounds, which is inset 10 px from the outer radius, so
        // the ring's outer edge lies on outerRadius.
        progressPaint.setStrokeWidth(20);
        tickPaint.setStrokeWidth(2);
        dotPaint.setStrokeWidth(2);
        tickPaint.setColor(0x66ffffff);
        dotPaint.setColor(0x66ffffff);

        // Called before layout, so the first shader uses a centre of 0,0.
        updateShader();
    }

    private void drawTicks(Canvas canvas) {
        // Seven long ticks sit 40 degrees apart from 150 to 390 degrees, spanning 240; between
        // each pair, nine short ticks are drawn 4 degrees apart, and none follow the last long
        // tick.
        for (int i = 0; i < 7; i++) {
            int drawAngle = i * 40 + 180 - 30;
            canvas.save();
            canvas.rotate(drawAngle, centerX, centerY);
            canvas.drawLine(centerX + longTickStart, centerY, centerX + longTickStart + longTickLength, centerY, tickPaint);
            canvas.restore();

            if (i == 6) {
                continue;
            }
            for (int x = 1; x < 10; x++) {
                canvas.save();
                float drawAngle2 = x * 4 + drawAngle;
                canvas.rotate(drawAngle2, centerX, centerY);
                canvas.drawLine(centerX + shortTickStart, centerY, centerX + shortTickStart + shortTickLength, centerY, dotPaint);
                canvas.restore();
            }
        }
    }

    private void updateArcBounds() {
        // Left and top use radius while right and bottom use the centre; onMeasure makes the view
        // square and radius equals centerX, so the box is centred.
        arcBounds = new RectF(
                radius - outerRadius + 10,
                radius - outerRadius + 10,
                centerX + outerRadius - 10,
                centerY + outerRadius - 10);
    }

    public void updateShader() {
        // Both paints get a gradient whose two colors are 0, replacing any shader built for an
        // earlier sweep.
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, 0, 0);
        fillPaint.setShader(sweepGradient);
        progressPaint.setShader(sweepGradient);
    }

    public void applySweep(float sweep) {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        sweepAngle = sweep;
        // The stop for the sweep's end is (sweep + 120) / 360, which under the 30-degree rotation
        // lands at 150 + sweep on screen; e.g. a sweep of 240 gives 1.0. Stops before 1/3 have the
        // same color, the glow ramps up toward the end stop, and the repeated stop cuts it off
        // there.
        float center = (float) (sweepAngle + 150 - 30) / 360f;
        fillPaint.setShader(new SweepGradient(centerX, centerY, new int[]{0x00000000, 0x00000000, 0x9900d2ff, 0x00000000, 0x00000000}, new float[]{0, 1 / 3f, center, center, 1f}));
        invalidate();
    }

    public void startAnimation(final float sweep, final int count) {
        post(new Runnable() {
            @Override
            public void run() {
                // A new animator replaces any earlier one in the field; stopAnimation only cancels
                // the one stored there.
                animator = ValueAnimator.ofFloat(0, 1f);
                animator.setDuration(1500);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        DashBoardView view = (DashBoardView) selfRef.get();
                        if (view == null) {
                            return;
                        }
                        float r = (float) animation.getAnimatedValue();
                        view.applySweepAndTint(sweep * r);

                        // setProgressListener must have been called before an animation starts,
                        // since listenerRef is read here and in onAnimationEnd.
                        ProgressListener listener = listenerRef.get();
                        if (listener == null) {
                            return;
                        }

                        // A zero count sends no count updates, so the texts stay as they were.
                        if (count == 0) {
                            return;
                        }

                        // Adding 0.5 before truncation rounds the count; e.g. 5 apps at r 0.5
                        // gives 3.
                        listener.onCountUpdate((int) (r * count + 0.5f));
                    }
                });

                animator.addListener(new Animator.AnimatorListener() {
                    private boolean cancelled = false;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ProgressListener listener = listenerRef.get();
                        if (listener == null) {
                            return;
                        }

                        // The listener receives true when the animation was cancelled, because
                        // onAnimationCancel runs before onAnimationEnd.
                        listener.onScanDone(cancelled);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        cancelled = false;
                        // The shaders are reset at the start, before the first update frame
                        // rebuilds them for the sweep.
                        updateShader();
                    }
                });
                animator.start();

            }
        });

    }

    public void setProgressListener(ProgressListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public void stopAnimation() {
        // Only a running animator is cancelled and cleared; a finished one stays in the field.
        if (animator == null) {
            return;
        }

        if (!animator.isRunning()) {
            return;
        }

        animator.cancel();
        animator = null;
    }

    public void setGlowAlpha(float alpha) {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float endF = (float) (sweepAngle + 150 - 30) / 360f;
        // The glow's alpha byte is 153 times alpha, shifted into the top 8 bits; alpha 1 gives 153
        // and alpha 0.5 gives 76.
        fillPaint.setShader(new SweepGradient(centerX, centerY, new int[]{0x00000000, 0x00000000, 0x0000d2ff | (((int) (153 * alpha)) << 24), 0x00000000, 0x00000000}, new float[]{0, 1 / 3f, endF, endF, 1f}));
        invalidate();
    }

    public void applySweepAndTint(float sweep) {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        sweepAngle = sweep;
        float endF = (float) (sweepAngle + 150 - 30) / 360f;
        // Unlike applySweep, the arc's paint also gets a gradient with the same stops, so the arc
        // shows only up to the sweep end.
        SweepGradient fillSweepGradient = new SweepGradient(centerX, centerY, new int[]{0x00000000, 0x00000000, 0x9900d2ff, 0x00000000, 0x00000000}, new float[]{0, 1 / 3f, endF, endF, 1f});
        SweepGradient progressSweepGradient = new SweepGradient(centerX, centerY, new int[]{0x00000000, 0x00000000, 0xff00d2ff, 0x00000000, 0x00000000}, new float[]{0, 1 / 3f, endF, endF, 1f});
        progressPaint.setShader(progressSweepGradient);
        fillPaint.setShader(fillSweepGradient);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order puts the inner circle over the arc and the ticks over both.
        super.onDraw(canvas);
        //绘制进度圆环
        drawProgressArc(canvas);
        //绘制内圆
        drawCenterCircle(canvas);
        //绘制刻度线
        drawTicks(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Geometry is recomputed only when the bounds change; radii are fractions of half the
        // width, e.g. width 200 gives radius 100, outer 90, inner 80, long ticks from 60 to 80 and
        // short ticks from 65 to 72.
        if (changed) {
            //设置各元素尺寸
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            centerX = viewWidth / 2;
            centerY = viewHeight / 2;
            radius = viewWidth / 2;
            outerRadius = radius * 0.90f;
            innerRadius = radius * 0.80f;
            longTickStart = radius * 0.60f;
            longTickLength = radius * 0.2f;
            shortTickStart = radius * 0.65f;
            shortTickLength = radius * 0.07f;
            updateArcBounds();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only an exact width is honoured; otherwise the view measures 0 by 0, and the height
        // always equals the width.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            width = 0;
        }

        setMeasuredDimension(width, width);
    }

    /**
     * onCountUpdate receives rounded counts during a dial animation with a non-zero count;
     * onScanDone receives whether that animation was cancelled.
     */
    public interface ProgressListener {
        void onCountUpdate(int count);

        void onScanDone(boolean cancelled);
    }
}
