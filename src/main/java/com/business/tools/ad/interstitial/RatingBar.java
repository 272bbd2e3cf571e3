/*
 * Draws five star bitmaps in a row, spaced 4 dp apart, filled full, half or blank according to a
 * float rating. onMeasure sizes the stars and onDraw lays them out left to right, one per slot.
 */
package com.business.tools.ad.interstitial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ads.res.AdResources;
import com.business.scene.utils.DensityUtil;

public class RatingBar extends View {

	private Paint paint;

	private Bitmap fullStar, halfStar, blankStar;

	private int starSize;

	private int measuredWidth;

	private int measuredHeight;

	private Rect starSrc;
	private Rect starDst;

	private PaintFlagsDrawFilter drawFilter;

	/**
	 * Defaults to 5, so all five stars are full until setRating is called.
	 */
	private float rating = 5.0f;

	public RatingBar(Context context) {
		this(context, null);
	}

	public RatingBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initResources();
	}

	private void initResources() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);

		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		fullStar = BitmapFactory.decodeResource(getResources(), AdResources.DrawableRes.star_full);
		halfStar = BitmapFactory.decodeResource(getResources(), AdResources.DrawableRes.star_half);
		blankStar = BitmapFactory.decodeResource(getResources(), AdResources.DrawableRes.star_blank);
	}

	private void computeStarSize() {
		// Takes the width left after the four gaps, split five ways, and caps it at the height.
		// For example, 200 px wide with 8 px gaps gives (200-32)/5 = 33, and a height of 30 makes
		// the stars 30 px.
		starSize = Math.min((measuredWidth - DensityUtil.dp2px(4f) * 4) / 5, measuredHeight);
		starSrc = new Rect(0, 0, starSize, starSize);
		starDst = new Rect(0, 0, starSize, starSize);
	}

	private void resetRects() {
		// Called on each draw because the loop below moves starDst to the right; without the
		// reset, the next frame would start after the last star.
		starSrc = new Rect(0, 0, starSize, starSize);
		starDst = new Rect(0, 0, starSize, starSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		resetRects();
		canvas.setDrawFilter(drawFilter);

		for (int i = 0; i < 5; i++) {
			if (i > 0) {
				// Each star begins one 4 dp gap past the right edge of the one before.
				starDst.left = DensityUtil.dp2px(4f) + starDst.right;
				starDst.right = starDst.left + starSize;
			}

			// Star i is full when the rating reaches i+1 and half when the rating is from i+0.5 up
			// to i+1. For example, 3.7 gives three full stars, one half star and one blank.
			if (0.5f + i <= rating) {

				if (i + 1 > rating) {
					canvas.drawBitmap(halfStar, starSrc, starDst, paint);
				} else {
					canvas.drawBitmap(fullStar, starSrc, starDst, paint);
				}

			} else {
				canvas.drawBitmap(blankStar, starSrc, starDst, paint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();

		computeStarSize();
	}

	public void setRating(float rating) {
		this.rating = rating;
		// postInvalidate lets the rating be set from any thread.
		postInvalidate();
	}
}
