/*
 * Combines a BatteryView, a charge icon, a lightning icon and a glow view, all inflated from
 * view_battery_group, into one frame. refreshBattery reads the state from BatteryMonitor, passes
 * the level to the BatteryView and shows the icons only while charging. startBreathing posts a
 * BreathRunnable onto the battery view's queue. The overridden clearAnimation hides the lightning
 * icon, stops both icon animations and resets the breathing flag.
 */
package com.valdevo.kubattery.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.battery.core.battery.BatteryState;
import com.valdevo.kubattery.R;

/**
 * To merge all views to display battery level
 *
 */
public class BatteryGroupView extends FrameLayout {

    @Override
    public void clearAnimation() {
        lightningIcon.setVisibility(INVISIBLE);
        lightningIcon.clearAnimation();
        chargeIcon.clearAnimation();
        breathing = false;
    }

    boolean breathing;

    private Context context;
    private BatteryView batteryView;
    ImageView chargeIcon;

    ImageView lightningIcon;
    View glowView;

    public BatteryGroupView(@NonNull Context context1) {
        super(context1);
        // The context must be stored before initViews, because inflation reads this field.
        context = context1;
        initViews();
    }

    public BatteryGroupView(@NonNull Context context1, @Nullable AttributeSet attrs) {
        super(context1, attrs);
        context = context1;
        initViews();
    }

    public BatteryGroupView(@NonNull Context context1, @Nullable AttributeSet attrs, int defStyle) {
        super(context1, attrs, defStyle);
        context = context1;
        initViews();
    }

    /**
     * Fades alpha from 1 to 0.3 over 750 ms and back again. REVERSE with a repeat count of -1
     * keeps this going until the animation is cleared.
     */
    final Animation getBreathAnimation() {
        AlphaAnimation alpha = new AlphaAnimation(1, 0.3f);
        alpha.setDuration(750);
        alpha.setRepeatMode(Animation.REVERSE);
        alpha.setRepeatCount(-1);
        return alpha;
    }

    /**
     * Inflate views from xml layout to Android View
     */
    public void initViews() {
        // Passing this as the root attaches the layout to this view and returns it, so root is
        // this FrameLayout itself.
        FrameLayout root = (FrameLayout) LayoutInflater.from(context).inflate(R.layout
                .view_battery_group, this);

        chargeIcon = (ImageView) root.findViewById(R.id.iv_charge_icon);
        batteryView = (BatteryView) root.findViewById(R.id.battery_view);
        glowView = root.findViewById(R.id.glow);

        lightningIcon = (ImageView) root.findViewById(R.id.iv_flash_icon);
        // The white tint is applied once, at inflation.
        lightningIcon.setColorFilter(Color.WHITE);
    }

    /**
     * Sync the actual battery level
     */
    public void refreshBattery() {

        BatteryMonitor monitor = BatteryMonitor.getInstance();
        BatteryState bs = monitor.getState();
        batteryView.setLevel(bs.level);

        if (!monitor.isCharging()) {

            lightningIcon.setVisibility(INVISIBLE);
            chargeIcon.setVisibility(INVISIBLE);

        } else {
            // While charging, the lightning icon shows only at 30% and above. For example, level
            // 29 hides it and level 30 shows it.
            if (bs.level < 30) {
                lightningIcon.setVisibility(INVISIBLE);
            } else {
                lightningIcon.setVisibility(VISIBLE);
            }
            chargeIcon.setVisibility(VISIBLE);

        }
    }

    public void startBreathing() {
        // Posting delays the runnable until the battery view's message queue reaches it, after any
        // work already queued.
        batteryView.post(new BreathRunnable(this));
    }
}
