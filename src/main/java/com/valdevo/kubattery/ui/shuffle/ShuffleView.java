/*
 * A full-screen RelativeLayout that every 500 ms places an animated pair of images at one of nine
 * preset spots scaled to its measured size. It cycles through the spots in order. In each pair the
 * lips image grows from 0 to 1.3 times its scale in 320 ms. Then it fades and halves while the
 * seal image appears, the seal fades after that, and both are removed. The pairs live in an inner
 * container, and getRootView returns that container. dismiss stops the loop, release also drops
 * the container, and restart rebuilds it and resumes.
 */
package com.valdevo.kubattery.ui.shuffle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdevo.kubattery.R;

import java.util.ArrayList;
import java.util.List;

public class ShuffleView extends RelativeLayout {

    /**
     * Four parallel tables indexed by index. The x and y values are fractions of the view's width
     * and height used as margins, so -0.1 starts left of the edge. All four need nine entries,
     * because only xFractions.length is checked.
     */
    private static final float[] xFractions = {0.10f, 0f, 0.51f, 0.2f, 0.5f, 0.6f, 0.1f, 0.4f, -0.1f};
    private static final float[] yFractions = {0.3f, 0.05f, 0.3f, 0.7f, 0.45f, 0.06f, 0.6f, 0.64f, 0.4f};
    private static final int[] rotations = {-8, 10, 18, -8, 0, -8, -18, 28, 8};
    private static final float[] scales = {1f, 0.6f, 0.8f, 0.5f, 0.4f, 1.1f, 0.4f, 1.2f, 0.9f};
    /**
     * Set only by dismiss: true after dismiss(false), false after dismiss(true).
     */
    public boolean visible = false;
    protected RelativeLayout container;
    private Context context;
    private boolean stopped;
    /**
     * Next table slot, 0 to 8.
     */
    private int index = 0;
    /**
     * Records every set started; clearing it does not stop them, so running sets finish on their
     * own.
     */
    private List<AnimatorSet> animatorSets;
    /**
     * Width and height stay 0 until the first layout pass, so pairs placed before then get zero
     * margins.
     */
    private float width;
    private float height;

    public ShuffleView(Context context) {
        super(context);
        this.context = context;
        stopped = false;
        animatorSets = new ArrayList<>();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Removed after the first pass, so later size changes are not picked up; the call
                // needs API 16, hence the annotation.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                width = getWidth();
                height = getHeight();
            }
        });

        createContainer(context);
    }

    private void addCardPair(final int x, final int y, final int rotation, final float scale) {
        if (container != null) {
            final ImageView lips = new ImageView(context);
            final ImageView seal = new ImageView(context);
            lips.setImageResource(R.drawable.img_red_lips);
            seal.setImageResource(R.drawable.img_lip_seal);
            // Both images share these params, so the seal sits exactly over the lips.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = x;
            params.topMargin = y;

            lips.setRotation(rotation);
            seal.setRotation(rotation);
            lips.setScaleX(scale);
            lips.setScaleY(scale);
            seal.setScaleX(scale);
            seal.setScaleY(scale);

            container.addView(lips, params);
            container.addView(seal, params);
            // The seal stays hidden until the grow animation ends.
            seal.setVisibility(INVISIBLE);

            // Example: scale 0.8 grows the lips from 0 to 1.04.
            ObjectAnimator animScaleX = ObjectAnimator.ofFloat(lips, "scaleX", 0, scale * 1.3f);
            ObjectAnimator animScaleY = ObjectAnimator.ofFloat(lips, "scaleY", 0, scale * 1.3f);
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.play(animScaleX).with(animScaleY);
            animatorSet.setDuration(320);
            animatorSet.start();
            animatorSets.add(animatorSet);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    seal.setVisibility(VISIBLE);
                    ObjectAnimator animAlpha = ObjectAnimator.ofFloat(lips, "alpha", 1, 0);
                    animAlpha.setDuration(480);
                    // Shrinks from 1.3*scale to half of it, for example 1.04 to 0.52, while alpha
                    // falls from 1 to 0 over 480 ms.
                    ObjectAnimator animResizeX = ObjectAnimator.ofFloat(lips, "scaleX", scale * 1.3f, scale * 1.3f / 2);
                    ObjectAnimator animResizeY = ObjectAnimator.ofFloat(lips, "scaleY", scale * 1.3f, scale * 1.3f / 2);
                    animResizeX.setDuration(480);
                    animResizeY.setDuration(480);
                    ObjectAnimator animAlpha2 = ObjectAnimator.ofFloat(seal, "alpha", 1, 0);
                    animAlpha2.setDuration(480);
                    animAlpha2.setInterpolator(new LinearInterpolator());

                    final AnimatorSet animatorSet2 = new AnimatorSet();
                    // The fade and both resizes run together, and the seal's fade starts only
                    // after them, so a pair lasts about 320 + 480 + 480 ms.
                    animatorSet2.play(animAlpha).with(animResizeX).with(animResizeY).before(animAlpha2);
                    animatorSet2.start();

                    animatorSet2.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // container is null after release, which has already detached it
                            // together with these children.
                            if (container != null) {
                                container.removeView(lips);
                                container.removeView(seal);
                            }
                        }
                    });
                    animatorSets.add(animatorSet2);
                }
            });
        }
    }

    public void startShuffleLoop() {
        // Each call posts one run that adds a pair and calls this method again. The chain ends
        // only when a run finds stopped set.
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    // Example: width 1080 at index 2 gives a left margin of (int)(1080 * 0.51) =
                    // 550.
                    addCardPair((int) (width * xFractions[index]), (int) (height * yFractions[index]), rotations[index], scales[index]);

                    index++;
                    // Wraps after the ninth slot, so the sequence repeats.
                    if (index == xFractions.length) {
                        index = 0;
                    }

                    startShuffleLoop();
                }
            }
        }, 500);
    }

    public void createContainer(Context context) {
        container = new RelativeLayout(context);
        // LayoutParams here is RelativeLayout.LayoutParams, inherited as a nested class.
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(container, params);
    }

    public void dismiss(boolean hide) {
        this.stopped = true;
        animatorSets.clear();
        // hide true makes the view invisible and transparent. hide false keeps it on screen with a
        // translucent black background (alpha 0xcc).
        visible = !hide;

        if (hide) {
            this.setBackgroundColor(Color.TRANSPARENT);
            this.setVisibility(INVISIBLE);
        } else {
            this.setBackgroundColor(0xcc000000);
        }
    }

    public void release() {
        // removeAllViews also removes a card that ShuffleController added directly to this view.
        dismiss(true);
        this.removeAllViews();
        container = null;
    }

    public void restart() {
        // Only needed after release; the background left by an earlier dismiss is not reset here.
        if (container == null) {
            createContainer(context);
        }

        this.setVisibility(VISIBLE);
        stopped = false;
        // Resets to the first slot so each restart replays the same sequence.
        index = 0;
        startShuffleLoop();
    }

    /**
     * Returns the inner container, not the window root, so callers get the overlay's content area;
     * it is null after release.
     */
    @Override
    public ViewGroup getRootView() {
        return container;
    }
}
