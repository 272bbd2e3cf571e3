/*
 * Draws a circle filled with an animated sine wave whose water line rises and falls with a
 * progress value. A single-period wave is drawn once into a bitmap sized to the view. onDraw then
 * moves that bitmap through a BitmapShader matrix: the horizontal shift scrolls the wave, the
 * vertical scale changes its height, and a vertical offset sets the water level. An AnimatorSet
 * drives waveShiftRatio and amplitudeRatio through their setters by property name and runs only
 * while the view is attached to a window, while setProgressValue animates waterLevelRatio.
 * updateShader rebuilds the bitmap whenever the size changes or setWaveColor clears it.
 */
package com.valdevo.kubattery.function.charge.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class WaveView extends View {
    /** The Shader that renders the bitmap. */
    private BitmapShader waveShader;
    /** Shader matrix. */
    private Matrix shaderMatrix;
    /** The Paint instance to draw the wave circle. */
    private Paint wavePaint;
    /** The bitmap image of the wave. */
    private Bitmap waveBitmap;
    /** The vertical stretch of the wave. */
    private float amplitudeRatio = 0.05F;
    /** The wave color. */
    private int waveColor = Color.BLUE;
    /** The horizontal center line of the wave. */
    private float centerY;
    /** The water level, as a ratio of the view height. */
    private float waterLevelRatio = 1F;
    /** The ratio of offset of horizontal direction. */
    private float waveShiftRatio = 0F;
    /** Set the flag of the wave direction. */
    private boolean isRTL = false;
    /** The flag of View attached to the system Window. */
    private boolean attached = false;

    private int waveSize;

    /**
     * The looping shift and amplitude animation; startWaveAnimation replaces it, and the attach
     * and detach callbacks start and end it.
     */
    private AnimatorSet animatorSet;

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

    /**
     * Initialize the view.
     */
    private void init() {
        shaderMatrix = new Matrix();
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        // Runs updateShader before the view has a size, so no bitmap is made yet, and builds the
        // wave animation, which waits for onAttachedToWindow to start.
        setRTL(false);
        // 50 thousandths, the same 0.05 as the field's default, so this does not redraw.
        setAmplitudeRatio(50);
        setWaveShiftRatio(0);
        setWaterLevelRatio(0.5F);
    }

    /**
     * Updates the bitmap shader with the angle and amplitude
     * according to current view width.
     */
    private void updateShader() {
        // Rebuilds only when there is no bitmap or its size differs from the measured size; while
        // the view has no width or height, no new bitmap is made.
        if (waveBitmap == null || isBitmapStale()) {
            if (waveBitmap != null) {
                waveBitmap.recycle();
            }

            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            if (width > 0 && height > 0) {
                // One full sine period spans the width, with an amplitude of a tenth of the height
                // around the vertical middle.
                double defaultAngularFrequency = 2 * Math.PI / width;
                float defaultAmplitude = height * 0.1f;
                centerY = height * 0.5f;
                waveBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas waveCanvas = new Canvas(waveBitmap);
                Paint wavePaint = new Paint();
                wavePaint.setStrokeWidth(2);
                wavePaint.setAntiAlias(true);

                // Draw default waves into the bitmap.
                int endX = width + 1;
                int endY = height + 1;

                wavePaint.setColor(waveColor);
                final int shift = width / 4;
                // Each column gets a vertical line from the wave's y down past the bottom, so
                // everything under the curve is filled with waveColor and the area above stays
                // transparent.
                for (int beginX = 0; beginX < endX; beginX++) {
                    float wx = beginX;
                    if (!isRTL) {
                        // Left-to-right waves start a quarter period in. With width 400 the shift
                        // is 100, so column 0 samples sin(π/2) = 1 and lies one amplitude below
                        // the center line, since y grows downward.
                        wx = (wx + shift) % endX;
                    }
                    double wy = defaultAmplitude * Math.sin(defaultAngularFrequency * wx) + centerY;
                    waveCanvas.drawLine(beginX, (float) wy, beginX, endY, wavePaint);
                }
                // REPEAT lets the horizontal translation wrap around the one-period bitmap, and
                // CLAMP extends the transparent top row and the filled bottom row when the level
                // offset moves the bitmap vertically.
                waveShader = new BitmapShader(waveBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
                this.wavePaint.setShader(waveShader);
            }
        }
    }

    private boolean isBitmapStale() {
        return getMeasuredWidth() != waveBitmap.getWidth() || getMeasuredHeight() != waveBitmap.getHeight();
    }

    private void startWaveAnimation() {
        // Ends any earlier set so that only one animation drives the wave.
        if (animatorSet != null) {
            animatorSet.end();
            animatorSet = null;
        }

        // ObjectAnimator finds setWaveShiftRatio(float) by this name. One sweep from 0 to 1 every
        // 3000 ms moves the wave by one full width, and right-to-left runs it from 1 to 0.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(this, "waveShiftRatio", isRTL ? 1F : 0F, isRTL ? 0F : 1F);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setRepeatMode(ValueAnimator.RESTART);
        waveShiftAnim.setDuration(3000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());

        // Goes through setAmplitudeRatio(int), so 30 to 80 becomes 0.03 to 0.08, and the value
        // bounces back every 1000 ms.
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofInt(this, "amplitudeRatio", isRTL ? 80 : 30, isRTL ? 30 : 80);
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
        amplitudeAnim.setDuration(1000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(waveShiftAnim, amplitudeAnim);
        // When the view is not yet attached, onAttachedToWindow starts the set instead.
        if (isAttachedToWindow() && animatorSet != null) {
            animatorSet.start();
        }
    }

    @Override
    public boolean isAttachedToWindow() {
        // Before API 19 the framework method is not available, so the attached flag kept by the
        // attach and detach callbacks answers instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return super.isAttachedToWindow();
        } else {
            return attached;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        attached = true;
        if (!isInEditMode() && animatorSet != null) {
            animatorSet.start();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        if (!isInEditMode() && animatorSet != null) {
            animatorSet.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        waveSize = canvas.getWidth();
        if (canvas.getHeight() < waveSize) {
            waveSize = canvas.getHeight();
        }
        if (waveShader != null) {
            // restore the shader if it was cleared
            if (wavePaint.getShader() == null) {
                wavePaint.setShader(waveShader);
            }
            // Scales the bitmap vertically around its center line by amplitudeRatio × 10. The
            // default 0.05 halves the drawn wave to 5% of the height, and the animated range of
            // 0.03 to 0.08 gives factors of 0.3 to 0.8.
            shaderMatrix.setScale(1, amplitudeRatio * 10, 0, centerY);
            // The bitmap's water line sits at mid-height, so a level of 0.5 needs no vertical
            // offset. With height 200 and a level of 0.8 the offset is -60, and the line moves
            // from y 100 to y 40.
            shaderMatrix.postTranslate(waveShiftRatio * getWidth(), (0.5f - waterLevelRatio) * getHeight());
            waveShader.setLocalMatrix(shaderMatrix);

            // The circle's radius is half the width, whatever the height.
            float radius = getWidth() / 2f;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            canvas.drawCircle(cx, cy, radius, wavePaint);
        } else {
            // Without a shader, for example before the first size is known, nothing is drawn.
            wavePaint.setShader(null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        waveSize = w;
        if (h < waveSize) {
            waveSize = h;
        }
        // The measured size is known here, so this is where the first bitmap is made and where a
        // resize replaces it.
        updateShader();
    }

    /**
     * Sets the vertical stretch value of the wave. The smaller the value,
     * the smaller the wave amplitude, the smoother the wave ridge.
     */
    public void setAmplitudeRatio(int amplitudeRatio) {
        // Takes thousandths. The value is compared after conversion, so animator frames that
        // repeat the same value skip the redraw.
        if (this.amplitudeRatio != (amplitudeRatio / 1000f)) {
            this.amplitudeRatio = amplitudeRatio / 1000f;
            invalidate();
        }
    }

    public void setProgressValue(int progress) {
        // Animates from the current level to progress / 100 over 500 ms with its own local set,
        // separate from the wave animation and not ended on detach.
        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(this, "waterLevelRatio", waterLevelRatio, progress / 100f);
        waterLevelAnim.setDuration(500);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(waterLevelAnim);
        animatorSet.start();
    }

    public void setRTL(boolean isRTL) {
        this.isRTL = isRTL;
        updateShader();
        // Rebuilds the wave animation so its shift and amplitude ranges run in the new direction.
        startWaveAnimation();
        invalidate();
    }

    /**
     * Sets the ratio of height of the wave. The larger the value,
     * the higher the wave.
     */
    public void setWaterLevelRatio(float waterLevelRatio) {
        if (this.waterLevelRatio != waterLevelRatio) {
            this.waterLevelRatio = waterLevelRatio;
            invalidate();
        }
    }

    /**
     * Sets the color of the wave.
     */
    public void setWaveColor(int waveColor) {
        // The color is baked into the bitmap, so the bitmap is dropped to make updateShader draw
        // it again.
        this.waveColor = waveColor;
        if (waveBitmap != null) {
            waveBitmap.recycle();
            waveBitmap = null;
        }
        updateShader();
        invalidate();
    }

    /**
     * Sets the ratio of the horizontal wave animation offset,
     * repeat from 0 to 1.
     */
    public void setWaveShiftRatio(float waveShiftRatio) {
        // Called on each frame of the shift animation; only a changed value triggers a redraw.
        if (this.waveShiftRatio != waveShiftRatio) {
            this.waveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }
}
