/*
 * Draws a horizontal battery bar for the level given to setLevel, which stores the level and
 * invalidates the view so onDraw repaints. onDraw fills a rounded cap and a body up to the level
 * width in the colour BatteryColors gives for that level. It closes the bar with a cut-off
 * triangle and writes the percentage either centred in white or just past the bar end.
 */
package com.valdevo.kubattery.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.valdevo.chargelocker.battery.BatteryColors;
import com.valdevo.chargelocker.util.Density;
import com.valdevo.kubattery.R;

import java.util.Locale;

/**
 * To draw a battery
 *
 */
public class BatteryView extends View {

    /**
     * This level is drawn until setLevel is first called.
     */
    private int level = 99;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Draw current battery level indicator
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Context context = getContext();
        int w = this.getWidth(), h = this.getHeight();

        Paint paint = new Paint();
        paint.setColor(BatteryColors.getLevelColor(context, this.level));
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.FILL);

        // Below 10 the bar keeps a minimum of 15% of the width. With w = 200, level 5 gives 30 and
        // level 50 gives 100.
        int progress = level < 10 ? (int) (w * 0.15F) : (int) (level / 100.0F * w);

        // Draw battery head (the small cap)
        canvas.drawRoundRect(new RectF(0, 0, 0.08f * w, h), 20, 20, paint);
        // Draw the body of battery
        canvas.drawRect(new Rect((int) (0.04f * w), 0, progress, h), paint);

        // The triangle's far corner lies one view height past the bar end, clamped to the right
        // edge. With w = 200, h = 40 and progress 180, the corner is 220, clamped to 200.
        int startPointX = progress + h;

        if (startPointX > w) {
            startPointX = w;
        }

        // Draw a triangle at the end of the level bar
        Path path = new Path();
        // The triangle runs from the top of the bar end down to the bottom and out to startPointX,
        // giving a slanted edge in the cut-off colour.
        path.moveTo(progress, 0);
        path.lineTo(progress, h);
        path.lineTo(startPointX, h);
        path.close();

        paint.setColor(ContextCompat.getColor(context, R.color.cut_off_battery));
        canvas.drawPath(path, paint);

        paint.setStrokeWidth(2);
        paint.setTextSize(getResources().getDimension(R.dimen.font_size_tiny));

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        // This is the baseline that centres the text vertically. Ascent is negative, so (h -
        // (ascent + descent)) / 2 puts the middle of the glyphs at h / 2.
        float textY = h - (fontMetrics.ascent + fontMetrics.descent);
        textY /= 2.0f;

        float progressX = progress + Density.dpToPx(5f);

        // The default locale decides how the digits are formatted.
        String displayValue = String.format(Locale.getDefault(), "%d%%", this.level);

        // At 70% and above, the label is centred across the whole view in white. Below that, it is
        // drawn 5 dp right of the bar end in the level colour.
        if (level >= 70) {
            float startX = (w - paint.measureText(displayValue)) / 2.0f;
            paint.setColor(ContextCompat.getColor(context, android.R.color.white));
            canvas.drawText(displayValue, startX, textY, paint);

        } else {
            paint.setColor(BatteryColors.getLevelColor(context, this.level));
            canvas.drawText(displayValue, progressX, textY, paint);
        }
    }

    /**
     * Set the battery level
     */
    public void setLevel(int level) {
        this.level = level;
        this.invalidate();
    }

}
