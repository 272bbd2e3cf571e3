/*
 * Draws a battery percentage as large text filled by a scrolling two-tone wave, plus a centered
 * caption and a percent sign. init must run before draw: it builds the paints from the given size,
 * measures sample digit strings to fix each layout position, and creates the repeating wave
 * shader. setLevel sets the shown number and how far up the plain gradient part of the fill
 * reaches. Each draw call then rescales and shifts the shader, draws the texts and advances the
 * scroll offset for the next frame.
 */
package com.valdevo.kubattery.function.home.darkeyeview.wave;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

public class WaveRenderer {
    private int textSize;
    private String labelText;
    private int labelX;
    private Paint labelPaint;
    private Paint numberPaint;
    private Paint percentPaint;
    private int waveWidth;
    private int waveHeight;
    private Shader waveShader;
    private Matrix shaderMatrix;
    private int shaderOffset;
    private int waveStep;
    private String levelText;
    private int levelX1;
    private int levelX2;
    private int levelX3;
    private float percentGap;
    private float labelY;
    private int textMargin;
    /**
     * Vertical stretch of the wave shader, set by setLevel as level / 100 * 2 + 0.01. Level 0
     * gives 0.01, level 50 gives 1.01 and level 100 gives 2.01.
     */
    private float waveScale = 2.1f;

    /**
     * Copied into labelText only by init, so a value passed to setDefaultLabel appears after the
     * next init.
     */
    private String defaultLabel = "Optimize";

    private int levelY3;
    private int baseY;

    private Shader createWaveShader() {
        if (this.waveWidth <= 0)
            this.waveWidth = 200;

        if (this.waveHeight <= 0)
            this.waveHeight = 150;

        PorterDuffXfermode xorMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        // One full sine period spans the bitmap width, so the first and last columns match and the
        // horizontally repeating shader tiles without a seam.
        float wavePeriod = (float) (Math.PI * 2 / this.waveWidth);
        float waveAmplitude = this.waveHeight * 0.05f;
        float waveBaseHeight = this.waveHeight * 0.5f;

        Bitmap waveBitmap = Bitmap.createBitmap(this.waveWidth, this.waveHeight, Bitmap.Config.ARGB_8888);
        Canvas waveCanvas = new Canvas(waveBitmap);
        Paint wavePaint = new Paint();
        wavePaint.setStrokeWidth(2);
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(0xBBFFFFFF);

        // Each column gets a line from the sine curve up to the top edge, filling the area above
        // the curve with translucent white. The curve stays within 5% of the height around the
        // middle.
        for (int i = 0, l = this.waveWidth + 1; i < l; i++) {
            float y = (float) (waveBaseHeight + Math.sin(wavePeriod * i) * waveAmplitude);
            waveCanvas.drawLine(i, y, i, 0, wavePaint);
        }

        Bitmap shaderBitmap = Bitmap.createBitmap(this.waveWidth, this.waveHeight, Bitmap.Config.ARGB_8888);
        Canvas shaderCanvas = new Canvas(shaderBitmap);
        // The gradient starts and ends on the same color, so it also joins without a seam where
        // the bitmap repeats.
        Shader linearShader = new LinearGradient(0, 0, this.waveWidth, 0,
                new int[] { 0xFF00D8FF, 0xFF6600FF, 0xFF00D8FF }, null, Shader.TileMode.REPEAT);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setShader(linearShader);
        shaderCanvas.drawRect(0, 0, this.waveWidth, this.waveHeight, wavePaint);
        // SRC_ATOP draws the white wave layer only where the gradient already has pixels. This
        // lightens the gradient above the curve and leaves it unchanged below.
        wavePaint.setXfermode(xorMode);
        shaderCanvas.drawBitmap(waveBitmap, 0, 0, wavePaint);
        waveBitmap.recycle();         // 释放
        // REPEAT across lets the scroll offset wrap around. CLAMP down repeats the edge rows when
        // the vertical scale stretches past the bitmap.
        return new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
    }

    private void drawContent(Canvas canvas) {
        numberPaint.setShader(this.waveShader);
        canvas.save();
        // Three-character text uses a smaller font and its own position measured in init. One and
        // two characters share the larger font and differ only in their centered x.
        if (this.levelText.length() == 3) {
            numberPaint.setTextSize(textSize / 3F);
            canvas.translate(levelX3, levelY3 - this.waveHeight - textMargin);
        } else if (this.levelText.length() == 2) {
            numberPaint.setTextSize(textSize / 2.5F);
            canvas.translate(levelX2 - this.textMargin, baseY - this.waveHeight - textMargin);

        } else {
            numberPaint.setTextSize(textSize / 2.5F);
            canvas.translate(levelX1 - this.textMargin, baseY - this.waveHeight - textMargin);
        }
        canvas.drawText(this.levelText, 0, this.waveHeight, numberPaint);
        canvas.restore();

        canvas.save();
        canvas.translate(this.labelX, this.labelY + this.waveHeight);
        canvas.drawText(this.labelText, 0, this.waveHeight, labelPaint);
        canvas.restore();

        canvas.save();
        // The percent sign sits a small gap right of the centered two-digit position, whatever the
        // digit count, since waveWidth is the measured width of "00".
        canvas.translate(this.waveWidth + levelX2 + this.percentGap, this.waveHeight);
        canvas.drawText("%", 0, this.waveHeight, percentPaint);
        canvas.restore();

    }

