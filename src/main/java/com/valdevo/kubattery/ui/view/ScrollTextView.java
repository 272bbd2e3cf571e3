/*
 * Paints six colored rows and scrolls an array of strings upward through them, one row per
 * animation. startScroll builds a 0-to-1 animator and hands it to AnimationQueueHelper, which
 * plays queued animators one after another with the head of the queue as the one in progress. Each
 * finished animation bumps animationCount, which shifts which strings drawText maps to rows, and
 * resets scrollProgress. When the queue runs dry, the ClearCompleteListener is told, if one is
 * set.
 */
package com.valdevo.kubattery.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.cyvarix.publisher.f.DisplayUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ScrollTextView extends View {

    private String[] content;

    private final static int ROW_COUNT = 6;
    /**
     * Set by the runnable posted from the constructor, so it is 0 until the view has a height.
     */
    private float rowHeight;

    private Paint textPaint, fillPaint;
    private int viewWidth;
    float scrollProgress;
    private int textBottom;
    float centerOffset;

    private BlockingQueue<ValueAnimator> queue;
    private AnimationQueueHelper queueHelper;

    /**
     * Number of completed scrolls. drawText shows content[animationCount - 2 + i] in row i, so
     * before any scroll the first string starts in the third row.
     */
    public int animationCount = 0;

    // 每一行的背景色
    public final int[] colors = {

            -13890477, -13496738, -12971922, -13365407, -13431206, -13628076
    };

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollProgress = 0;
        initPaints();
        post(new Runnable() {
            @Override
            public void run() {
                // getHeight() / ROW_COUNT is integer division, so a 605-pixel view gives 100-pixel
                // rows. centerOffset is two rows down plus half the font's bottom extent.
                rowHeight = getHeight() / ROW_COUNT;
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                textBottom = (int) fontMetrics.bottom;
                centerOffset = textBottom / 2 + 2 * rowHeight;
            }
        });
    }

    private void drawText(Canvas canvas) {
        fillPaint.setColor(0xFF_FF00_00);
        if (content != null) {
            // The loop bound keeps the index below content.length, and the check below skips rows
            // whose index would be negative.
            for (int i = 0; i < content.length + 2 - animationCount; i++) {
                if (animationCount - 2 + i >= 0) {

                    float halfView = i + 0.5f - scrollProgress; // 当前文字的中心点
                    float text_center_y = halfView * rowHeight; // 实际Y坐标
                    float transparency = 1;  // 透明率
                    // 文字越接近中心越不透明
                    if (Math.abs(text_center_y - centerOffset) > rowHeight / 2) {
                        transparency = 0.5f - Math.abs(text_center_y - centerOffset) / (rowHeight * 10);
                    }
                    textPaint.setAlpha((int) (255 * transparency));
                    // The baseline is the row's moving center, (i + 0.5 - scrollProgress) rows
                    // down, plus textBottom.
                    float offset = i + 1 - scrollProgress;  // 当前行随动画的位置
                    // X不变，Y跟随动画变化
                    canvas.drawText(
                            content[animationCount - 2 + i],
                            viewWidth / 2,
                            offset * rowHeight + textBottom - rowHeight / 2,
                            textPaint
                    );
                }
            }
        }
    }

    private void drawBackgrounds(Canvas canvas) {
        for (int i = 0; i < ROW_COUNT; i++) {
            fillPaint.setColor(colors[i]);
            canvas.drawRect(0, i * rowHeight, viewWidth, rowHeight * (i + 1), fillPaint);
        }
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        int defaultTextSize = DisplayUtil.dpToPx(16f);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(defaultTextSize);
        textPaint.setColor(0xFF_FF_FF_FF);

        // Unbounded, so put() never waits on the UI thread.
        queue = new LinkedBlockingQueue<>();
        queueHelper = new AnimationQueueHelper();
    }

    /**
     * The listener is cleared first because cancelling the running animator also delivers
     * onAnimationEnd. Its playNext would otherwise find the emptied queue and report completion.
     * That end callback still increments animationCount.
     */
    public void clearQueue() {
        completeListener = null;
        ValueAnimator current = queue.peek();
        queue.clear();
        if (current != null && current.isStarted()) {
            current.cancel();
        }
    }

    public void startScroll() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(300);
        // Each scroll waits a random 200 to 500 ms before its 300 ms move.
        animator.setStartDelay((long) (200 + 300 * Math.random()));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting progress together with the count keeps the text still: the string that
                // sat one row up at progress 1 is redrawn in the same place at progress 0 with the
                // next index.
                animationCount++;
                scrollProgress = 0;
                queueHelper.playNext();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        queueHelper.enqueue(animator);
    }

    private class AnimationQueueHelper {

        /**
         * Drops the finished head, then starts the next queued animator or, with none left,
         * notifies the listener.
         */
        void playNext() {
            queue.poll();
            if (!queue.isEmpty()) {
                queue.peek().start();
            } else {
                if (completeListener != null) {
                    completeListener.onClearComplete();
                }
            }
        }

        void enqueue(ValueAnimator animator) {
            try {
                // An animator starts immediately only when nothing is queued; otherwise it waits
                // for playNext after the ones ahead of it.
                if (queue.isEmpty()) {
                    animator.start();
                }
                queue.put(animator);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        drawBackgrounds(canvas);
        drawText(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec size gives the width whose half is the text's horizontal center.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    /**
     * Read by index on the next draw, offset by the count of completed scrolls.
     */
    public void setContent(String[] news) {
        this.content = news;
    }

    public interface ClearCompleteListener {
        void onClearComplete();
    }

    private ClearCompleteListener completeListener;

    public void setClearCompleteListener(ClearCompleteListener completeListener) {
        this.completeListener = completeListener;
    }
}
