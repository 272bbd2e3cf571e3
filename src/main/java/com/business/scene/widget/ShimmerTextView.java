/*
 * Animates a dark band sweeping across the text by placing a moving linear gradient shader on the
 * TextView's own paint. The gradient is built at the first size change. Each onDraw shifts it and
 * then calls invalidate, so the view redraws continuously.
 */
package com.business.scene.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.business.scene.utils.DensityUtil;

public class ShimmerTextView extends TextView{
    
    private Paint paint;
    private LinearGradient gradient;
    private Matrix matrix;
    
    private float offset = 0;
    private float step = 0;
    private boolean initialized = false;
    
    private int highlightColor = 0xFFFFFFFF;
    private int baseColor = 0xFF444444;

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    private void initShimmer() {
        // The guard builds the gradient only once, so later size changes keep the width measured
        // the first time.
        if (!initialized) {
            // getPaint returns the paint the TextView draws its glyphs with, so the gradient
            // colors the text itself.
            paint = getPaint();
            // highlight -> base -> highlight, shifted in onDraw
            gradient = new LinearGradient(-getMeasuredWidth(), 0, 0, 0, 
                    new int[] {highlightColor, baseColor, highlightColor}, 
                    new float[] {0, 0.5f, 1}, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
            matrix = new Matrix();
            step = 2f * DensityUtil.density;
            initialized = true;
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (initialized) {
        	// Puts the gradient back when the paint no longer holds a shader.
        	if(paint.getShader()==null){
        		paint.setShader(gradient);
        	}
            // Example: a 300 px width at density 2 advances the offset 4 px per frame and wraps it
            // at 600, so the translation runs from 0 to 1200 px.
            offset += step;
            if (offset >= getMeasuredWidth() * 2) {
                offset = 0;
            }
            matrix.setTranslate(2 * offset, 0);
            gradient.setLocalMatrix(matrix);
        }
        super.onDraw(canvas);
        invalidate();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initShimmer();
    }
}
