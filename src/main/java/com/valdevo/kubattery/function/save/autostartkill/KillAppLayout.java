/*
 * Hosts the halo scene used to animate one app being stopped. showAppIcon loads a package's icon
 * and plays an intro: the halo arc grows, the icon fades in and turns, and two rings spin 1200
 * degrees over 2 s and then loop forever. startKill plays the exit sequence and finally calls the
 * listener. If startKill arrives before the intro's 2 s spin has ended, only killRequested and the
 * listener are stored, and the end listener on the large ring's spin calls startKill again.
 * Calling showAppIcon again cancels the previous intro and clears any pending kill request.
 */
package com.valdevo.kubattery.function.save.autostartkill;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valdevo.kubattery.R;

public class KillAppLayout extends FrameLayout {
    private ImageView normalView;
    private ImageView iconView;
    private ImageView largeView;
    private ImageView coverView;
    private ImageView killLineView;
    private ImageView bgView;
    private HaloView haloView;
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    /**
     * The kill line's starting offset from the layout; the kill sequence scales it down toward
     * zero.
     */
    private float killLineX;
    private float killLineY;
    /**
     * True once the large ring's 2 s spin has ended; startKill plays only when this is true.
     */
    private boolean animationsFinished = false;
    private OnKillFinishedListener listener;
    private PackageManager packageManager;
    /**
     * Set by startKill and cleared by showAppIcon, so a deferred kill applies only to the app
     * currently shown.
     */
    private boolean killRequested = false;

    public KillAppLayout(Context context) {
        this(context, null);
    }

