/*
 * Shows a square, continuously animated battery-level readout. The view sizes itself from its
 * width and, in onLayout, hands that width and its center point to a WaveRenderer, to which it
 * delegates each onDraw. A RefreshThread started in the constructor keeps posting invalidations,
 * so the renderer's moving wave advances on every frame. stopRefresh ends that thread, and detach
 * calls it too; startRefresh starts a new thread only when none is running. setLevel and
 * setOptString are forwarded to the renderer.
 */
package com.valdevo.kubattery.function.home.darkeyeview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.valdevo.kubattery.function.home.darkeyeview.DensityUtil;
import com.valdevo.kubattery.function.home.darkeyeview.wave.WaveRenderer;

public class WaveTextView extends View {
    private int size;
    private Context context;
    private WaveRenderer renderer;
    private RefreshThread refreshThread;
    private Point center = new Point();

    public WaveTextView(Context context) {
        this(context, null);
    }

    public WaveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Fallback side length of 300dp, used by onMeasure until the first layout replaces it with
        // the measured width.
        size = DensityUtil.dpToPx(context, 300f);
        renderer = new WaveRenderer();
        refreshThread = new RefreshThread();
        refreshThread.start();
    }

    private void drawWave(Canvas canvas) {
        if (renderer != null)
            renderer.draw(canvas);
    }

    public void stopRefresh() {
        if (this.refreshThread != null) {
            this.refreshThread.shutdown();
            this.refreshThread = null;
        }
    }

    /**
     * Needed after a detach, since onDetachedFromWindow clears the thread and nothing else
     * restarts it.
     */
    public void startRefresh() {
        if (this.refreshThread == null) {
            this.refreshThread = new RefreshThread();
            this.refreshThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.stopRefresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The renderer's matrix and shader stay null until onLayout calls renderer.init, so a draw
        // before then throws. This catch only prints the trace and leaves the frame empty.
        try {
            canvas.drawColor(0x00300D54);
            this.drawWave(canvas);

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            size = this.getMeasuredWidth();
            if (size > 0) {
                int half = size / 2;
                center.set(half, half);
                // The renderer uses the width as its text-size basis, so the number, label and
                // percent sizes follow the view. For example, a 600px wide view gets a 240px
                // number font (600 / 2.5).
                this.renderer.init(this.context, this.size, center);
                this.invalidate();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width spec is read, and the same size is used for both dimensions, so the view
        // is square. AT_MOST caps the width at size, EXACTLY keeps it, and UNSPECIFIED takes size.
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int viewSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                viewSize = Math.min(this.size, viewSize);
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                viewSize = this.size;
                break;
        }
        int measuredSize = MeasureSpec.makeMeasureSpec(viewSize, mode);
        this.setMeasuredDimension(measuredSize, measuredSize);
    }

    public class RefreshThread extends Thread {
        private boolean stopped = false;

        /**
         * interrupt wakes a pending sleep, and the catch in run then sets stopped as well. join
         * blocks the caller until the loop has exited.
         */
        void shutdown() {
            this.stopped = true;
            try {
                interrupt();
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            long l = System.currentTimeMillis();

            // Each pass posts one invalidation, then sleeps for whatever is left of 16 ms, counted
            // from the previous pass's timestamp. A pass that already spans 16 ms or more does not
            // sleep.
            while (!this.stopped) {
                long l2 = System.currentTimeMillis();
                int l3 = (int) (l2 - l);
                WaveTextView.this.postInvalidate();
                // keep roughly 60 redraws per second
                if (l3 < 16) {
                    try {
                        Thread.sleep((long) (16 - l3));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        stopped = true;
                    }
                }
                l = l2;
            }
        }
    }

    public void setLevel(int level) {
        if (this.renderer != null) {
            this.renderer.setLevel(level);
        }
    }
    /**
     * The label reaches the screen only when the renderer's init next runs, because init is what
     * copies it into the drawn text.
     */
    public void setOptString(String careLetters) {
        this.renderer.setDefaultLabel(careLetters);
    }
}
