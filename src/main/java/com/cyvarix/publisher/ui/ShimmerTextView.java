/*
 * Draws its text through a horizontal gradient shader that slides across the view while animating,
 * which gives a shimmer. The gradient is built once, at the first size change. Each onDraw shifts
 * the gradient, and while animating, onDraw invalidates the view to request the next frame until
 * stopAnimation clears the flag.
 */
package com.cyvarix.publisher.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class ShimmerTextView extends TextView {
    private LinearGradient gradient;
    private Matrix matrix;
    private Paint paint;

    private float shimmerOffset = 0f;
    private float shimmerStep = 0f;

    private boolean initialized = false;
    private int colorBase = Integer.MAX_VALUE;
    private int colorHighlight = 0xFFFFFFFF;
    private boolean animating = false;

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(){
        // Runs only once, so the gradient keeps the width measured at the first size change and
        // spans from minus that width to zero.
        if (!initialized) {
            paint = getPaint();
            gradient = new LinearGradient(-getMeasuredWidth(), 0, 0, 0, new int[] { colorBase, colorHighlight, colorBase }, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
            matrix = new Matrix();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float value = 1f;
            if (metrics != null){
                value = metrics.density;
            }
            // Two density-independent pixels per frame, for example 6px at density 3.
            shimmerStep = value * 2f;
            initialized = true;
        }
    }

    public void startAnimation() {
        if (!animating) {
            animating = true;
            invalidate();
        }
    }

    public void stopAnimation() {
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first size change there is no gradient, and the text draws plainly.
        if (initialized) {
            if (paint.getShader() == null) paint.setShader(gradient);
            shimmerOffset += shimmerStep;
            // The offset wraps at twice the width, and the gradient is translated by twice the
            // offset. At width 200 the gradient moves up to nearly 800px right before it restarts.
            if (shimmerOffset >= 2 * getMeasuredWidth()) shimmerOffset = 0f;
            matrix.setTranslate(2f * shimmerOffset, 0);
            gradient.setLocalMatrix(matrix);
        }

        // invoke TextView's onDraw() which  draws the text
        super.onDraw(canvas);

        // Invalidating here schedules the next frame; after stopAnimation the loop ends at the
        // following draw.
        if (animating) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        init();
    }
}
