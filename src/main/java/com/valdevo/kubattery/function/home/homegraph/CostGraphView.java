/*
 * Plots a day of battery use as a line chart, with minutes of the day (0 to 1440) along x and a
 * cost of 0 to 100 percent up y. onLayout derives the plot area, origin and pixels per unit from
 * the padded size and the label bounds, then builds the gradients. The public setters turn
 * DataPoints into pixels and grow a solid data path, a dashed predict path and a current-point
 * marker. Path edits and partial invalidations are queued on a private HandlerThread, whose first
 * task sleeps until layout interrupts it, and pathLock guards the paths between that thread and
 * onDraw.
 */
package com.valdevo.kubattery.function.home.homegraph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.valdevo.kubattery.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CostGraphView extends View {
    private static final String TAG = CostGraphView.class.getName();
    /**
     * Six labels, each centered in a four-hour slot. Slot 0 covers minutes 0 to 240, so its center
     * reads 02:00.
     */
    public static final String X_LABELS[] = { "02:00", "06:00", "10:00", "14:00", "18:00", "22:00" };
    /**
     * Index 0 sits on the x axis and 100 at the top, one yStep (a fifth of the plot height) apart.
     */
    public static final String Y_LABELS[] = { "(%)", "20", "40", "60", "80", "100" };

    private int mXOrigin;    //轴原点的x坐标
    private int mYOrigin;	 //轴原点的y坐标

    private int viewWidth;
    private int viewHeight;
    private int paddingTop;
    private int paddingLeft;
    private int graphWidth;
    private int graphHeight;

    private int xStep;
    private int yStep;
    private float xStepPixel;
    private float yStepPixel;

    private int xLabelHeight;    //x轴标签的高度
    private int yLabelWidth;     //y轴标签的宽度
    private int yLabelHeight;       //y轴标签的高度

    private final int labelTextSize;
    private final int currentColor;

    private final int gridGradientEnd;

    private final int xLabelColor;
    private final int yLabelColor;

    private Paint predictPaint;
    private Paint gridPaint;
    private Paint axisPaint;
    private Paint xLabelPaint;
    private Paint yLabelPaint;

    private Paint dataPaint;
    private Paint currentPaint;
    private Paint currentDotPaint;

    private Path currentPath;

    private final int xLabelPadding;
    private final int yLabelPadding;

    private Path predictPath;

    private Point currentPoint;

    private final int gradientStartColor;
    private final int yLabelTextSize;

    /**
     * Marker radii in pixels. The outer ring is stroked with currentPaint and the inner dot filled
     * with currentDotPaint; invalidation boxes add 2 pixels around the ring.
     */
    private final int dotOuter = 6;
    private final int dotInner = 3;

    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Guards currentPath and predictPath, which the handler thread extends while onDraw reads
     * them.
     */
    private final Object pathLock = new Object();
    /**
     * Incremented by each setData(List) under pathLock. A queued step whose captured value no
     * longer matches returns without touching the paths.
     */
    private int dataGeneration;

    private final int axisEndColor;
    private final int dataStartColor;
    private final int dataEndColor;
    private final int currentDotColor;
    private final int predictTextColor;

    /**
     * One sample: minute is the minute of the day, used for x, and cost is the percentage, used
     * for y.
     */
    public static class DataPoint {
        public int minute;
        public int cost;
        public DataPoint(int minute, int cost) {
            this.minute = minute;
            this.cost   = cost;
        }

        /**
         * The argument is multiplied by 1000 before the Date is built, so it is read as seconds
         * since the epoch. The result uses the default time zone; for example, 14:30 local time
         * gives 870.
         */
        public static int toMinuteOfDay(long milliseconds) {
            Date date = new Date(milliseconds * 1000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(Calendar.HOUR_OF_DAY) * 60 +
                    calendar.get(Calendar.MINUTE);
        }

        @Override
        public boolean equals(Object obj) {
            DataPoint dataPoint = (DataPoint) obj;
            return this.minute == dataPoint.minute &&
                    this.cost   == dataPoint.cost;
        }
    }

    public CostGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Values are read by raw index, so indices 0 to 13 must follow the attribute order of the
        // CostGraphView styleable. Missing attributes fall back to 12px, 2px or a fixed default
        // color.
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.CostGraphView);
        this.labelTextSize      = typedArray.getDimensionPixelSize(0, 12);
        this.yLabelTextSize     = typedArray.getDimensionPixelSize(1, 12);
        this.yLabelPadding      = typedArray.getDimensionPixelSize(2, 2);
        this.xLabelPadding      = typedArray.getDimensionPixelSize(3, 2);
        this.xLabelColor        = typedArray.getColor(4, 0xFF00FF00);
        this.yLabelColor        = typedArray.getColor(5, 0xFF00FF00);
        this.axisEndColor       = typedArray.getColor(6, 0xFF00FF00);
        this.gridGradientEnd    = typedArray.getColor(7, 0xFF00FF00);
        this.gradientStartColor = typedArray.getColor(8, 0xFF00FF00);
        this.dataStartColor     = typedArray.getColor(9, 0xFF00FF00);
        this.dataEndColor       = typedArray.getColor(10, 0xFF00FF00);
        this.currentColor       = typedArray.getColor(11, 0xFF00FF00);
        this.currentDotColor    = typedArray.getColor(12, 0xFF00FF00);
        this.predictTextColor   = typedArray.getColor(13, 0xFF00FF00);
        typedArray.recycle();
        initPaints();
        // The handler must exist before any setter runs, since every setter posts to it.
        startHandlerThread();
    }

    public CostGraphView(Context context) {
        this(context, null);
    }

    private void initPaints() {
        xLabelPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        yLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint   = new Paint();
        gridPaint   = new Paint();
        dataPaint       = new Paint(Paint.ANTI_ALIAS_FLAG);
        predictPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        dataPaint.setStyle(Paint.Style.STROKE);
        predictPaint.setStyle(Paint.Style.STROKE);
        currentPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(2);
        gridPaint.setStrokeWidth(1);
        dataPaint.setStrokeWidth(4);
        predictPaint.setStrokeWidth(2);
        currentPaint.setStrokeWidth(2);

        xLabelPaint.setColor(xLabelColor);
        yLabelPaint.setColor(yLabelColor);
        axisPaint.setColor(axisEndColor);
        gridPaint.setColor(gridGradientEnd);
        currentPaint.setColor(currentColor);
        currentDotPaint.setColor(currentDotColor);
        predictPaint.setColor(predictTextColor);

        xLabelPaint.setTextSize(labelTextSize);
        yLabelPaint.setTextSize(yLabelTextSize);
        xLabelPaint.setTextAlign(Paint.Align.CENTER);
        yLabelPaint.setTextAlign(Paint.Align.RIGHT);

        // A pattern of 12 on, 8 off, 4 on and 8 off pixels gives the predict line a dash-dot look.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{ 12, 8, 4, 8 }, 1);
        predictPaint.setPathEffect(dashPathEffect);
        measureLabels();
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void measureLabels() {
        Rect xR = new Rect();
        Rect yR = new Rect();
        // The sample strings fix the space reserved for labels: the x label height sets the band
        // under the plot, and the y label width sets the margin to its left.
        xLabelPaint.getTextBounds("99:99", 0, "99:99".length(), xR);
        yLabelPaint.getTextBounds("999", 0, "999".length(), yR);
        xLabelHeight = xR.bottom - xR.top;
        yLabelHeight = yR.bottom - yR.top;
        yLabelWidth  = yR.right  - yR.left;
    }

    private float xPixel(int minuteOfDay) {
        // With 0.5 px per minute, for example, 10:00 (minute 600) lands 300 px right of the
        // origin.
        return mXOrigin + minuteOfDay * xStepPixel;
    }

    private float yPixel(int cost) {
        // Screen y grows downward, so higher cost moves up. With 2.86 px per unit, cost 50 lands
        // 143 px above the origin.
        return mYOrigin - cost * yStepPixel;
    }

    private void startHandlerThread() {
        handlerThread = new HandlerThread("cost_graph_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // This first task blocks the looper for 3600 ms, holding back every later post, until
        // onLayout interrupts the thread. An interrupt that arrives before the sleep starts makes
        // the sleep throw at once, so layout ends the wait either way.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3600L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void drawXLabels(Canvas canvas) {
        int halfStep   = xStep / 2;
        // The baseline sits one label height plus padding below the axis. The CENTER alignment set
        // in initPaints centers each label on its slot.
        int y = mYOrigin + xLabelHeight + xLabelPadding;
        int i = 0;
        for (String xLabel : CostGraphView.X_LABELS) {
            canvas.drawText(xLabel, mXOrigin + halfStep + i * xStep, y, xLabelPaint);
            i++;
        }
    }

    private void drawYLabels(Canvas canvas) {
        int x = mXOrigin - yLabelPadding;
        // Half the label height moves each right-aligned baseline down, so the text is vertically
        // centered on its grid row.
        int y = yLabelHeight / 2;
        int i = 0;
        for (String yLabel : CostGraphView.Y_LABELS) {
            canvas.drawText(yLabel, x, y + mYOrigin - i * yStep, yLabelPaint);
            i++;
        }
    }

    private void computeLayout() {
        graphWidth  = viewWidth  - yLabelWidth  - yLabelPadding;
        // Worked example with no padding: a 300 px height, 12 px label height and 2 px padding
        // give graphHeight 286, mYOrigin 286 and 2.86 px per percent.
        graphHeight = viewHeight - xLabelHeight - xLabelPadding;
        // the x axis spans the 1440 minutes of a day
        xStepPixel  = graphWidth / 1440.0F;
        yStepPixel  = (float) graphHeight / 100;
        mXOrigin    = yLabelWidth + paddingLeft + yLabelPadding;
        // mYOrigin is the bottom of the plot area in view coordinates, so it adds back the top
        // padding that was taken out of viewHeight.
        mYOrigin    = viewHeight + paddingTop - xLabelHeight - xLabelPadding;
        Log.d(TAG, "mXOrigin : " + mXOrigin + "; mYOrigin : " + mYOrigin);
        // Integer steps are used for labels and grid lines, while xStepPixel and yStepPixel stay
        // fractional for data points.
        xStep = graphWidth  / X_LABELS.length;
        yStep = graphHeight / (Y_LABELS.length - 1);
    }

    private void drawAxes(Canvas canvas) {
        // mYRight is the half-height row, drawn as a grid line. mXHalf is a full axis line at the
        // middle of the day.
        int mYRight = mYOrigin - graphHeight / 2;
        int mXHalf  = mXOrigin + graphWidth  / 2;
        int mYTop   = mYOrigin - graphHeight;
        int mXRight = mXOrigin + graphWidth;
        canvas.drawLine(mXOrigin, mYOrigin, mXOrigin, mYTop,   axisPaint);
        canvas.drawLine(mXOrigin, mYOrigin, mXRight , mYOrigin, axisPaint);
        canvas.drawLine(mXHalf  , mYOrigin, mXHalf  , mYTop,   axisPaint);
        canvas.drawLine(mXOrigin, mYRight , mXRight , mYRight, gridPaint);
        int xHalfStep = xStep / 2;
        // Eleven vertical lines, one every half label slot, i.e. every two hours from 02:00 to
        // 22:00. The sixth falls on the middle axis.
        for (int i = 1; i < (CostGraphView.X_LABELS.length * 2); i++) {
            int x = mXOrigin + xHalfStep * i;
            canvas.drawLine(x, mYOrigin, x, mYTop, gridPaint);
        }
    }

    private void drawPaths(Canvas canvas) {
        synchronized (pathLock) {
            // Either path may still be null before the first setter call.
            if (currentPath != null) {
                canvas.drawPath(currentPath, dataPaint);
            }
            if (predictPath != null) {
                canvas.drawPath(predictPath, predictPaint);
            }
        }
    }

    private void drawCurrentPoint(Canvas canvas) {
        if (currentPoint != null) {
            canvas.drawCircle(currentPoint.x, currentPoint.y, dotOuter, currentPaint);
            canvas.drawCircle(currentPoint.x, currentPoint.y, dotInner, currentDotPaint);
        }
    }

    private void createGradients() {
        // Needs mYOrigin and graphHeight, so it must run after computeLayout. The data stroke
        // fades over the full plot height, while axis and grid fade only over the top fifth; below
        // that, CLAMP extends their end colors.
        Shader dataLinearGradient = new LinearGradient(
                0,
                mYOrigin - graphHeight,
                0,
                mYOrigin,
                dataStartColor,
                dataEndColor,
                Shader.TileMode.CLAMP);
        Shader axisGradient = new LinearGradient(
                0,
                mYOrigin - graphHeight,
                0,
                mYOrigin - graphHeight * 4 / 5,
                gradientStartColor,
                axisEndColor,
                Shader.TileMode.CLAMP);
        Shader gridGradient = new LinearGradient(
                0,
                mYOrigin - graphHeight,
                0,
                mYOrigin - graphHeight * 4 / 5,
                gradientStartColor,
                gridGradientEnd,
                Shader.TileMode.CLAMP);
        dataPaint.setShader(dataLinearGradient);
        axisPaint.setShader(axisGradient);
        gridPaint.setShader(gridGradient);
    }

    /**
     * Appends a dashed segment from pre to current. Pixel positions here and in the other setters
     * come from the layout values current at call time and are not redone after a later layout.
     */
    public void addPredictLine(DataPoint pre, DataPoint current) {
        if (this.predictPath == null) {
            predictPath = new Path();
        }
        final int preX  = (int) xPixel(pre.minute);
        final int preY  = (int) yPixel(pre.cost);
        final int curX  = (int) xPixel(current.minute);
        final int curY  = (int) yPixel(current.cost);
        synchronized (pathLock) {
            predictPath.moveTo(preX, preY);
            predictPath.lineTo(curX, curY);
        }
        // 这里只需刷新最后一段
        handler.post(new Runnable() {
            @Override
            public void run() {
                CostGraphView.this.postInvalidate(
                        preX - 4, Math.min(curY, preY) - 4,
                        curX + 4, Math.max(curY, preY) + 4);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops queued path steps and invalidations, then stops the looper, so anything posted
        // after this does not run.
        handler.removeCallbacksAndMessages(null);
        handlerThread.quit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawXLabels(canvas);
        drawYLabels(canvas);
        drawAxes(canvas);
        drawPaths(canvas);
        drawCurrentPoint(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed){
            paddingLeft = getPaddingLeft();
            paddingTop  = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            int paddingRight  = getPaddingRight();
            viewWidth  = getMeasuredWidth()  - paddingLeft - paddingRight;
            viewHeight = getMeasuredHeight() - paddingTop  - paddingBottom;
            computeLayout();
            createGradients();
            // The interrupt ends the startup sleep, so queued path steps and invalidations run now
            // that there is a layout to draw against.
            handlerThread.interrupt();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only EXACTLY specs keep their size and any other mode measures 0, so the view needs a
        // fixed size or one imposed by the parent.
        int width  = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode   = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode  = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            width = 0;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            height = 0;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Moves the marker and invalidates a box of dotOuter + 2 around both the new and the old
     * position, which erases the old dot. If no predict path exists yet, it also starts a dashed
     * line from the origin to this point.
     */
    public void setCurrent(DataPoint dataPoint) {
        boolean exist = false;
        int cx = 0;
        int cy = 0;
        if (this.currentPoint != null) {
            exist = true;
            cx    = this.currentPoint.x;
            cy    = this.currentPoint.y;
        }
        final int x = (int) xPixel(dataPoint.minute);
        final int y = (int) yPixel(dataPoint.cost);
        this.currentPoint = new Point(x, y);
        handler.post(new Runnable() {
            @Override
            public void run() {
                CostGraphView.this.postInvalidate(
                        x - dotOuter - 2,
                        y - dotOuter - 2,
                        x + dotOuter + 2,
                        y + dotOuter + 2);
            }
        });
        if (exist) {
            final int ox = cx;
            final int oy = cy;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CostGraphView.this.postInvalidate(
                            ox - dotOuter - 2,
                            oy - dotOuter - 2,
                            ox + dotOuter + 2,
                            oy + dotOuter + 2);
                }
            });
        }
        if (predictPath == null) {
            predictPath = new Path();
            predictPath.moveTo(mXOrigin, mYOrigin);
            predictPath.lineTo(x, y);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CostGraphView.this.postInvalidate(
                            mXOrigin - 4, Math.min(y, mYOrigin) - 4,
                            x + 4, Math.max(y, mYOrigin) + 4);
                }
            });
        }
    }

    /**
     * Adds one solid segment ending at dataPoint. pre is used as the start point only when no data
     * path exists yet; otherwise the line continues from wherever the path ends.
     */
    public void setData(DataPoint pre, DataPoint dataPoint) {
        final int px = (int) xPixel(pre.minute);
        final int py = (int) yPixel(pre.cost);
        final int x  = (int) xPixel(dataPoint.minute);
        final int y  = (int) yPixel(dataPoint.cost);
        final int left, right, top, bottom;
        // The dirty box is the two points' bounding box grown by 4 px, covering the 4 px data
        // stroke.
        if (x < px) {
            left  = x - 4;
            right = px + 4;
        } else {
            left  = px - 4;
            right = x + 4;
        }
        if (y < py) {
            top    = y - 4;
            bottom = py + 4;
        } else {
            top    = py - 4;
            bottom = y + 4;
        }
        if (currentPath == null) {
            currentPath = new Path();
            currentPath.moveTo(px, py);
        }
        // lineTo runs on the handler thread under pathLock. This orders it after earlier queued
        // steps and before its own invalidation.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (pathLock) {
                    CostGraphView.this.currentPath.lineTo(x, y);
                }
                CostGraphView.this.postInvalidate(left, top, right, bottom);
            }
        });
    }

    /**
     * Replaces both paths with the given list, drawn step by step: point i is added i * 20 ms
     * after the call, once any startup sleep is over, so 50 points take about a second. Steps hold
     * the list only weakly and read it when they run, so they see later changes to it. A list that
     * is empty by then makes each remaining step do nothing.
     */
    public void setData(final List<DataPoint> dataPoints) {
        if (dataPoints != null) {
            final int size = dataPoints.size();
            final WeakReference<List<DataPoint>> listRef =
                    new WeakReference<>(dataPoints);
            if (currentPath == null) {
                currentPath = new Path();
            }
            if (predictPath == null) {
                predictPath = new Path();
            }
            final int generation;
            synchronized (pathLock) {
                // The reset and the generation bump happen together under the lock, so no step
                // from an older call can add to the fresh paths.
                currentPath.reset();
                predictPath.reset();
                generation = ++dataGeneration;
            }
            // last minute, last x, last y
            final int data[] = new int[]{ -120, mXOrigin, mYOrigin };
            for (int i = 0; i < size; i++) {
                final int index = i;
                handler.postDelayed(new Runnable() {
                    private int left, right, top, bottom;
                    @Override
                    public void run() {
                        List<DataPoint> pointList = listRef.get();
                        if (pointList != null && pointList.size() != 0) {
                            DataPoint dataPoint = pointList.get(index);
                            int x = (int) xPixel(dataPoint.minute);
                            int y = (int) yPixel(dataPoint.cost);
                            // The origin is re-read when the first step runs, since the values
                            // captured at call time may predate layout.
                            if (index == 0) {
                                data[1] = mXOrigin;
                                data[2] = mYOrigin;
                            }
                            // a gap of two hours or more starts a new segment, bridged by the predict path
                            synchronized (pathLock) {
                                if (generation != dataGeneration) {
                                    return;
                                }
                                // Example: points at minutes 300 and 450 differ by 150, so the
                                // solid line lifts and a dashed segment joins their pixel
                                // positions. A 30-minute step just continues the line, and the
                                // first point's dash starts at the origin.
                                if ((dataPoint.minute - data[0]) >= 120) {
                                    CostGraphView.this.currentPath.moveTo(x, y);
                                    CostGraphView.this.predictPath.moveTo(data[1], data[2]);
                                    CostGraphView.this.predictPath.lineTo(x, y);
                                } else {
                                    CostGraphView.this.currentPath.lineTo(x, y);
                                }
                            }
                            data[0]  = dataPoint.minute;

                            // The same 4 px padded bounding box as in setData(pre, dataPoint),
                            // here measured from the previous point.
                            if (x < data[1]) {
                                left  = x - 4;
                                right = data[1] + 4;
                            } else {
                                left  = data[1] - 4;
                                right = x + 4;
                            }
                            if (y < data[2]) {
                                top    = y - 4;
                                bottom = data[2] + 4;
                            } else {
                                top    = data[2] - 4;
                                bottom = y + 4;
                            }
                            data[1]  = x;
                            data[2]  = y;
                            CostGraphView.this.postInvalidate(left, top, right, bottom);
                        }
                    }
                }, i * 20);
            }
        }
    }
}
