/*
 * Keeps a small overlay window that appears only on the home screen and opens FloatWindowActivity
 * when tapped. onCreate adds the view to WindowManager and registers for ToggleHolder events. A
 * Timer ticks every 3 seconds and posts FloatRefreshTask work to the main-thread Handler, which
 * switches between the full icon and a collapsed edge tab, or hides the view away from the home
 * screen. Touches drag the full icon and snap it to the nearer side edge on release.
 * onStartCommand or a ToggleHolder with on set starts the timer; one with on cleared, or
 * onDestroy, stops it.
 */
package com.valdevo.kubattery.function.floatwindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.model.ToggleHolder;
import com.valdevo.kubattery.util.UsageUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatingWindowService extends Service {

    private WindowManager.LayoutParams layoutParams;
    private RelativeLayout floatView;
    private ImageView hideIcon;
    private ImageView showIcon;
    private WindowManager windowManager;
    private int viewHeight;
    private int viewWidth;
    private int screenWidth;
    private float downRawX;
    private float downRawY;
    private float lastRawX;
    private float lastRawY;
    /**
     * True from a MOVE until the following UP; the refresh task leaves the icon alone while it is
     * set.
     */
    private boolean dragging;
    /**
     * Set on each UP when the finger travelled more than 20 px on either axis, and kept until the
     * next UP, so it also decides what DOWN and MOVE events return.
     */
    private boolean moved;
    private int statusBarHeight;
    /**
     * Records whether the view was shown on the previous refresh tick; this chooses the collapsed
     * tab over the full icon on the next tick.
     */
    private boolean visible;
    private Timer timer;
    /**
     * Created with the service on the main thread, so timer ticks, which run on the Timer's own
     * thread, post their view changes back here.
     */
    private Handler handler = new Handler();

    private int getStatusBarHeight() {
        // Zero means not yet resolved, so the reflection lookup runs again on each call until it
        // succeeds.
        if (statusBarHeight == 0) {
            try {
                // Reads the status bar height dimension id by reflection from the framework's
                // internal R class; any failure is printed and leaves the height at 0.
                Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                Object contentObject = clazz.newInstance();
                int intValue = (Integer) clazz.getField("status_bar_height").get(contentObject);
                statusBarHeight = getResources().getDimensionPixelSize(intValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    private void createFloatView() {
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        floatView = (RelativeLayout) LayoutInflater.from(getApplication()).inflate(R.layout.view_float_window, null);
        hideIcon = (ImageView) floatView.findViewById(R.id.iv_float_window_hide);
        showIcon = (ImageView) floatView.findViewById(R.id.iv_float_window_show);
        final Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        final int screenHeight = point.y;
        // The measured size is known only after layout, so it is read in a posted runnable; the
        // touch and refresh code read viewHeight afterwards.
        floatView.post(new Runnable() {
            @Override
            public void run() {
                viewWidth = floatView.getMeasuredWidth();
                viewHeight = floatView.getMeasuredHeight();
            }
        });
        statusBarHeight = getStatusBarHeight();
        //设置悬浮窗的窗口类型
        if (Build.VERSION.SDK_INT <= 23) {
            if (Build.VERSION.SDK_INT > 18) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        //不获取焦点，背景透明
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = screenWidth - viewWidth;
        // This aims at the vertical centre less the status bar: with a 1920 px screen, a 72 px
        // status bar and a 100 px view, y = 960 - 72 - 50 = 838.
        layoutParams.y = screenHeight / 2 - statusBarHeight - viewHeight / 2;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //添加悬浮窗
        windowManager.addView(floatView, layoutParams);
        //设置触摸监听
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the full icon can be dragged; while the collapsed tab shows, returning
                // false lets the touch reach the click listener, which expands it.
                if (showIcon.getVisibility() == View.VISIBLE) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            //设置位置
                            layoutParams.x = (int) event.getRawX() - showIcon.getMeasuredWidth();
                            // Puts the icon's right edge under the finger horizontally and the
                            // view's vertical centre under it vertically.
                            layoutParams.y = (int) event.getRawY() - viewHeight / 2 - statusBarHeight;
                            dragging = true;
                            break;
                        case MotionEvent.ACTION_DOWN:
                            downRawX = event.getRawX();
                            downRawY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Snaps to the nearer edge: on a 1080 px screen, releasing at x = 600
                            // puts the view at 1080 minus the icon width, and releasing at 400
                            // puts it at 0.
                            layoutParams.x = event.getRawX() > (screenWidth / 2) ? screenWidth - showIcon.getMeasuredWidth() : 0;
                            dragging = false;
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();
                            // Example: down at (100, 500) and up at (115, 510) moves under 20 px
                            // on both axes, so moved is false and the tap opens the activity.
                            moved = lastRawX - downRawX > 20 || lastRawX - downRawX < -20
                                    || lastRawY - downRawY > 20 || lastRawY - downRawY < -20;
                            break;
                    }
                    windowManager.updateViewLayout(floatView, layoutParams);
                    //移动过则消费事件，不触发点击
                    return moved;
                } else {
                    return false;
                }
            }
        });
        //设置点击事件
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the full icon opens FloatWindowActivity; tapping the collapsed tab only
                // swaps back to the full icon.
                if (showIcon.getVisibility() == View.VISIBLE) {
                    Intent resultIntent = new Intent(FloatingWindowService.this, FloatWindowActivity.class);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(FloatingWindowService.this);
                    stackBuilder.addNextIntent(resultIntent);
                    Intent[] intents = stackBuilder.getIntents();
                    startActivities(intents);
                } else {
                    hideIcon.setVisibility(View.GONE);
                    showIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timer == null) {
            timer = new Timer();
            // The null check stops repeated startService calls from adding timers; the first tick
            // runs at once, then every 3000 ms.
            timer.scheduleAtFixedRate(new FloatRefreshTask(), 0, 3000);
        }
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createFloatView();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        // Removing the view takes the overlay off the screen when the service ends.
        windowManager.removeView(floatView);
        EventBus.getDefault().unregister(this);
        // When the create_floating_window preference is true, the service starts itself again at
        // once, so stopping it only lasts once that preference is false.
        if (SharedPrefs.getInstance().getBoolean("create_floating_window", false)) {
            startService(new Intent(this, FloatingWindowService.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ToggleHolder holder) {
        // A ToggleHolder with on set starts the refresh timer if none is running; one with on
        // cleared stops it and leaves the view as the last tick set it.
        if (holder.on && timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new FloatRefreshTask(), 0, 3000);
        } else if (!holder.on && timer != null) {
            timer.cancel();
            timer = null;
        }
        Log.d("ddd", "onMessageEvent: ");
    }

    class FloatRefreshTask extends TimerTask {

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // On the home screen and not mid-drag, the first tick shows the full icon, and
                    // the next one, 3 s later, collapses it to the edge tab whose image faces the
                    // side it sits on (x == 0 means left).
                    if (UsageUtils.isHomeScreen(FloatingWindowService.this) && !dragging) {
                        //显示悬浮窗
                        if (visible) {
                            showIcon.setVisibility(View.GONE);
                            hideIcon.setImageResource(layoutParams.x == 0 ? R.drawable.ic_float_window_hide_left : R.drawable.ic_float_window_hide_right);
                            hideIcon.setVisibility(View.VISIBLE);
                            // Keeps the view on the right edge using the tab's own width, so a
                            // narrower tab still touches the edge.
                            layoutParams.x = layoutParams.x == 0 ? 0 : screenWidth - hideIcon.getMeasuredWidth();
                        } else {
                            showIcon.setVisibility(View.VISIBLE);
                            hideIcon.setVisibility(View.GONE);
                            layoutParams.x = layoutParams.x == 0 ? 0 : screenWidth - showIcon.getMeasuredWidth();
                        }
                        floatView.setVisibility(View.VISIBLE);
                        visible = true;
                    } else if (!UsageUtils.isHomeScreen(FloatingWindowService.this)) {
                        floatView.setVisibility(View.GONE);
                        visible = false;
                    }
                    // Runs on every tick and pushes any x change made above to the window.
                    windowManager.updateViewLayout(floatView, layoutParams);
                }
            });
        }
    }
}
