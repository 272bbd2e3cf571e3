/*
 * Lays out three tappable icons with captions and shows a battery percentage as one of four
 * charging states. setChangeTab maps the percentage to a state and stores it in selectedTab.
 * updateIcons gives every icon the drawable its item defines for that state and pulses the active
 * icon. setItems swaps in caller-supplied items, and clicks go to the listener of the tapped item.
 * Any call to refreshTexts, including the one during construction, resets the icons to the first
 * state but leaves selectedTab unchanged.
 */
package com.business.scene.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.res.AppResources.DrawableRes;
import com.business.res.AppResources.IdRes;
import com.business.res.AppResources.LayoutRes;
import com.business.res.AppResources.StringRes;
import com.business.scene.bean.SpeedData;
import com.business.scene.thread.MainThreadHelper;
import com.business.scene.utils.DebugFlags;

/**
 * 速度、匀速、涓流的切换标签
 */
public class SpeedTabView extends LinearLayout implements View.OnClickListener {

	/**
	 * Kept so initViews can inflate the layout; each constructor sets it before calling initViews.
	 */
	private Context context;
	
	// 速度图标
	private ImageView speedIcon, continuousIcon, trickleIcon;
	
	// 速度文字
	private TextView speedText, continuousText, trickleText;
	
	// 当前所处的模式
    private int selectedTab;

    // 速度、匀速、涓流
	private SpeedData speedItem;
	/**
	 * Each item holds one drawable per state plus a title and a click listener; the built-in items
	 * have null listeners.
	 */
	private SpeedData continuousItem;
	private SpeedData trickleItem;
	
	/**
	 * initItems must run before initViews, because initViews ends in refreshTexts, which reads the
	 * items' icons and titles.
	 */
	public SpeedTabView(Context context) {
		super(context);
		this.context = context;
		initItems();
		initViews();
	}
	