    public void setLevel(int level) {
        this.waveScale = (level / 100f) * 2 + 0.01f;
        this.levelText = level + "";
    }

    public void init(Context context, int textSize, Point point) {
        // Kept so that a level set before init survives the sample strings measured below.
        String shownText = this.levelText;
        this.textSize = textSize;
        this.numberPaint = new Paint();
        this.numberPaint.setAntiAlias(true);
        this.numberPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        this.numberPaint.setTextSize(textSize / 2.5f);
        this.numberPaint.setStyle(Paint.Style.FILL);

        this.labelPaint = new Paint();
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.labelPaint.setTextSize(textSize / 14);
        this.labelPaint.setColor(0xFFE4CDFF);

        this.percentPaint = new Paint();
        this.percentPaint.setAntiAlias(true);
        this.percentPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        this.percentPaint.setTextSize(textSize / 12);
        this.percentPaint.setColor(0xFF8400FF);

        // levelText temporarily holds sample strings. "0" centers one-digit text, and "00" gives
        // the two-digit center and the wave bitmap's width and height. "1111", measured at the
        // smaller font, centers the three-character case.
        this.levelText = "0";
        this.labelText = defaultLabel;
        Rect rect = new Rect();
        this.numberPaint.getTextBounds(this.levelText, 0, this.levelText.length(), rect);
        this.waveWidth = rect.right - rect.left;

        this.levelX1 = point.x - this.waveWidth / 2;
        levelText = "00";
        this.numberPaint.getTextBounds(this.levelText, 0, this.levelText.length(), rect);
        this.waveWidth = rect.right - rect.left;
        this.levelX2 = point.x - this.waveWidth / 2;
        this.waveHeight = rect.bottom - rect.top;
        // baseY puts the vertical middle of two-digit text on the center point. drawContent
        // subtracts waveHeight and then draws at baseline waveHeight, so the shader rows 0 to
        // waveHeight line up with the glyphs.
        baseY = point.y + waveHeight / 2;
        levelText = "1111";
        this.numberPaint.setTextSize(this.textSize / 3f);
        this.numberPaint.getTextBounds(this.levelText, 0, this.levelText.length(), rect);
        this.levelX3 = point.x - (rect.right - rect.left) / 2;
        levelY3 = point.y + (rect.bottom - rect.top) / 2;
        // The text set by setLevel is kept; "100" is the text shown until setLevel is called.
        levelText = shownText != null ? shownText : "100";
        // The wave moves waveWidth / 100 pixels per frame, e.g. 2 for a 240px wide "00". Widths
        // under 100 give 0, and the wave stands still.
        this.waveStep = this.waveWidth / 100;

        this.labelPaint.getTextBounds(this.labelText, 0, this.labelText.length(), rect);
        this.labelX = point.x - (rect.right - rect.left) / 2;
        shaderMatrix = new Matrix();
        this.waveShader = this.createWaveShader();
        // The caption offset and the two small gaps scale with the text-size basis. With a basis
        // of 600 they are 85, 15 and 15 pixels, because the integer division happens before the
        // float store.
        this.labelY = this.textSize / 7;
        this.percentGap = this.textSize / 40;
        this.textMargin = this.textSize / 40;
    }

    public void draw(Canvas canvas) {
        // Scaling about y = waveHeight keeps the bottom fixed and puts the wave line near
        // waveHeight * (1 - 0.5 * waveScale) in the text's local space. That is near the bottom at
        // level 0, mid-text at 50 and just above the top at 100.
        shaderMatrix.setScale(1, waveScale, 0, waveHeight);
        shaderMatrix.postTranslate(shaderOffset, 0);
        waveShader.setLocalMatrix(shaderMatrix);
        drawContent(canvas);
        // The offset returns to 0 once it exceeds waveWidth, the width of one shader tile.
        shaderOffset += waveStep;
        if (shaderOffset >= this.waveWidth + 1) {
            shaderOffset = 0;
        }
    }

    public void setDefaultLabel(String letters) {
        this.defaultLabel = letters;
    }
}
