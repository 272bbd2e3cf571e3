/*
 * Draws a vertical wheel of strings with the entry at selectedIndex centered and its neighbours
 * above and below, shrinking and fading with distance. Dragging adds to offset. Past half an item
 * spacing, the list itself is rotated, so selectedIndex stays put while other entries move into
 * it. On release, settle schedules SmoothScrollTask on a Timer every 10 ms, and each tick posts a
 * message to the handler. The handler walks offset toward zero on its own thread and, once the
 * wheel is centered, reports the selected string to the listener. Text sizes and the ready flag
 * come from onMeasure, so nothing is drawn before the first measure.
 */
package com.valdevo.kubattery.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valdevo.kubattery.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {

    /**
     * Holds the list passed to setData, which the rotation helpers reorder in place.
     */
    private List<String> items;

    private OnItemSelectListener listener;

    private SmoothScrollTask scrollTask;

    private Timer timer;

    private int viewWidth, viewHeight;

    private int selectedIndex;

    private float maxTextSize = 40; // 最大的字体尺寸
    private float minTextSize = 30; // 最小的字体尺寸
    private float maxAlpha = 255; // 字体最接近中心状态的透明度
    private float minAlpha = 120; // 字体离中心最远状态的透明度

    private Paint paint;


    private float lastTouchY; // 最后一次Touch事件发生的Y值

    /**
     * 按住条目的时候传递的offset值是一个累加的过程，这个表示当前条目偏移的距离
     */
    private float offset = 0;

    // 是否准备好了，根据高度判断（数据好像不判断）
    private boolean ready = false;

    // 滚动监听Handler对象，走eventLoop
    Handler handler = new Handler() {

        // Each tick moves offset 2 pixels toward zero, for example 7, 5, 3, 1, and once it is
        // under 2 it snaps to 0, stops the task and notifies. The listener is called only while a
        // task is set, so a message arriving after cancel just redraws.
        @Override
        public void handleMessage(Message msg) {
            // 监听当前滚动停下来的条目
            if (Math.abs(offset) < 2) { // 当条目要回到中心的偏移值很小的时候才开始监听
                offset = 0;
                if (scrollTask != null) {  // 取消定时任务
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else {
                // 继续滚动
                offset -= offset / Math.abs(offset) * 2;
            }
            invalidate();  // eventLoop
        }
    };

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PickerView(Context context) {
        super(context);
        initPaint();
    }

    /**
     * 计算比例，必须大于0否则设置为0
     */
    private float computeScale(float referLength, float offset) {
        // Falls off as the square of the distance ratio: an offset of half referLength gives 0.75,
        // and any offset at or beyond referLength gives 0.
        float scale = (float) (1 - Math.pow(offset / referLength, 2));// 计算比例
        return scale < 0 ? 0 : scale;  // 最小为0
    }

    // 通知条目选择的监听
    private void notifySelected() {
        if (listener != null) {
            listener.onItemSelected(items.get(selectedIndex));
        }
    }

    private void drawItems(Canvas canvas) {
        // 整个绘制的坐标系还是相对于控件的，而不是绘制的文字
        float referOffset = viewHeight / 2.0f;  // 标准参照偏移量(画布高度的一半)
        // The centered entry scales against half the view height, so it stays near full size
        // during small drags.
        float scale = computeScale(referOffset, offset);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;  // 文字的尺寸[0 ~ max-min]然后加上最小尺寸得到结果
        paint.setTextSize(size);  // 当前条目字体尺寸
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        paint.setColor(ContextCompat.getColor(getContext(), R.color.mode_tab_normal));

        float x = (float) (viewWidth / 2.0);   // 在画布的宽度中心
        float y = (float) (viewHeight / 2.0 + offset);

        Paint.FontMetricsInt fonMetInt = paint.getFontMetricsInt();  // 这个是获取字体的度量
        // top is negative and bottom positive, so subtracting their mean shifts the baseline until
        // the glyphs straddle y.
        float baseline = (float) (y - (fonMetInt.bottom / 2.0 + fonMetInt.top / 2.0));  // 获取绘制的基准线，相当于中心点-((bottom+top)/2)，垂直方向的中心点为0
        if (items.size() > 0) {
            // 在baseline处绘制，可以看起来已经居中了
            canvas.drawText(items.get(selectedIndex), x, baseline, paint);

            for (int i = 1; (selectedIndex - i) >= 0; i++) {
                drawItem(canvas, i, -1);
            }

            for (int i = 1; (selectedIndex + i) < items.size(); i++) {
                drawItem(canvas, i, 1);
            }
        }
    }

    private void drawItem(Canvas canvas, int i, int offsetI) {
        // Neighbours sit 2.8 × minTextSize apart. offsetI is -1 above and 1 below, so the signed
        // offset moves every entry the same way. With viewHeight 200 (min 20, spacing 56) and
        // offset -20, the entry below is 36 pixels from center and scales against 50 to 1 - 0.72²
        // ≈ 0.48.
        float d = 2.8f * minTextSize * i + offsetI * offset;//离中心的距离
        // 一开始绘制的时候就应该是缩放的
        float scale = computeScale(viewHeight / 4.0f, d);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        float x = (float) (viewWidth / 2.0); // 在画布的宽度中心
        float y = (float) (viewHeight / 2.0 + offsetI * d);  // 得到这条item的中心
        Paint.FontMetricsInt fonMetInt = paint.getFontMetricsInt();
        float baseline = (float) (y - (fonMetInt.bottom / 2.0 + fonMetInt.top / 2.0));
        canvas.drawText(items.get(selectedIndex + offsetI * i), x, baseline, paint);
    }

    /**
     * A new press stops any settling animation, so the drag continues from the current offset.
     */
    private void onTouchDown(MotionEvent event) {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    private void moveFirstToEnd() {
        String first = items.get(0);
        items.remove(0);
        items.add(first);
    }

    private void moveLastToFront() {
        String last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }

    private void onTouchMove(MotionEvent event) {

        float y = event.getY();
        float ydiff = y - lastTouchY;
        offset += ydiff;

        // 偏移超过半个条目的距离时切换条目
        if (offset > 2.8f * minTextSize / 2) { // 往下滚 滚过了一条
            // The threshold is half a spacing: with minTextSize 20 it is 28. An offset of 30
            // rotates the last entry to the front and leaves -26, which keeps offset within about
            // half a spacing of center.
            moveLastToFront(); // 添加到最前面
            offset = offset - 2.8f * minTextSize;  // 同时需要回退这段距离
        } else if (offset < -2.8f * minTextSize / 2) { // 往上滚
            moveFirstToEnd();
            offset = offset + 2.8f * minTextSize;
        }
        lastTouchY = event.getY();
        invalidate();
    }

    private void initPaint() {
        timer = new Timer();
        items = new ArrayList<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);  // 抗锯齿
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0x333333);
    }

    /**
     * A release that is already centered just clears offset without notifying. Otherwise any
     * previous task is replaced, so only one timer task feeds the handler.
     */
    private void settle() {
        if (Math.abs(offset) < 0.0001) {
            offset = 0.0f;
        } else {
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;
            }
            scrollTask = new SmoothScrollTask(handler);
            // The task runs on the Timer's thread, starting at once and repeating every 10 ms
            // until the handler cancels it.
            timer.schedule(scrollTask, 0, 10);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ready) {
            drawItems(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        maxTextSize = viewHeight / 5.0f;  // 最大为控件高度的五分之一
        minTextSize = maxTextSize / 2;  // 之后其他大小的文字都是最大的一半
        // Drawing waits on this flag, since sizes and spacing depend on the measured height.
        ready = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {  // ActionMask掩码变成用户操作的
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                settle();
                break;
        }
        return true;
    }

    public void setData(List<String> items) {
        this.items = items;
        // Starts at the middle entry, index 2 for five items; an empty list draws nothing because
        // drawItems checks the size.
        this.selectedIndex = items.size() / 2;
        invalidate();
    }

    public void setOnSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    // 通过中间索引切换
    public void setSelected(int selected) {
        // Rotates the list until the chosen entry sits at size / 2. For five items and selected 4,
        // distance is -2, so two moveFirstToEnd calls shift that entry to index 2 while
        // selectedIndex follows it down.
        selectedIndex = selected;
        int distance = items.size() / 2 - selectedIndex;
        if (distance < 0) {
            for (int i = 0; i < -distance; i++) {
                moveFirstToEnd();
                selectedIndex--;
            }
        } else if (distance > 0) {
            for (int i = 0; i < distance; i++) {
                moveLastToFront();
                selectedIndex++;
            }
        }

        invalidate();
    }

    // 通过名字改变
    public void setSelected(String selected) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(selected)) {
                setSelected(i);
                break;
            }
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(String text);
    }

    /**
     * Only posts a message, so offset changes and redraws happen on the handler's thread rather
     * than the Timer's.
     */
    class SmoothScrollTask extends TimerTask {

        Handler handler;

        public SmoothScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());// obtainMessage() 可以从消息池内取出空闲的Message对象攻用，没有则创建
        }
    }

}
