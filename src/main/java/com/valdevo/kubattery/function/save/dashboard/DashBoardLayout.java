/*
 * Inflates the dashboard layout into itself and creates its DashBoardController, which looks up
 * the child views. Both reset and detachment from the window stop the controller's animations.
 */
package com.valdevo.kubattery.function.save.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.valdevo.kubattery.R;

public class DashBoardLayout extends FrameLayout {
    public DashBoardController controller;

    public DashBoardLayout(Context context) {
        this(context, null);
    }

    public DashBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View main = inflater.inflate(R.layout.fragment_dash_board, null);
        addView(main);
        controller = new DashBoardController(this);
    }

    public void reset() {
        controller.reset();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (controller != null) {
            controller.reset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }
}
