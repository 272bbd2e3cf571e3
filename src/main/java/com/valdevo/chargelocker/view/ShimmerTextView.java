/*
 * Draws its text with a moving linear gradient so a lighter band sweeps across the glyphs. The
 * shader is built once, on the first size change, from the measured width. Each draw after that
 * advances the shader translation; while shimmering is set, onDraw invalidates itself so drawing
 * repeats every frame.
 */
package com.valdevo.chargelocker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valdevo.chargelocker.util.Density;

public class ShimmerTextView extends TextView {
    private Paint paint;
    private LinearGradient gradient;
    private Matrix shaderMatrix;
    private float shimmerOffset = 0;
    private float shimmerStep = 0;
    private boolean initialized = false;
    /**
     * Integer.MAX_VALUE is 0x7FFFFFFF, so the edge colour is white at alpha 0x7F against an opaque
     * white centre.
     */
    private int gradientEdgeColor = Integer.MAX_VALUE;
    private int gradientCenterColor = 0xFFFFFFFF;
    private boolean shimmering = false;

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs only once; later size changes keep the gradient built for the first width.
     */
    private void initShader() {
        if (!initialized) {
            paint = getPaint();
            // The gradient spans from minus the width to 0, so it starts fully left of the text
            // and is moved in by the matrix.
            gradient = new LinearGradient(-getMeasuredWidth(), 0, 0, 0,
                    new int[]{gradientEdgeColor, gradientCenterColor, gradientEdgeColor},
                    new float[]{0, 0.5f, 1},
                    Shader.TileMode.CLAMP);
            paint.setShader(gradient);
            shaderMatrix = new Matrix();
            // Density.scale of 2 gives a step of 4 pixels per frame.
            shimmerStep = 2 * (Density.scale);
            initialized = true;
        }
    }

    public void startShimmer() {
        if (!shimmering) {
            shimmering = true;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (initialized) {
            // Restores the shader if the text paint has lost it since initShader set it.
            if (paint.getShader() == null) {
                paint.setShader(gradient);
            }

            shimmerOffset += shimmerStep;
            // With width 300 and step 4 the offset resets after reaching 600, so the translation,
            // twice the offset, runs from 0 to about 1200.
            if (shimmerOffset >= (getMeasuredWidth() * 2)) {
                shimmerOffset = 0;
            }
            shaderMatrix.setTranslate(shimmerOffset * 2, 0);
            gradient.setLocalMatrix(shaderMatrix);
        }
        super.onDraw(canvas);

        // Requesting another draw from inside onDraw keeps the animation going for as long as
        // shimmering is true.
        if (shimmering) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initShader();
    }
}
