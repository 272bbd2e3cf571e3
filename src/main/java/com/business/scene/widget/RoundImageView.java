/*
 * Draws its drawable cut to a rounded rectangle or a circle, with attributes that square off
 * single corners. On every draw the drawable is turned into a bitmap and stretched to the view
 * size through a shader. onDraw paints the shape with that shader instead of letting ImageView
 * draw. readAttributes must run before drawing because it also creates the paint and the matrix,
 * and bounds is set in onSizeChanged.
 */
package com.business.scene.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.business.res.AppResources;
import com.business.scene.utils.DebugFlags;
import com.business.scene.utils.DensityUtil;

public class RoundImageView extends ImageView {

	/**
	 * Defaults to 7 dp and is replaced by the lockRoundRadius attribute when that is set.
	 */
	private float radius = DensityUtil.dp2px(7.0F);
	private Paint paint;
	private Matrix matrix;
	private RectF bounds;

	// lockTopLeftRoundOnly和lockTopRightRoundOnly两者的默认值都设为false。
	private boolean bottomRightNotRound=false, bottomLeftNotRound=false, topLeftNotRound=false,
			topRightNotRound=false, topLeftRoundOnly=false, topRightRoundOnly=false,
			circle=false;

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Drawables without an intrinsic size report -1, for which createBitmap throws; onDraw
			// catches that and draws nothing.
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
			return bitmap;
		}
	}

	private void updateShader() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		// Each axis is scaled separately to fill the view, so the aspect ratio is not kept: a
		// 100×50 bitmap in a 200×200 view is scaled by 2 and 4.
		matrix.setScale((1.0f * getWidth()) / bitmap.getWidth(),
				(1.0f * getHeight()) / bitmap.getHeight());
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				AppResources.StyleableRes.RoundImageView);
		bottomRightNotRound = attributes.getBoolean(AppResources.StyleableRes.RoundImageView_lockBottomRightNotRound,
				false);
		bottomLeftNotRound = attributes.getBoolean(AppResources.StyleableRes.RoundImageView_lockBottomLeftNotRound,
				false);
		topLeftNotRound = attributes.getBoolean(AppResources.StyleableRes.RoundImageView_lockTopLeftNotRound,
				false);
		topRightNotRound = attributes.getBoolean(AppResources.StyleableRes.RoundImageView_lockTopRightNotRound,
				false);
		topLeftRoundOnly = attributes.getBoolean(AppResources.StyleableRes.RoundImageView_lockTopLeftRoundOnly,
				false);
		topRightRoundOnly = attributes.getBoolean(AppResources.StyleableRes.RoundImageView_lockTopRightRoundOnly,
				false);
		circle = attributes.getBoolean(AppResources.StyleableRes.RoundImageView_lockIsCircle, false);
		radius = attributes.getDimension(AppResources.StyleableRes.RoundImageView_lockRoundRadius, radius);
		attributes.recycle();
		matrix = new Matrix();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so only the shapes below put the image on screen.
		try{
			if (getDrawable() == null)
				return;
			updateShader();
				
				
			if(circle){
				// The circle is centered, with a radius of half the width minus 4 px; a 100 px
				// wide view gives a radius of 46.
				canvas.drawCircle( getWidth()/2 , getHeight()/2 , getWidth()/2-4 , paint);
				
				}
				else{
			if (topLeftRoundOnly) {
				// Pushing the bottom and right edges 20 px outward moves those rounded corners off
				// the view, leaving only the top-left corner visibly round; topRightRoundOnly does
				// the same toward the left.
				bounds.bottom += 20;
				bounds.right += 20;
			}

			if (topRightRoundOnly) {
				bounds.bottom += 20;
				bounds.left -= 20;
			}

			canvas.drawRoundRect(bounds, radius, radius, paint);

			// Each NotRound flag paints a radius-sized square in its corner with the same shader,
			// filling the rounded cut so that corner looks square.
			if (topLeftNotRound) {
				canvas.drawRect(0, 0 , radius, radius, paint);
			}
			if (topRightNotRound) {
				canvas.drawRect(getWidth()-radius,0, getWidth(), radius, paint);
			}
			if (bottomLeftNotRound) {
				canvas.drawRect(0, getHeight()- radius, radius, getHeight(), paint);
			}
			if (bottomRightNotRound) {
				canvas.drawRect(getWidth()- radius, getHeight()- radius,
						getWidth(), getHeight(), paint);
			}
				}
			}catch(Exception e){
				if(DebugFlags.DEBUG)e.printStackTrace();
				}
		}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rebuilt on every size change so the rounded rectangle matches the new width and height.
		bounds = new RectF(0, 0, getWidth(), getHeight());
	}

	public void setRadius(int newRadius) {
		// No invalidate is issued here, so the new radius appears on the next draw.
		radius = newRadius;
	}

}
