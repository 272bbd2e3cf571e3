/*
 * Paints a moving water surface. buildShader draws one sine period across the view's width into a
 * bitmap, filled below the curve, and installs it as a horizontally repeating shader. onDraw fills
 * the view through a matrix that stretches the wave by amplitudeRatio, shifts it sideways by
 * waveShiftRatio and raises or lowers it by waterLevelRatio. startAnimation loops the shift and
 * amplitude through their setters, starting on attach and ending on detach, while setProgressValue
 * animates the water level.
 */
package com.valdevo.kubattery.function.clean.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class WaveView extends View {
    private Paint paint;
    private Matrix matrix;
    private BitmapShader shader;
    private Bitmap waveBitmap;
    private AnimatorSet animatorSet;

    /**
     * Fraction of the height: 0.5 leaves the wave where it was drawn, and higher values lift it.
     */
    private float waterLevelRatio = 1f;
    /**
     * Set through setAmplitudeRatio(int) as ratio / 1000; onDraw multiplies it by 10 to get the
     * vertical stretch.
     */
    private float amplitudeRatio = .05f;
    private float waveShiftRatio = 0f;
    private float centerY;
    private int minSize;
    private int waveColor = 0xFF0000FF;
    private boolean rtl = false;
    private boolean attached = false;
    private boolean sizeInitialized = false;
    /**
     * Set by setWaveColor to force buildShader to redraw even when the size is unchanged.
     */
    private boolean waveBitmapDirty = false;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        // At construction the view is unmeasured, so the buildShader call inside setRTL returns
        // without a bitmap; the first onSizeChanged builds it.
        setRTL(false);
        setAmplitudeRatio(50);
        setWaveShiftRatio(0F);
        setWaterLevelRatio(0.5f);
    }

    private void buildShader() {
        // Rebuilds only when there is no bitmap, the colour changed, or the measured size no
        // longer matches.
        if (waveBitmap == null || waveBitmapDirty || isBitmapStale()) {
            // Detaches and recycles the old bitmap before a new one is allocated.
            if (waveBitmap != null) {
                shader = null;
                paint.setShader(null);
                waveBitmap.recycle();
                waveBitmap = null;
            }

            int mViewWidth = getMeasuredWidth();
            int mViewHeight = getMeasuredHeight();
            if (mViewWidth <= 0 || mViewHeight <= 0) {
                return;
            }

            double waveLenRatio = mViewWidth;
            // wR maps one view width to one full sine period, so the bitmap holds exactly one wave
            // and tiles without a seam.
            double wR = (Math.PI * 2f) / waveLenRatio;
            // The drawn amplitude is 10% of the height before onDraw's vertical stretch.
            float amplitude = mViewHeight * .1f;
            centerY = mViewHeight * 0.5f;

            waveBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
            Canvas bc = new Canvas(waveBitmap);

            Paint wavePaint = new Paint();
            wavePaint.setStrokeWidth(2f);
            wavePaint.setAntiAlias(true);
            final int endX = mViewWidth + 1;
            final int endY = mViewHeight + 1;
            wavePaint.setColor(waveColor);
            // Left-to-right waves start a quarter width into the cycle; for width 400, column 0
            // samples the angle 100 × 2π/400 = π/2.
            int x = mViewWidth / 4;
            float y;
            for (int beginX = 0; beginX < endX; beginX++) {
                double wx;
                if (!rtl)
                    wx = ((beginX + x) % endX) * wR;
                else
                    wx = beginX * wR;
                y = (float) (centerY + amplitude * Math.sin(wx));
                // Each column is filled from the curve down past the bottom, leaving water below
                // the wave and transparency above.
                bc.drawLine(beginX, y, beginX, endY, wavePaint);
            }

            // REPEAT lets the horizontal shift wrap around, while CLAMP extends the top and bottom
            // pixel rows when the level moves the bitmap vertically.
            shader = new BitmapShader(waveBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            waveBitmapDirty = false;
        }
    }

    private boolean isBitmapStale() {
        // Called only when waveBitmap is non-null, thanks to the short-circuit in buildShader.
        return getMeasuredWidth() != waveBitmap.getWidth()
                || getMeasuredHeight() != waveBitmap.getHeight();
    }

    private void startAnimation() {
        if (animatorSet != null) {
            animatorSet.end();
            animatorSet = null;
        }

        // Shifts by one full width per second and restarts; with a one-period repeating bitmap,
        // the jump from 1 back to 0 does not show.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(this, "waveShiftRatio", rtl ? 1f : 0f, rtl ? 0f : 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setRepeatMode(ValueAnimator.RESTART);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        // Drives setAmplitudeRatio(int) between 10 and 50, i.e. 0.01 to 0.05, back and forth every
        // second.
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofInt(this, "amplitudeRatio", rtl ? 50 : 10, rtl ? 10 : 50);
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
        amplitudeAnim.setDuration(1000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(waveShiftAnim, amplitudeAnim);
        // Starts only when attached; otherwise onAttachedToWindow starts it.
        if (isAttachedToWindow()) {
            if (animatorSet != null) {
                animatorSet.start();
            }
        }
    }

    @Override
    public boolean isAttachedToWindow() {
        // Below API 19 the flag kept by the attach and detach callbacks is used instead.
        if (Build.VERSION.SDK_INT >= 19) {
            return super.isAttachedToWindow();
        }
        return attached;
    }


    @Override
    protected void onAttachedToWindow() {
        this.attached = true;
        if (!isInEditMode()) {
            if (animatorSet != null) {
                animatorSet.start();
            }
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.attached = false;
        if (!isInEditMode()) {
            if (animatorSet != null) {
                animatorSet.end();
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        minSize = canvas.getWidth();
        if (canvas.getHeight() < minSize) {
            minSize = canvas.getHeight();
        }
        if (shader != null) {
            // reattach the shader if it was cleared
            if (paint.getShader() == null) {
                paint.setShader(shader);
            }

            // The stretch is centred on the wave's midline; for example, amplitudeRatio 0.05 gives
            // scale 0.5, so a 200 px view's 20 px wave becomes 10 px.
            matrix.setScale(1, amplitudeRatio * 10, 0, centerY);
            // For example, level 0.8 on a 200 px view moves the wave up by 60 px, and level 0.5
            // leaves it in place.
            matrix.postTranslate(waveShiftRatio * getWidth(), (0.5f - waterLevelRatio) * getHeight());
            shader.setLocalMatrix(matrix);
            canvas.drawRect(0f, 0f, getWidth(), getHeight(), paint);

        } else {
            // Without a shader the paint is cleared and nothing is drawn.
            paint.setShader(null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size change builds the bitmap; later resizes are picked up when setRTL or
        // setWaveColor runs buildShader, which sees the stale size.
        if (!sizeInitialized) {
            sizeInitialized = true;
            minSize = w;
            if (h < minSize) {
                minSize = h;
            }
            buildShader();
        }
    }

    public void setAmplitudeRatio(int ratio) {
        if (amplitudeRatio != (float) ratio / 1000f) {
            amplitudeRatio = (float) ratio / 1000f;
            invalidate();
        }
    }

    public void setProgressValue(int progress) {
        // Animates from the current level, e.g. 75 moves the water toward 0.75 over 500 ms; the
        // animator calls setWaterLevelRatio by property name.
        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(WaveView.this, "waterLevelRatio", waterLevelRatio, (float) progress / 100f);
        waterLevelAnim.setDuration(500);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());

        AnimatorSet animatorSetProgress = new AnimatorSet();
        animatorSetProgress.play(waterLevelAnim);
        animatorSetProgress.start();
    }

    public void setRTL(boolean rtl) {
        this.rtl = rtl;
        // buildShader rebuilds here only if the bitmap is missing, dirty or a different size;
        // startAnimation then restarts the animators in the new direction.
        buildShader();
        startAnimation();
        invalidate();
    }

    public void setWaterLevelRatio(float ratio) {
        if (waterLevelRatio != ratio) {
            waterLevelRatio = ratio;
            invalidate();
        }
    }

    public void setWaveColor(int color) {
        this.waveColor = color;
        waveBitmapDirty = true;
        buildShader();
        invalidate();
    }

    public void setWaveShiftRatio(float ratio) {
        if (waveShiftRatio != ratio) {
            waveShiftRatio = ratio;
            invalidate();
        }
    }
}
