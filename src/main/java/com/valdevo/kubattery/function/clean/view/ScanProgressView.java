/*
 * Draws a solid bar whose width follows setProgress (0 to 100). As progress changes, it launches
 * short dot and app-icon animations in a separate container near the bar's moving end.
 * attachContainer must run first, filling the container with ten hidden icon views and ten hidden
 * dot views plus the free-slot lists that animateDot and animateIcon take from and give back on
 * end. setIcons supplies the drawables and spaces icon launches across the range. finishProgress
 * runs progress from 100 to 0, which plays these animations, then removes the pooled views and
 * notifies its listener.
 */
package com.valdevo.kubattery.function.clean.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.valdevo.kubattery.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ScanProgressView extends View {
    /**
     * iconIndex picks the next drawable in icons and advances after each icon launch; iconStep is
     * the progress distance between launches.
     */
    private int progress, iconIndex, iconStep;
    private int width, height, progressWidth, centerY;
    /**
     * Progress level that the previous progress must fall a full iconStep below before the next
     * icon launches; setIcons raises it by half a step.
     */
    private int nextIconThreshold = 100;
    private Paint paint;
    /**
     * Set by reset; once true, animateIcon returns at once.
     */
    private boolean stopped = false;

    private List<Drawable> icons;

    /**
     * Pools of ten reusable views keyed by slot 0 to 9, created by attachContainer; the free lists
     * hold the slots not currently animating.
     */
    private SparseArray<ImageView> iconViews;
    private List<Integer> freeIconSlots;
    private SparseArray<ImageView> dotViews;
    private List<Integer> freeDotSlots;

    private ViewGroup container;
    private final int color;
    private final int iconSize;

    /**
     * Animations in flight, kept so reset can cancel them; each one removes itself when it ends.
     */
    private List<Animator> animators;

    public ScanProgressView(Context context) {
        this(context, null);
    }

    public ScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 reads the first attribute of the ScanProgressView styleable, falling back to the
        // given default colour.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScanProgressView);
        color = array.getColor(0, 0xFF0000FF);
        array.recycle();
        initPaint();
        animators = new ArrayList<>();
        // Icon views are 36 dp square, converted to pixels once here.
        iconSize = dpToPx(36);
    }

    private void drawProgress(Canvas canvas) {
        canvas.drawRect(0, 0, progressWidth, height, paint);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    private void animateDot() {
        if (freeDotSlots.isEmpty()) {
            return;
        }

        // Takes the oldest free slot; onAnimationEnd appends it back, so slots rotate.
        final int slot = freeDotSlots.remove(0);
        final ImageView dot = dotViews.get(slot);
        // A slot can be free while its view is gone. reset empties dotViews, and cancelling the
        // animators then runs onAnimationEnd, which puts the slots back.
        if (dot == null) {
            return;
        }

        final float xrandom = new Random().nextFloat() - 0.5f;
        final float yrandom = new Random().nextFloat() - 0.5f;
        // The random offsets land within about 100 px either side of a point 20 px behind the
        // bar's end, and within 150 px above or below centerY.
        final int x = (int) (xrandom * 200f + (progressWidth - 20));
        final int y = (int) (yrandom * 300f + centerY);

        dot.setX(x);
        dot.setY(y);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            final float threshold = 0.5f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The first half of the animation grows the dot from zero to full scale and the
                // second half fades it; e.g. value 0.75 gives alpha 0.5.
                if (value <= this.threshold) {
                    float v = value / this.threshold;
                    dot.setScaleX(v);
                    dot.setScaleY(v);
                } else {
                    dot.setAlpha(1 - (value - this.threshold) / this.threshold);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                dot.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the dot and returns its slot for reuse.
                dot.setAlpha(0f);
                animators.remove(animation);
                freeDotSlots.add(slot);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
        animators.add(animator);
    }

    private void animateIcon() {
        // No icon launches without a free view or after reset.
        if (freeIconSlots.isEmpty() || stopped) {
            return;
        }

        final Drawable d = icons.get(iconIndex);

        final int slot = freeIconSlots.remove(0);
        final ImageView view = iconViews.get(slot);
        if (view == null) {
            return;
        }

        int intrinsicWidth = d.getIntrinsicWidth();
        final float xrandom = new Random().nextFloat() - 0.5f;
        // Starts two icon widths behind the bar's end and is centred vertically, using the
        // intrinsic width as the height too.
        final int ixcord = progressWidth - intrinsicWidth * 2;
        final int iycord = centerY - intrinsicWidth / 2;

        view.setImageDrawable(d);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(700);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float fadeStart = 0.8f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Over 700 ms the icon moves 100 px right, drifts up to 250 px vertically and
                // rotates up to 60 degrees. One random value drives both drift and rotation, so
                // the two are tied together.
                view.setX(ixcord + (100 * value));
                view.setY(iycord + (500 * value * xrandom));
                view.setRotation(-120 * value * xrandom);

                // Scales up over the first 80% of the animation, then fades; e.g. value 0.9 gives
                // alpha 0.5.
                if (value <= fadeStart) {
                    float v = value / fadeStart;
                    view.setScaleX(v);
                    view.setScaleY(v);
                } else {
                    view.setAlpha(1 - (value - fadeStart) / (1 - fadeStart));
                }

            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animators.remove(animation);
                freeIconSlots.add(slot);
                view.setAlpha(0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
        animators.add(animator);
    }

    public int dpToPx(float value) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 36 dp at density 2.625 is
        // 94.5 + 0.5 = 95 px.
        return (int) (density * value + 0.5F);
    }

    public void clearIcons() {
        // Before attachContainer there are no pooled views to remove.
        if (container == null) {
            return;
        }

        // Keys are 0 to 9 from attachContainer, so looking views up by loop position matches their
        // keys.
        int N = iconViews.size();
        int M = dotViews.size();
        for (int i = 0; i < N; i++) {
            ImageView view = iconViews.get(i);
            container.removeView(view);
        }
        iconViews.clear();

        for (int i = 0; i < M; i++) {
            ImageView view = dotViews.get(i);
            container.removeView(view);
        }
        dotViews.clear();
    }

    /**
     * Must run before setProgress moves off zero or reset runs, since both use the pools and free
     * lists created here. Calling it again replaces the pools and adds ten more of each view to
     * the container.
     */
    public void attachContainer(ViewGroup container) {
        this.container = container;
        this.iconViews = new SparseArray<>(10);
        this.freeIconSlots = new ArrayList<>(10);
        this.dotViews = new SparseArray<>(10);
        this.freeDotSlots = new ArrayList<>(10);

        // All ten icon views share one LayoutParams instance and start transparent, showing only
        // while animating.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(iconSize, iconSize);
        for (int i = 0; i < 10; i++) {
            freeIconSlots.add(i);
            ImageView view = new ImageView(this.getContext());
            view.setLayoutParams(lp);
            view.setAlpha(0f);
            this.iconViews.put(i, view);
            this.container.addView(view);
        }

        // Dot size is 40 raw pixels, not converted from dp, and every dot shares one drawable
        // instance.
        lp = new ViewGroup.LayoutParams(40, 40);
        Drawable bd = getResources().getDrawable(R.drawable.img_clean_progress_shape);
        for (int i = 0; i < 10; i++) {
            freeDotSlots.add(i);
            ImageView view = new ImageView(this.getContext());
            view.setLayoutParams(lp);
            view.setImageDrawable(bd);
            view.setAlpha(0f);
            this.dotViews.put(i, view);
            this.container.addView(view);
        }
    }

    public void finishProgress(final OnFinishListener listener) {
        // Animating the "progress" property calls setProgress from 100 down to 0, which launches
        // icons and dots as the bar shrinks.
        ObjectAnimator a = ObjectAnimator.ofInt(this, "progress", 100, 0);
        a.setDuration(2000);
        a.start();
        a.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Waits 300 ms after the bar empties, then removes the pooled views and notifies;
                // the listener may be null.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearIcons();
                        if (listener != null) listener.onFinish();
                    }
                }, 300);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void reset() {
        iconIndex = 0;
        stopped = true;
        dotViews.clear();
        freeDotSlots.clear();
        if (icons != null) {
            icons.clear();
        }
        freeIconSlots.clear();

        // Copies and clears the list before cancelling, because cancelling runs onAnimationEnd,
        // which removes from animators; looping over the list itself would change it mid-loop.
        Animator[] as = animators.toArray(new Animator[animators.size()]);
        animators.clear();
        for (Animator a : as) {
            if (a.isRunning()) {
                a.cancel();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawProgress(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            // Adding getTop puts centerY in the parent's coordinates, the space in which dots and
            // icons are positioned with setX and setY.
            centerY = this.getTop() + height / 2;
        }
    }

    public void setIcons(List<Drawable> icons) {
        this.icons = icons;
        if (this.icons == null || this.icons.size() == 0) {
            return;
        }
        // For example, 5 icons give iconStep 20 and raise nextIconThreshold from 100 to 110; more
        // than 100 icons still give a step of 1.
        iconStep = Math.max(100 / this.icons.size(), 1);
        nextIconThreshold += iconStep / 2;
    }

    public void setProgress(int progress) {
        // Animations fire only for a real change away from a non-zero value to something other
        // than 100, so the first call from 0 and any call with 100 draw no effects.
        if (this.progress != 0 && progress != 100 && this.progress != progress) {
            animateDot();
            // The check uses the previous progress. With 5 icons and progress falling from 100,
            // icons launch when the previous value reaches 90, 70, 50, 30 and 10, and each launch
            // lowers the threshold to that value.
            if (icons != null && !icons.isEmpty() && nextIconThreshold - this.progress >= iconStep) {
                nextIconThreshold = this.progress;
                animateIcon();
                iconIndex++;
            }
        }

        this.progress = progress;
        // For example, 40 on a 500-pixel-wide view gives a bar 200 px wide.
        progressWidth = (int) (((float) this.progress / 100) * width);
        invalidate();
    }

    public interface OnFinishListener {
        public void onFinish();
    }
}