    public KillAppLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_kill_app, null);
        // The layout is inflated without a parent and then added as this frame's only child.
        addView(rootView);
        bindViews(rootView);
        initAnimators();
    }

    private void initAnimators() {
        packageManager = haloView.getContext().getPackageManager();
        showAnimator = new AnimatorSet();
        hideAnimator = new AnimatorSet();
        // Read once here, before any animation has moved the line.
        killLineX = killLineView.getTranslationX();
        killLineY = killLineView.getTranslationY();
    }

    private void bindViews(View rootView) {
        haloView = (HaloView) rootView.findViewById(R.id.halo);
        iconView = (ImageView) rootView.findViewById(R.id.halo_icon);
        iconView = (ImageView) rootView.findViewById(R.id.halo_icon);
        normalView = (ImageView) rootView.findViewById(R.id.halo_normal);
        largeView = (ImageView) rootView.findViewById(R.id.halo_large);
        coverView = (ImageView) rootView.findViewById(R.id.halo_cover);
        killLineView = (ImageView) rootView.findViewById(R.id.halo_kill_line);
        bgView = (ImageView) rootView.findViewById(R.id.halo_bg);
    }

    /**
     * Fades the large ring from opaque to clear over 400 ms, starting after a 400 ms delay.
     */
    private ObjectAnimator createFadeOut() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(largeView,
                "alpha", 1.0f, 0.0f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(400);
        animator.setStartDelay(400);
        return animator;
    }

    private ValueAnimator createSpinAnimator() {
        float startingRotation = largeView.getRotation();
        // Spin on to 240 degrees past the next full turn
        float radio = (int) (startingRotation / 360.0f) + 1;
        ObjectAnimator animator = ObjectAnimator.ofFloat(largeView, "rotation",
                startingRotation, radio * 360 + 240);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(400);
        return animator;
    }

    /**
     * Adds one full turn every 300 ms at constant speed, repeating until cancelled.
     */
    Animator createLoopRotation(View view) {
        float startingRotation = view.getRotation();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", startingRotation, startingRotation + 360f);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        return animator;
    }

    /**
     * Accelerates through the given number of degrees over 2 s, starting from the view's current
     * rotation.
     */
    Animator createRotation(View view, int rotation) {
        float startingRotation = view.getRotation();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", startingRotation, startingRotation + rotation);
        animator.setDuration(2000);
        animator.setInterpolator(new AccelerateInterpolator());
        return animator;
    }

    public void cancelAnimations() {
        // Cancelling also sets the cancel flags in these sets' listeners, so pending callbacks
        // skip their work.
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
    }

    public void startKill(final OnKillFinishedListener callback) {
        killRequested = true;
        listener = callback;
        // When the intro is still running, nothing more happens here; the large ring's end
        // listener calls startKill again.
        if (animationsFinished) {
            normalView.setAlpha(0f);

            // The cancel freezes the looping rings in place, so the spin below starts from the
            // angle they stopped at.
            cancelAnimations();
            hideAnimator = new AnimatorSet();

            // Fades the halo ticks from 1 to 0 over 100 ms.
            ValueAnimator zoomOut = ValueAnimator.ofFloat(1f, 0f);
            zoomOut.setDuration(100);
            zoomOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    haloView.setAlpha(value);
                }
            });
            zoomOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            final ValueAnimator spinAnimator = createSpinAnimator();

            AnimatorSet gangActivation = new AnimatorSet();
            gangActivation.playTogether(zoomOut, spinAnimator);

            // Over 200 ms this moves the kill line from its starting offset back to zero and fades
            // the background out; at its start the cover shows at 0.3 alpha and the line becomes
            // opaque.
            ValueAnimator linePost = ValueAnimator.ofFloat(1f, 0f);
            linePost.setInterpolator(new LinearInterpolator());
            linePost.setDuration(200);
            linePost.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    killLineView.setTranslationX(killLineX * value);
                    killLineView.setTranslationY(killLineY * value);
                    bgView.setAlpha(value);
                }
            });
            linePost.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    coverView.setAlpha(0.3f);
                    killLineView.setAlpha(1f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // Over 200 ms this fades the kill line, the icon from whatever alpha it had, and the
            // cover from 0.3 down to 0.
            ValueAnimator acFlash = ValueAnimator.ofFloat(1f, 0f);
            acFlash.setDuration(200);
            acFlash.setInterpolator(new DecelerateInterpolator());

            // Captured while building, after the icon pulse was cancelled, so the icon fades from
            // the alpha it was frozen at.
            final float startingAlpha = iconView.getAlpha();
            acFlash.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    killLineView.setAlpha(value);
                    iconView.setAlpha(startingAlpha * value);
                    coverView.setAlpha(0.3f * (value));
                }
            });
            ObjectAnimator fadeOutAnimator = createFadeOut();
            // Both before calls refer to gangActivation, so the line move and the flash start
            // together at 400 ms and end at 600 ms, while the delayed fade runs to 800 ms; the
            // listener fires at about 800 ms.
            hideAnimator.play(gangActivation).with(fadeOutAnimator).before(linePost).before(acFlash);
            hideAnimator.start();
            hideAnimator.addListener(new Animator.AnimatorListener() {
                private boolean cancelled = false;
                @Override
                public void onAnimationStart(Animator animation) {
                    cancelled = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The set also calls onAnimationEnd after a cancel, so the flag keeps a
                    // cancelled kill from reporting completion.
                    if (!cancelled) {
                        callback.onKillFinished();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    public void showAppIcon(String packageName) {
        // Clears any request left from the previous app so its kill does not start this app's kill
        // automatically.
        killRequested = false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // For a package that cannot be found, the method returns without animating.
        if (packageInfo == null) return;
        haloView.setAlpha(1f);
        iconView.setImageDrawable(packageInfo.applicationInfo.loadIcon(packageManager));
        ValueAnimator haloSpinning = ValueAnimator.ofFloat(0f, 1f);
        haloSpinning.setInterpolator(new AccelerateInterpolator());
        haloSpinning.setDuration(1000);
        haloSpinning.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The start angle eases in (1 - cos) while the end angle eases out (sin); at v =
                // 0.5 they are about 105 and 255 degrees, a 150-degree arc, and at v = 1 both
                // reach 360, so the arc grows and then shrinks to nothing.
                float accelerated = (float) (1.0f - Math.cos(value * Math.PI / 2.0));
                float growth = (float) Math.sin(value * Math.PI / 2.0);
                haloView.setAngle(accelerated * 360.0f, 360.0f * (growth));
                normalView.setAlpha(value);
                largeView.setAlpha(value);
                bgView.setAlpha(value);
            }
        });

        ValueAnimator iconAnimation = ValueAnimator.ofFloat(0f, 1f);
        iconAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        iconAnimation.setDuration(700);
        iconAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                iconView.setAlpha(value);
                iconView.setRotation(value * 360.0f);
            }
        });
        // The icon starts 300 ms in and reaches full alpha and one complete turn at 1000 ms.
        iconAnimation.setStartDelay(300);
        iconAnimation.start();

        // Both rings turn 1200 degrees, about 3.3 turns, in 2 s.
        Animator normalRotation = createRotation(normalView, 1200);
        Animator largeRotation = createRotation(largeView, 1200);
        // Only the large ring's spin is watched; its end marks the intro as done and runs any kill
        // that was deferred.
        largeRotation.addListener(new Animator.AnimatorListener() {
            private boolean cancelled = false;
            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
                animationsFinished = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationsFinished = true;
                // A spin that was cancelled or ended without a request only sets
                // animationsFinished.
                if (killRequested && !cancelled) {
                    startKill(listener);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        Animator normalLoop = createLoopRotation(normalView);
        Animator largeLoop = createLoopRotation(largeView);

        AnimatorSet loopAnimator = new AnimatorSet();
        loopAnimator.playTogether(normalLoop, largeLoop);

        AnimatorSet rotationAnimator = new AnimatorSet();
        // After the 2 s spin both rings loop forever, so showAnimator never ends by itself and is
        // stopped only by a cancel.
        rotationAnimator.play(normalRotation).with(largeRotation).before(loopAnimator);

        // From 1 s onward the icon pulses 1 to 0.7 to 1 every 500 ms.
        ObjectAnimator loopIconAnimator = ObjectAnimator.ofFloat(iconView, "alpha", 1f, 0.7f, 1f);
        loopIconAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        loopIconAnimator.setDuration(500);
        loopIconAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        loopIconAnimator.setStartDelay(1000);

        // Cancelling the old set marks its large-ring listener as cancelled, so the previous app's
        // deferred kill cannot fire.
        showAnimator.cancel();
        showAnimator = new AnimatorSet();
        showAnimator.playTogether(haloSpinning, iconAnimation, rotationAnimator, loopIconAnimator);
        showAnimator.start();
    }

    /**
     * Called once a kill animation finishes without being cancelled.
     */
    public interface OnKillFinishedListener {
        void onKillFinished();
    }
}