	public SpeedTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initItems();
		initViews();
	}
	
	public SpeedTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initItems();
		initViews();
	}
	
	private void initItems() {
		// Default items share the mode title strings and pass no listener, so taps do nothing
		// until setItems supplies items that have listeners.
		speedItem = new SpeedData(DrawableRes.cl_power_saving_speed, DrawableRes.cl_power_saving_speed, DrawableRes.cl_power_saving_speed, DrawableRes.cl_power_saving_speed,
				getContext().getResources().getString(StringRes.cl_power_saving_mode_speed), null);
		continuousItem = new SpeedData(DrawableRes.cl_power_saving_contiuous_2, DrawableRes.cl_power_saving_contiuous, DrawableRes.cl_power_saving_contiuous, DrawableRes.cl_power_saving_contiuous,
				getContext().getResources().getString(StringRes.cl_power_saving_mode_contiuous), null);
		trickleItem = new SpeedData(DrawableRes.cl_power_saving_trickle_2, DrawableRes.cl_power_saving_trickle_2, DrawableRes.cl_power_saving_trickle, DrawableRes.cl_power_saving_trickle,
				getContext().getResources().getString(StringRes.cl_power_saving_mode_trickle), null);
	}
	
	private void initViews() {
		// Inflating with this view as root attaches the layout's children directly to this
		// LinearLayout.
		View view = LayoutInflater.from(context).inflate(LayoutRes.cl_speed_tabview_layout, this);
		setGravity(Gravity.CENTER);

		speedIcon = (ImageView) view.findViewById(IdRes.speed);
		continuousIcon = (ImageView) view.findViewById(IdRes.continuous);
		trickleIcon = (ImageView) view.findViewById(IdRes.trickle);

		speedText = (TextView) view.findViewById(IdRes.speed_text);
		continuousText = (TextView) view.findViewById(IdRes.continuous_text);
		trickleText = (TextView) view.findViewById(IdRes.trickle_text);
		
		// Only the icons get the click listener; the caption TextViews are not clickable.
		speedIcon.setOnClickListener(this);
		continuousIcon.setOnClickListener(this);
		trickleIcon.setOnClickListener(this);
		refreshTexts();
	}
	
	/**
	 * 重置图标并刷新文字
	 */
	private void refreshTexts() {
	    // Puts the icons in state 1 and starts pulsing the first icon, whatever state was shown
	    // before.
	    updateIcons(1);
		// An empty or null title falls back to the built-in string for that slot.
		speedText.setText(TextUtils.isEmpty(speedItem.title) ? getContext().getResources().getString(StringRes.cl_power_saving_mode_speed) : speedItem.title);
		continuousText.setText(TextUtils.isEmpty(continuousItem.title) ? getContext().getResources().getString(StringRes.cl_power_saving_mode_contiuous) : continuousItem.title);
		trickleText.setText(TextUtils.isEmpty(trickleItem.title) ? getContext().getResources().getString(StringRes.cl_power_saving_mode_trickle) : trickleItem.title);
	}
	
	/**
	 * 获取动画效果
	 */
	private Animation getBreathAnimtion() {
		// Fades from full to 30% opacity over 750 ms and then back, forever, so one full pulse
		// takes 1.5 s; each call returns a fresh instance.
		Animation breathAnimation = new AlphaAnimation(1.0f, 0.3f);
		breathAnimation.setDuration(750);
		breathAnimation.setRepeatMode(Animation.REVERSE);
		breathAnimation.setRepeatCount(Animation.INFINITE);
		return breathAnimation;
	}

	public void postRefresh() {
		// Queues a SpeedTabUpdater built around this view on the main thread through
		// MainThreadHelper.
		MainThreadHelper.post(new SpeedTabUpdater(this));
	}

	/**
	 * 更新图标
	 */
	public void updateIcons(int type) {
        // type 1 to 3 choose a charging state and pulse the matching icon, 4 shows the full state
        // without any pulse, and 5 redraws selectedTab's icons with all pulsing stopped; any other
        // value changes nothing.
        try {
            switch (type) {
                // In every state all three icons are updated, each to its own item's drawable for
                // that state, not only the active one.
                case 1:
                    speedIcon.setImageResource(speedItem.speedStateIcon);
                    continuousIcon.setImageResource(continuousItem.speedStateIcon);
                    trickleIcon.setImageResource(trickleItem.speedStateIcon);

                    continuousIcon.clearAnimation();
                    trickleIcon.clearAnimation();
                    // Checking for a running animation keeps repeated calls with the same state
                    // from restarting the pulse.
                    if (speedIcon.getAnimation() == null) {
                        speedIcon.startAnimation(getBreathAnimtion());
                    }
                    break;
                case 2:
                    speedIcon.setImageResource(speedItem.continuousStateIcon);
                    continuousIcon.setImageResource(continuousItem.continuousStateIcon);
                    trickleIcon.setImageResource(trickleItem.continuousStateIcon);

                    speedIcon.clearAnimation();
                    trickleIcon.clearAnimation();
                    if (continuousIcon.getAnimation() == null) {
                        continuousIcon.startAnimation(getBreathAnimtion());
                    }
                    break;
                case 3:
                    speedIcon.setImageResource(speedItem.trickleStateIcon);
                    continuousIcon.setImageResource(continuousItem.trickleStateIcon);
                    trickleIcon.setImageResource(trickleItem.trickleStateIcon);

                    speedIcon.clearAnimation();
                    continuousIcon.clearAnimation();
                    if (trickleIcon.getAnimation() == null) {
                        trickleIcon.startAnimation(getBreathAnimtion());
                    }
                    break;
                case 4:
                    speedIcon.setImageResource(speedItem.fullStateIcon);
                    continuousIcon.setImageResource(continuousItem.fullStateIcon);
                    trickleIcon.setImageResource(trickleItem.fullStateIcon);

                    speedIcon.clearAnimation();
                    continuousIcon.clearAnimation();
                    trickleIcon.clearAnimation();
                    break;
                case 5:
                    // selectedTab is 0 until setChangeTab runs, so an early call with type 5 falls
                    // to the default branch and shows the full-state icons.
                    switch (selectedTab) {
                        case 1:
                            speedIcon.setImageResource(speedItem.speedStateIcon);
                            continuousIcon.setImageResource(continuousItem.speedStateIcon);
                            trickleIcon.setImageResource(trickleItem.speedStateIcon);
                            break;
                        case 2:
                            speedIcon.setImageResource(speedItem.continuousStateIcon);
                            continuousIcon.setImageResource(continuousItem.continuousStateIcon);
                            trickleIcon.setImageResource(trickleItem.continuousStateIcon);
                            break;
                        case 3:
                            speedIcon.setImageResource(speedItem.trickleStateIcon);
                            continuousIcon.setImageResource(continuousItem.trickleStateIcon);
                            trickleIcon.setImageResource(trickleItem.trickleStateIcon);
                            break;
                        case 4:
                            speedIcon.setImageResource(speedItem.fullStateIcon);
                            continuousIcon.setImageResource(continuousItem.fullStateIcon);
                            trickleIcon.setImageResource(trickleItem.fullStateIcon);
                            break;
                        default:
                            speedIcon.setImageResource(speedItem.fullStateIcon);
                            continuousIcon.setImageResource(continuousItem.fullStateIcon);
                            trickleIcon.setImageResource(trickleItem.fullStateIcon);
                            break;
                    }

                    speedIcon.clearAnimation();
                    continuousIcon.clearAnimation();
                    trickleIcon.clearAnimation();
                    break;
            }
        } catch (Exception e) {
            // Failures are swallowed; the stack trace is printed only when the debug flag is on.
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * 更新图标、文字
	 */
	public void setItems(SpeedData speedData, SpeedData continuousData, SpeedData trickleData) {
		// A null argument keeps the current item, so one slot can be replaced on its own.
		if (speedData != null) {
			speedItem = speedData;
		}
		if (continuousData != null) {
			continuousItem = continuousData;
		}
		if (trickleData != null) {
			trickleItem = trickleData;
		}
		// Because refreshTexts resets the icons to state 1, call setChangeTab again afterwards to
		// show the current percentage.
		refreshTexts();
	}

	@Override
	public void onClick(View v) {
        // Dispatch uses the icon view ids; a listener that is null ignores the tap.
        int id = v.getId();
        if (id == IdRes.speed) {
            if (speedItem.listener != null) {
                speedItem.listener.onIconClciked();
            }
        } else if (id == IdRes.continuous) {
            if (continuousItem.listener != null) {
                continuousItem.listener.onIconClciked();
            }
        } else if (id == IdRes.trickle) {
            if (trickleItem.listener != null) {
                trickleItem.listener.onIconClciked();
            }
        }
	}

    /**
     * 动画切换
     *
     * @param percentage 电量百分比
     */
	public void setChangeTab(int percentage) {
        // Example: 85 gives state 2, 95 gives state 3, 100 or more gives state 4, and anything
        // under 80, negative values included, gives state 1.
        if (percentage < 80) {
            updateIcons(1);
            // The stored tab is what updateIcons(5) redraws later.
            selectedTab = 1;
        } else if (percentage < 90) {
            updateIcons(2);
            selectedTab = 2;
        } else if (percentage < 100) {
            updateIcons(3);
            selectedTab = 3;
        } else if (percentage >= 100) {
            updateIcons(4);
            selectedTab = 4;
        }
    }
}
