/*
 * Animates a layered eye graphic inside a DarkEyeView: three coloured line rings, a halo, a scan
 * image, three light dots, flying icon particles, a wave text and result badges. init must run
 * first; it finds the child views and adds four reusable particle image views, and the methods
 * that touch views assume it has run. Playback goes through two queues that advance from end
 * callbacks. AnimatorQueue runs particle animators up to four at once, and AnimatorSetQueue plays
 * the staged sets (scan-in, wave text, clean complete) one after another. reset cancels the
 * tracked animators, empties both queues and drops the listeners; captureState and restoreState
 * carry the halo rotation and the purple ring's scale and rotation across it.
 */
package com.valdevo.kubattery.function.home.darkeyeview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.home.darkeyeview.view.WaveTextView;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DarkEyeAnimator {

    /**
     * Read from R.dimen.dark_view_icon in init; half of it offsets target positions so a
     * particle's centre, not its top-left corner, lands on the target.
     */
    private int iconSize;//放烟花的icon大小
    /**
     * Captured once in init and added to the target Y in showIcons, so particles end at the bar's
     * vertical centre instead of above it.
     */
    private int actionBarTopMargin;

    private ImageView smallHalo, light1, light2, light3, purpleLine, redLine, blueLine, eye, scan, okImage, cleanCompleteImage;
    private TextView okText;
    private WaveTextView waveText;
    private ViewGroup actionBar;
    private ArrayList<ImageView> particles; // 烟花里面飞的小视图,固定4个小imageview 轮流飞,不停重置数据和换图标
    /**
     * Ordered red, blue, purple so index i pairs with LINE_ALPHA[i]; pulseRandomLine relies on
     * this, and transitionToWave uses LINE_ALPHA[0] for red and LINE_ALPHA[1] for blue.
     */
    private View[] lineViews;
    /**
     * Serial queue of staged AnimatorSets whose head is the set now playing; capacity 20.
     */
    private BlockingQueue<AnimatorSet> setQueue;
    /**
     * Particle animators, with started ones first and those waiting for a slot after them;
     * capacity 100.
     */
    private BlockingQueue<Animator> animatorQueue;
    private AnimatorQueue animatorQueueManager;
    private AnimatorSetQueue setQueueManager;

    /**
     * Kept so reset can cancel them; each new start overwrites the reference.
     */
    private ValueAnimator flickerAnimator, haloAnimator;
    /**
     * Kept so reset and cancelRunning can cancel them; each method that builds one overwrites the
     * previous reference.
     */
    private AnimatorSet lineSet, scaleSet, lightSet, fadeInSet;

    private static final float LINE_ALPHA[] = {0.76f, 0.8f, 0.78f};//三个线条的透明度不一样

    /**
     * Makes init run its lookups and particle creation once per animator instance.
     */
    private boolean initialized = false;
    /**
     * Set true by startIdle and set false by reset only when a line set existed.
     */
    public boolean running = false;
    private FinishListener finishListener;
    private CompleteListener completeListener;
    /**
     * Both the number of particle views created and the most particle animators AnimatorQueue lets
     * run at once.
     */
    private int maxParallel=4;//并行是4个

    /**
     * Called only from init after iconSize is read, since the layout params use it; the views have
     * no drawable until showIcons sets one.
     */
    private void addParticleViews(DarkEyeView view) {// 添加烟花里面飞的小视图,固定4个小imageview
        Context context = view.getContext();
        for(int i = 0; i < maxParallel; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(iconSize, iconSize));
            particles.add(imageView);
            view.addView(imageView);
        }
    }

    //随机把紫 红 蓝三种线颜色的线的透明度调整
    private void pulseRandomLine() {
        // Index 0, 1 or 2 selects red, blue or purple through lineViews, plus the matching
        // LINE_ALPHA value; the animator goes into flickerAnimator so reset can cancel the latest
        // one.
        Random random = new Random();
        int index = random.nextInt(3);
        flickerAnimator =  DarkEyeAnimations.bounceScaleIn(lineViews[index], 2000,
                                        0.0f, 0.1f, 0.4f, 0.8f, 0.01f, 1.3f, LINE_ALPHA[index]);
        flickerAnimator.start();
    }

    /**
     * Places the view on a circle of radius size - iconSize/2 centred at (size - iconSize/2, size
     * - iconSize/2), with sin driving X and cos driving Y, and rotates it by the same angle in
     * degrees. For size 300 and iconSize 60 the radius is 270: angle 90 gives (540, 270) and angle
     * 0 gives (270, 540).
     */
    private float[] scatterParticle(int size, ImageView view) {
        float angle = (float)(Math.random() * 360);//首先随机一个角度
        float startX = (float)(size - iconSize/2)*(1+(float)Math.sin(angle / 180.0f * Math.PI));
        float startY = (float)(size - iconSize/2)*(1+(float)Math.cos(angle / 180.0f * Math.PI));
        view.setX(startX);
        view.setY(startY);
        view.setRotation(angle);
        //返回小图标的角度和位置
        return new float[]{angle, startX, startY};
    }

    /**
     * Calls reset first so the line and halo animations stop and the values read no longer change;
     * this also clears both queues and the listeners. Purple's scaleX stands for both axes,
     * matching restoreState.
     */
    public DarkAniBean captureState() {
        reset();
        return new DarkAniBean(smallHalo.getRotation(), purpleLine.getScaleX(), purpleLine.getRotation());
    }

    /**
     * waveText is null until init runs, so calls made before then are ignored.
     */
    public void setLevel(int level) {
        if(waveText != null) {
            waveText.setLevel(level);
        }
    }

    /**
     * Needs init to have run. Besides the captured values it sets the eye-visible state: red and
     * blue hidden, eye opaque, wave text hidden; one purple scale value is used for both X and Y.
     */
    public void restoreState(DarkAniBean model) {
        smallHalo.setRotation(model.smallHaloRotate);
        purpleLine.setScaleY(model.purpleBreathScale);
        purpleLine.setScaleX(model.purpleBreathScale);
        purpleLine.setRotation(model.purpleBreathRotate);
        redLine.setAlpha(0.0f);
        blueLine.setAlpha(0.0f);
        eye.setAlpha(1.0f);
        waveText.setAlpha(0.0f);
    }

    public void init(DarkEyeView view) {
        // Initialize member elements
        if (!initialized) {
            // getDimension returns pixels as a float; the cast truncates the fraction.
            iconSize = (int)view.getContext().getResources().getDimension(R.dimen.dark_view_icon);
            // The manager classes read these queue fields directly instead of holding their own.
            setQueue = new LinkedBlockingQueue<>(20);
            animatorQueue = new LinkedBlockingQueue<>(100);
            setQueueManager = new AnimatorSetQueue();
            animatorQueueManager = new AnimatorQueue();

            smallHalo = (ImageView)view.findViewById(R.id.small_halo);
            purpleLine = (ImageView)view.findViewById(R.id.purple_line);
            redLine = (ImageView)view.findViewById(R.id.red_line);
            blueLine = (ImageView)view.findViewById(R.id.blue_line);
            eye = (ImageView)view.findViewById(R.id.eye);
            scan = (ImageView)view.findViewById(R.id.scan);
            light1 = (ImageView)view.findViewById(R.id.light1);
            light2 = (ImageView)view.findViewById(R.id.light2);
            light3 = (ImageView)view.findViewById(R.id.light3);
            okImage = (ImageView)view.findViewById(R.id.ok_img);
            okText = (TextView)view.findViewById(R.id.ok_text);
            cleanCompleteImage = (ImageView)view.findViewById(R.id.clean_complete);
            waveText = (WaveTextView)view.findViewById(R.id.wave_text);

            lineViews = new View[] {redLine, blueLine, purpleLine};
            //上方的一个横条组件
            actionBar = (ViewGroup)view.findViewById(R.id.dark_action_bar);
            // The cast needs the action bar's layout params to be LinearLayout.LayoutParams;
            // otherwise init throws before initialized is set.
            actionBarTopMargin = ((LinearLayout.LayoutParams)actionBar.getLayoutParams()).topMargin;
            particles = new ArrayList<>(maxParallel);
            addParticleViews(view);
            initialized = true;
        }
    }

    public void setFinishListener(FinishListener listener) {
        finishListener = listener;
    }

    public void setCompleteListener(CompleteListener listener) {
        completeListener = listener;
    }

    public void setWaveText(String text) {
        waveText.setOptString(text);
    }


    // 每个图标从随机位置飞向横条中心,用固定的4个小视图轮流播放
    public void showIcons(final ArrayList<Drawable> icons) {
        // A null list does nothing; an empty list enqueues nothing, so no finish notification is
        // posted either.
        if(icons == null) {
            return;
        }
        //一共有多少个icon
        final int size = icons.size();
        //横条宽度的一半
        final int centerX = actionBar.getMeasuredWidth() / 2;
        final int centerY = actionBar.getMeasuredHeight() / 2;
        // Left X that centres an icon horizontally in the action bar.
        final int startX = centerX - iconSize / 2;
        for(int i = 0; i < size; i++) {
            final int j = i;
            //循环复用4个小视图
            final ImageView view = particles.get(i % maxParallel);
            // centerX is passed as size, so the start circle has radius centerX - iconSize/2 and
            // is centred on (centerX - iconSize/2, centerX - iconSize/2); each icon draws its own
            // angle.
            final float[] baseLocation = scatterParticle(centerX, view);//这个随机角度，设置初始角度位置都包含里面
            final float baseX = baseLocation[1];
            final float baseY = baseLocation[2];
            final float deltaX = startX - baseX ;//设置变化X 变化Y值
            // Target Y centres the icon vertically on the bar, shifted down by the bar's top
            // margin.
            final float deltaY = actionBarTopMargin+centerY -iconSize / 2 - baseY;
            // Runs from 1 to 0. Alpha fades out while the position moves by (1 - value) of the
            // delta, and AccelerateInterpolator makes the value fall slowly at first, so icons
            // start gently and speed up toward the bar. At value 0.25, an icon starting at X 100
            // with deltaX 200 sits at 250.
            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
            animator.setDuration(750);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float)animation.getAnimatedValue();
                    view.setAlpha(progress);//设置       icon透明度值
                    float currX = baseX + deltaX * (1-progress);
                    float currY = baseY + deltaY * (1-progress);
                    view.setX(currX);
                    view.setY(currY);
                }
            });
            //按小视图序号每个延迟100毫秒
            animator.setStartDelay((i % maxParallel) * 100);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The drawable is set when this icon's animator starts, not in the loop. Icons
                    // i, i+4 and i+8 share one view, and each must show its own image only during
                    // its turn.
                    view.setImageDrawable((Drawable) icons.get(j));//设置图标
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Each finished particle frees a slot and may start the next waiting one.
                    animatorQueueManager.advance();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Starts now if fewer than maxParallel particles are running; otherwise it waits in
            // the queue.
            animatorQueueManager.enqueue(animator);
        }
    }

    //闲置一进来就这个动画，动画循环操作
    public void startIdle() {
        // Without init the line and halo fields are null.
        if(!initialized) {
            return;
        }
        lineSet = new AnimatorSet();
        // Blue passes -1.0 where purple and red pass 1.0; red uses a 20000 ms period against 15000
        // ms for the other two.
        ValueAnimator purple = DarkEyeAnimations.rotateOrPulse(purpleLine, 15000, 1.0f, 2);
        ValueAnimator red = DarkEyeAnimations.rotateOrPulse(redLine, 20000, 1.0f, 2);
        ValueAnimator blue = DarkEyeAnimations.rotateOrPulse(blueLine, 15000, -1.0f, 2);
        lineSet.playTogether(purple, red, blue);
        lineSet.start();
        running = true;
        // The first pulse waits 1000 ms, and each pulse start also flickers one random line
        // through pulseRandomLine.
        haloAnimator = DarkEyeAnimations.pulseImage(smallHalo, 500);//开始一个循环动画，
        haloAnimator.setStartDelay(1000);
        haloAnimator.start();
        haloAnimator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled = false;
            @Override
            public void onAnimationStart(Animator animation) {//动画开始回调
                cancelled = false;
                pulseRandomLine();
            }

            @Override
            public void onAnimationEnd(Animator animation) {//动画结束回调
                // 未取消时延迟2500毫秒再次播放,形成循环
                if(!cancelled && haloAnimator != null) {
                    // Later cycles wait 2500 ms instead of the first 1000.
                    haloAnimator.setStartDelay(2500);
                    haloAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Android follows a cancel with an end callback, so this flag keeps the end
                // handler from restarting the loop after reset cancels the halo.
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {//动画重复回调

            }
        });
    }

    public void setOkText(String text) {
        okText.setText(text);
    }

    /**
     * Pops the purple ring to 1.2 with overshoot over 1100 ms while red and blue return from their
     * current scale to 1.0 in 100 ms; stored in scaleSet so cancelRunning can stop it.
     */
    public void playBounce() {
        scaleSet = new AnimatorSet();
        ObjectAnimator scaleXX = ObjectAnimator.ofFloat(purpleLine, "scaleX", purpleLine.getScaleX(), 1.2f);
        scaleXX.setInterpolator(new OvershootInterpolator());
        scaleXX.setDuration(1100);
        ObjectAnimator scaleYY = ObjectAnimator.ofFloat(purpleLine, "scaleY", purpleLine.getScaleY(), 1.2f);
        scaleYY.setInterpolator(new OvershootInterpolator());
        scaleYY.setDuration(1100);

        // Captured before the set starts so the shrink interpolates from fixed values rather than
        // from scales it is itself changing.
        final float redScaleX = redLine.getScaleX();
        final float blueScaleX = blueLine.getScaleX();

        ValueAnimator shrink = ValueAnimator.ofFloat(1.0f, 0.0f);//到最后是0
        shrink.setDuration(100);
        shrink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Maps percent 1 to max and percent 0 to 1.0; with max 1.5 and percent 0.5 the scale
            // is 1.25. scaleY follows the captured scaleX value.
            private void applyScale(ImageView view, float max, float percent) {
                view.setScaleX(1.0f + (max - 1.0f) * percent);
                view.setScaleY(1.0f + (max - 1.0f) * percent);
            }
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //进度是从大变最小，最后是0
                float progress = (float) animation.getAnimatedValue();
                applyScale(redLine, redScaleX, progress);
                applyScale(blueLine, blueScaleX, progress);
            }
        });
        // play and with start all three together; the set ends when the 1100 ms purple scales
        // finish.
        scaleSet.play(shrink).with(scaleXX).with(scaleYY);
        scaleSet.start();
    }

    /**
     * After a 1500 ms delay the OK image and text animate together, and setDuration on the set
     * makes both 300 ms whatever their own durations. This set is held in no field or queue, so
     * reset and cancelRunning do not reach it.
     */
    public void showOkResult(String text) {
        okText.setText(text);
        AnimatorSet set = new AnimatorSet();
        ValueAnimator imageAnimator = DarkEyeAnimations.floatAwayFade(okImage);
        ValueAnimator textAnimator = DarkEyeAnimations.riseFade(okText);
        set.setDuration(300);
        set.setStartDelay(1500);
        set.playTogether(imageAnimator, textAnimator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener may be null, or cleared by reset during the delay.
                if(completeListener != null) {
                    completeListener.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    public void playZoomOut() {
        scaleSet = new AnimatorSet();
        ObjectAnimator scaleXX = ObjectAnimator.ofFloat(purpleLine, "scaleX", purpleLine.getScaleX(), 1.2f);
        scaleXX.setInterpolator(new OvershootInterpolator());
        scaleXX.setDuration(700);
        ObjectAnimator scaleYY = ObjectAnimator.ofFloat(purpleLine, "scaleY", purpleLine.getScaleY(), 1.2f);
        scaleYY.setInterpolator(new OvershootInterpolator());
        scaleYY.setDuration(700);
        ValueAnimator spin = DarkEyeAnimations.rotateOrPulse(purpleLine, 15000, 1.0f, 2);
        ValueAnimator fade = ValueAnimator.ofFloat(0.0f, 1.0f);
        fade.setDuration(20000);
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // Shrinks from 1.2 back to 1.0 while fading out over 20 s; at progress 0.5 the
                // scale is 1.1 and alpha is 0.5.
                float scale = 1.2f - 0.2f * progress;
                purpleLine.setScaleX(scale);
                purpleLine.setScaleY(scale);
                purpleLine.setAlpha(1.0f - progress);
            }
        });
        // before() hangs fade off scaleXX, the node given to play, so fade begins at 700 ms while
        // spin may still be running.
        scaleSet.play(scaleXX).with(scaleYY).with(spin).before(fade);
        scaleSet.start();
    }

    /**
     * Builds the scan-in stage and queues it behind any staged set still playing, so it may not
     * start right away.
     */
    public void playScanIn() {
        lightSet = new AnimatorSet();
        ObjectAnimator scanAlpha = ObjectAnimator.ofFloat(scan, "alpha", 0.0f, 1.0f);
        scanAlpha.setDuration(300);
        ValueAnimator scaleAll = DarkEyeAnimations.rotateOrPulse(scan, 100, 1.0f, 2);
        ValueAnimator eyeAlpha = DarkEyeAnimations.rotateOrPulse(eye, 10000, 1.0f, 2);
        ValueAnimator blink = ValueAnimator.ofFloat(0.0f, 1.0f);
        ValueAnimator lightRotate1 = DarkEyeAnimations.randomRotateFadeIn(light1);
        ValueAnimator lightRotate2 = DarkEyeAnimations.randomRotateFadeIn(light2);
        ValueAnimator lightRotate3 = DarkEyeAnimations.randomRotateFadeIn(light3);
        //随机设置光点出现的时机
        lightRotate1.setStartDelay(500 + (long)(2500 * Math.random()));
        lightRotate2.setStartDelay(500 + (long)(2500 * Math.random()));
        lightRotate3.setStartDelay(500 + (long)(2500 * Math.random()));
        blink.setDuration(5000);
        // Read when the set is built, not when it starts; if the set waits in the queue, the halo
        // may have turned meanwhile.
        final float startRotation = smallHalo.getRotation();
        blink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float)animation.getAnimatedValue();
                //起始角度加上 360 * (1 - x³)
                float rotate = (float)startRotation + 360 * (1 - progress * progress * progress);
                // At progress 0 the halo is a full turn ahead and at 1 it is back at
                // startRotation; at 0.5, 1 - 0.125 gives +315 degrees. Alpha rises from 0.9 to
                // 1.0.
                smallHalo.setRotation(rotate);
                smallHalo.setAlpha(0.9f + 0.1f * progress * progress);
            }
        });
        // Attached before enqueue, so the listener is in place even when the set starts
        // immediately.
        lightSet.addListener(new QueueAdvanceListener(setQueueManager));
        lightSet.playTogether(scanAlpha, scaleAll, eyeAlpha, blink, lightRotate1, lightRotate2, lightRotate3);
        setQueueManager.enqueue(lightSet);//入队，队列为空时立即开始
    }

    /**
     * Covers only scaleSet and lightSet. Cancelling a set also delivers its end callback, so
     * cancelling lightSet advances the set queue and may start the next staged set.
     */
    public void cancelRunning() {
        if(scaleSet != null && scaleSet.isRunning()) {
            scaleSet.cancel();
        }
        if(lightSet != null && lightSet.isRunning()) {
            lightSet.cancel();
        }
    }

    /**
     * Red pops 100 ms after blue while the wave text fades out and the eye fades in.
     */
    public void showWaveText() {
        AnimatorSet set = new AnimatorSet();
        ValueAnimator bluePop = DarkEyeAnimations.popOut(blueLine);
        ValueAnimator redPop = DarkEyeAnimations.popOut(redLine);
        ObjectAnimator textFade = ObjectAnimator.ofFloat(waveText, "alpha", 1.0f, 0.0f);
        ObjectAnimator eyeFade = ObjectAnimator.ofFloat(eye, "alpha", 0.0f, 1.0f);
        textFade.setDuration(1000);
        eyeFade.setDuration(1000);
        redPop.setStartDelay(100);
        set.playTogether(bluePop, redPop, textFade, eyeFade);
        setQueueManager.enqueue(set);
        // Attached after enqueue, which may already have started the set; the end callback still
        // reaches it because it fires later.
        set.addListener(new QueueAdvanceListener(setQueueManager));
    }

    /**
     * Cancels the scale and light stages first so nothing else drives the line scales. It then
     * crossfades from eye to wave text in 500 ms, raises red and blue to their LINE_ALPHA levels,
     * eases all three line scales back to 1.0 and restarts the idle rotation.
     */
    public void transitionToWave() {
        cancelRunning();
        final float redScaleX = redLine.getScaleX();//缩放大小
        final float blueScaleX = blueLine.getScaleX();//缩放大小
        final float purpleScaleX = purpleLine.getScaleX();//缩放大小
        fadeInSet = new AnimatorSet();//动画集合
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        anim.setDuration(500);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                eye.setAlpha(1 - progress);
                waveText.setAlpha(progress);
                redLine.setAlpha(LINE_ALPHA[0] * progress);
                blueLine.setAlpha(LINE_ALPHA[1] * progress);

                // Example: redScaleX 1.2 at progress 0.25 gives 1 + 0.2 * 0.75 = 1.15.
                float redScale = 1.0f + (redScaleX - 1.0f) * (1 - progress);
                redLine.setScaleX(redScale);
                redLine.setScaleY(redScale);
                float blueScale = 1.0f + (blueScaleX - 1.0f) * (1 - progress);
                blueLine.setScaleX(blueScale);
                blueLine.setScaleY(blueScale);
                float purpleScale = 1.0f + (purpleScaleX - 1.0f) * (1 - progress);
                purpleLine.setScaleX(purpleScale);
                purpleLine.setScaleY(purpleScale);
            }
        });
        fadeInSet.playTogether(anim);
        fadeInSet.start();
        // Replaces lineSet and haloAnimator with new instances.
        startIdle();
    }

    public void playCleanComplete() {
        AnimatorSet set = new AnimatorSet();
        // Attached before enqueue because enqueue may start the set at once.
        set.addListener(new QueueAdvanceListener(setQueueManager));//添加监听器，便于做出队处理
        ValueAnimator scaleAll = ValueAnimator.ofFloat(1.0f, 0.0f);
        scaleAll.setDuration(100);

        scaleAll.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                eye.setScaleX(progress);
                eye.setScaleY(progress);
                smallHalo.setScaleX(progress);
                smallHalo.setScaleY(progress);
                // scan is forced to 0 on every frame rather than animated, which keeps it hidden
                // for the whole step.
                scan.setScaleX(0.0f);
                scan.setScaleY(0.0f);
                purpleLine.setScaleX(progress);
                purpleLine.setScaleY(progress);
            }
        });
        ValueAnimator okFade = DarkEyeAnimations.fadeInScaleY(cleanCompleteImage);
        ValueAnimator okScale = DarkEyeAnimations.fadeOutShrink(cleanCompleteImage);
        okFade.setDuration(300);
        ValueAnimator resultImage = DarkEyeAnimations.popIn(okImage);
        ValueAnimator resultText = DarkEyeAnimations.popIn(okText);
        resultText.setStartDelay(300);
        // before() attaches to the play node, so okScale, resultImage and resultText all begin
        // when the 100 ms scaleAll ends, not after okFade; resultText then waits a further 300 ms.
        set.play(scaleAll).with(okFade).before(okScale).before(resultImage).before(resultText);
        setQueueManager.enqueue(set);
    }

    public void startWave() {
        waveText.startRefresh();
    }

    public void stopWave() {
        waveText.stopRefresh();
    }

    // 停止所有动画并清空队列
    public void reset() {
        // running drops only when an idle line set existed.
        if(lineSet != null) {
            lineSet.cancel();
            lineSet = null;
            running = false;
        }

        if(fadeInSet != null) {
            fadeInSet.cancel();
            fadeInSet = null;
        }

        if(haloAnimator != null) {
            haloAnimator.cancel();
            haloAnimator = null;
        }

        if(flickerAnimator != null) {
            flickerAnimator.cancel();
            flickerAnimator = null;
        }

        cancelRunning();

        // With the listeners cleared here, the end callbacks fired by the cancels below, and any
        // finish callback AnimatorQueue has already posted, notify nobody.
        finishListener = null;
        completeListener = null;

        // The head is read before the clear but cancelled after it, so the end callback's advance
        // finds an empty queue and starts nothing.
        AnimatorSet set = setQueue.peek();
        setQueue.clear();//队列移除
        if(set != null && set.isRunning()) {
            set.cancel();
        }

        // Same peek, clear, then cancel order for the particle queue.
        Animator peek = animatorQueue.peek();
        animatorQueue.clear();
        if(peek != null && peek.isRunning()) {
            peek.cancel();
        }
    }

    /**
     * Runs at most maxParallel particle animators at once; the queue holds the running ones first
     * and then the waiting ones in arrival order.
     */
    private class AnimatorQueue {
        private int activeCount;//正在运行的动画个数,超过限制个数就不能同时运行
        /**
         * Called from each particle's onAnimationEnd. It removes the head of the queue, whichever
         * animator actually ended, and starts the first waiting animator if a slot is free.
         */
        void advance() {
            animatorQueue.poll();
            activeCount--;
            if(!animatorQueue.isEmpty()) {
                // Example with six icons: four start, so activeCount is 4. When one ends, the head
                // is polled (5 left) and activeCount drops to 3, so index 3, the fifth icon,
                // starts and the count returns to 4.
                if(activeCount < maxParallel) {
                    // Started entries form a prefix of the queue, activeCount of them remain.
                    int index = 0;
                    for(Animator next : animatorQueue) {
                        if(index++ == activeCount) {
                            next.start();
                            activeCount++;
                            break;
                        }
                    }
                }
            }
            // 队列播放完后延迟1秒通知
            if(animatorQueue.isEmpty() && finishListener != null) {
                // new Handler() binds to the calling thread's Looper, here the thread delivering
                // animator callbacks; run checks the listener again because reset may clear it
                // during the 1000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(finishListener != null) {
                            finishListener.onFinished();
                        }
                    }
                }, 1000);
            }
        }

        /**
         * The animator is queued whether or not it started, which keeps started entries ahead of
         * waiting ones; put waits while 100 entries are queued.
         */
        void enqueue(Animator animator) {
            try {
                if (activeCount < maxParallel) {
                    animator.start();
                    activeCount++;
                }
                animatorQueue.put(animator);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays one set at a time: the head of setQueue is the running set, and the next set starts
     * only when the head's end callback calls advance.
     */
    private class AnimatorSetQueue {
        void advance() {
            setQueue.poll();
            // Treats the ended set as the head, removes it and starts the following set if one is
            // waiting.
            if(!setQueue.isEmpty()) {
                setQueue.peek().start();
            }
        }

        void enqueue(AnimatorSet set) {
            try {
                // An empty queue means nothing is playing, so the new set starts at once;
                // otherwise it waits for advance.
                if(setQueue.isEmpty()) {
                    set.start();
                }
                setQueue.put(set);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // 动画结束时推进动画集合队列
    private static class QueueAdvanceListener implements Animator.AnimatorListener {
        /**
         * A cancelled set also reaches onAnimationEnd, so cancelling a queued set advances the
         * queue too.
         */
        private AnimatorSetQueue manager;
        QueueAdvanceListener(AnimatorSetQueue manager) {
            this.manager = manager;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if(manager != null) {
                manager.advance();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Fired 1000 ms after the particle queue becomes empty, if a listener is still set then.
     */
    public interface FinishListener {
        void onFinished();
    }

    /**
     * Fired when the set built by showOkResult ends.
     */
    public interface CompleteListener {
        void onComplete();
    }
}
