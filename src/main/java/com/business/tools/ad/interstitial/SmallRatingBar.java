/*
 * Renders a five-star rating from a float value, with the stars spaced 4 dp apart and each one
 * full, half or blank. The star size is worked out when the view is measured, and each draw places
 * the stars from left to right.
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

public class SmallRatingBar extends View {

	private Paint paint;

	private Bitmap fullStar, halfStar, blankStar;

	private int starSize;

	private int measuredWidth;

	private int measuredHeight;

	private Rect starSrc;
	private Rect starDst;

	private PaintFlagsDrawFilter drawFilter;

	/**
	 * Starts at 5, which shows five full stars until a rating is set.
	 */
	private float rating = 5.0f;

	public SmallRatingBar(Context context) {
		this(context, null);
	}

	public SmallRatingBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SmallRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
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
		// Star size is the width left after four gaps, divided by five, and no taller than the
		// view. For example, 150 px wide with 8 px gaps gives (150-32)/5 = 23, so stars are 23 px
		// if the height allows it.
		starSize = Math.min((measuredWidth - DensityUtil.dp2px(4f) * 4) / 5, measuredHeight);
		starSrc = new Rect(0, 0, starSize, starSize);
		starDst = new Rect(0, 0, starSize, starSize);
	}

	private void resetRects() {
		// Rebuilt before every draw, since the loop shifts starDst and would otherwise carry on
		// from the previous frame's last star.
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
				// Moves the next star one 4 dp gap past the previous star's right edge.
				starDst.left = DensityUtil.dp2px(4f) + starDst.right;
				starDst.right = starDst.left + starSize;
			}

			// The rating is compared per slot: half of slot i must be covered to draw anything but
			// blank, and all of it to draw a full star. For example, 2.4 gives two full stars and
			// three blanks.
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
		// Requests a redraw in a way that also works from a background thread.
		postInvalidate();
	}
}
