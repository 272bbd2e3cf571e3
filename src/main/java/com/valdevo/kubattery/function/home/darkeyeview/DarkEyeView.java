/*
 * A FrameLayout that inflates dark_eye_layout into itself and creates a DarkEyeAnimator, passing
 * itself to init. Detaching from the window calls the animator's reset. The view intercepts every
 * touch event, so touches go to this layout's own handling instead of its inflated children.
 */
package com.valdevo.kubattery.function.home.darkeyeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.valdevo.kubattery.R;

public class DarkEyeView extends FrameLayout {

    private final Context context;
    public com.valdevo.kubattery.function.home.darkeyeview.DarkEyeAnimator animator;

    public DarkEyeView(Context context) {
        this(context, null);
    }

    public DarkEyeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflating with a null parent drops the root's layout_ attributes. addView then gives the
        // child FrameLayout's default match-parent size.
        View view = LayoutInflater.from(context).inflate(R.layout.dark_eye_layout, null);
        addView(view);
        // The animator is created after addView, so the inflated children are already in the
        // hierarchy when init receives this view.
        animator = new DarkEyeAnimator();
        animator.init(this);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.reset();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
