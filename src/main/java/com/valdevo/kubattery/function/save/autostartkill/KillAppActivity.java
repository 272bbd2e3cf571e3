/*
 * Runs the on-screen part of a batch force-stop. A full-screen overlay window containing a
 * KillAppLayout shows each app in turn while BoostController supplies the apps. onCreate shows the
 * first app. Each later intent delivered through onNewIntent carries an "extra_what" code: codes 1
 * and 3 start that app's kill animation, and code 4 closes the screen. When a kill animation ends,
 * the listener removes that app and either shows the next one or, once no apps remain, plays a
 * completion animation that opens AutostartResultActivity. The finishing flag, set by the back
 * key, the Menu key, the overlay's back view or a close-system-dialogs broadcast, makes the next
 * completed kill close the screen instead of moving on.
 */
package com.valdevo.kubattery.function.save.autostartkill;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.process.RunningAppInfo;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.accessibility.BoostController;
import com.valdevo.kubattery.function.accessibility.nodefinder.ForceStopTask;
import com.valdevo.kubattery.function.save.PowerSaveManager;
import com.valdevo.kubattery.function.save.autostartresult.AutostartResultActivity;
import com.valdevo.kubattery.ui.BaseActivity;
import com.valdevo.kubattery.util.DateUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class KillAppActivity extends BaseActivity {
    private ImageView coverImage;
    private ImageView haloImage;
    private ImageView okIcon;
    private TextView timeText;

    private ViewGroup textGroup;
    private AnimatorSet animatorSet;
    private TextView nowText;
    /**
     * Number shown as the current position; it starts at 1 and rises by one on every onNewIntent,
     * whatever the intent carries.
     */
    private int killCount = 1;
    private RunningAppInfo runningApp;
    private ViewGroup overlayView;
    /**
     * Keeps the overlay from being shown twice, and lets dismissOverlay cancel the toast only
     * while it is marked as shown.
     */
    private boolean overlayShown = false;

    private WindowManager windowManager;
    private Toast toast;

    /**
     * Once true, the next finished kill animation closes the activity instead of advancing to
     * another app.
     */
    private boolean finishing = false;
    private KillAppLayout killLayout;
    private KillAppLayout.OnKillFinishedListener killListener = new KillAppLayout.OnKillFinishedListener() {
        @Override
        public void onKillFinished() {
            // With finishing set, the current animation still plays out before the activity and
            // its overlay go away.
            if (finishing) {
                finish();
                dismissOverlay();
            } else {
                BoostController boostController = BoostController.getInstance();
                // The finished app is removed before boostNext is asked for the next one; a null
                // result means the batch is exhausted.
                boostController.removeApp(runningApp);
                runningApp = boostController.boostNext();
                if (runningApp == null) {
                    // Stops the layout's endless ring loops before the completion animation
                    // replaces the overlay.
                    killLayout.cancelAnimations();
                    startCompleteAnimation();
                } else {
                    nowText.setText("" + killCount);
                    killLayout.showAppIcon(runningApp.packageName);
                }
            }
        }
    };

    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The platform sends this action when system dialogs should close, such as when Home
            // is pressed, and the run is then abandoned.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                closeAndExit();
            }
        }
    };

    /**
     * Shows the view through the Toast's internal window, set up via reflection.
     */
    public static Toast showToastOverlay(View view, WindowManager.LayoutParams params) throws Exception {
        // Uses reflection on the Toast's inner "mTN" object: "mNextView" is set to the given view,
        // the given params are copied into its "mParams", and its private show method is called to
        // add the window. The Toast is returned so the caller can cancel it later. Any missing
        // field or method throws to the caller.
        Toast toast = new Toast(view.getContext().getApplicationContext());
        Field mTNField = toast.getClass().getDeclaredField("mTN");
        mTNField.setAccessible(true);
        Object obj = mTNField.get(toast);
        Field mNextViewField = obj.getClass().getDeclaredField("mNextView");
        mNextViewField.setAccessible(true);
        mNextViewField.set(obj, view);
        if (params != null) {
            // On API levels above 23 with params given, the method returns null before anything is
            // shown.
            if (Build.VERSION.SDK_INT > 23) {
                return null;
            } else if (Build.VERSION.SDK_INT > 18) {
                // API levels 19 to 23 use TYPE_TOAST, and levels up to 18 use TYPE_PHONE.
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            Field mParamsField = obj.getClass().getDeclaredField("mParams");
            mParamsField.setAccessible(true);
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mParamsField.get(obj);
            // copyFrom merges the caller's flags and size into the toast's own window params.
            layoutParams.copyFrom(params);
        }
        Method method = obj.getClass().getDeclaredMethod("show");
        method.setAccessible(true);
        method.invoke(obj);
        return toast;
    }

    /**
     * Builds the overlay and wires its back view to cancelKill. It also shows the total app count
     * and sizes the window to the full display before showing it.
     */
    private void initOverlay() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        overlayView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.fragment_auto_start_kill_window, null);
        killLayout = (KillAppLayout) overlayView.findViewById(R.id.auto_start_kill);
        TextView allText = (TextView) overlayView.findViewById(R.id.auto_start_kill_sum);
        View backView = overlayView.findViewById(R.id.auto_start_kill_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelKill();
            }
        });
        nowText = (TextView) overlayView.findViewById(R.id.auto_start_kill_now);
        BoostController boostController = BoostController.getInstance();
        // Forms the right half of the "current / total" label, for example " / 5" beside nowText.
        allText.setText(" / " + boostController.getAppCount());

        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);

        // With FLAG_NOT_FOCUSABLE the overlay takes no key input, so Back and Menu still reach
        // this activity's onKeyDown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.width = point.x;
        layoutParams.height = point.y;
        showOverlay(layoutParams);
        // setSystemUiVisibility replaces the whole flag value, so this overwrites the flags that
        // showOverlay set a moment earlier.
        overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private void showOverlay(WindowManager.LayoutParams layoutParams) {
        if (!overlayShown) {
            try {
                // Above API 19 the flags include immersive sticky; on API 16 to 19 the overlay
                // goes fullscreen and hides the navigation bar; below that it only hides the
                // navigation bar.
                if (Build.VERSION.SDK_INT > 19) {
                    overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                } else if (Build.VERSION.SDK_INT > 15) {
                    overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                } else {
                    overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
                toast = showToastOverlay(overlayView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The overlay is marked shown even when showing threw or returned a null toast; in
            // that case dismissOverlay does nothing.
            overlayShown = true;
        }
    }

    /**
     * Removes the overlay to reveal the activity's own views. The halo then spins forever at one
     * turn every 2 s, the text fades in while rising 100 px over 1.5 s, and the cover slides left
     * by its own width before the OK icon flips in.
     */
    private void startCompleteAnimation() {
        dismissOverlay();
        animatorSet = new AnimatorSet();
        ObjectAnimator haloAnimator = ObjectAnimator.ofFloat(
                haloImage, "rotation", 0.0f, 360.0f);
        haloAnimator.setDuration(2000);
        haloAnimator.setInterpolator(new LinearInterpolator());
        haloAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        ObjectAnimator tAlAnimator = ObjectAnimator.ofFloat(
                textGroup, "alpha", 0.0f, 1.0f);
        tAlAnimator.setDuration(1500);

        ObjectAnimator tTyAnimator = ObjectAnimator.ofFloat(
                textGroup, "translationY", 0.0f, -100.0f);
        tTyAnimator.setDuration(1500);

        AnimatorSet coverOkAnimator = new AnimatorSet();
        ObjectAnimator coveAnimator = ObjectAnimator.ofFloat(
                coverImage, "translationX", 0.0f, -coverImage.getMeasuredWidth());
        coveAnimator.setDuration(1000);

        ObjectAnimator okAnimator = ObjectAnimator.ofFloat(
                okIcon, "rotationY", 360.0f, 0.0f);
        okAnimator.setInterpolator(new OvershootInterpolator());
        okAnimator.setDuration(1000);

        // The cover slide (1 s) runs before the OK flip (1 s), so this inner set lasts about 2 s.
        coverOkAnimator.play(coveAnimator).before(okAnimator);

        animatorSet.playTogether(haloAnimator, tAlAnimator, tTyAnimator, coverOkAnimator);
        animatorSet.start();
        // The listener sits on the inner set because the outer set holds an endlessly repeating
        // halo and never ends by itself.
        coverOkAnimator.addListener(new Animator.AnimatorListener() {
            boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    SharedPrefs prefs = SharedPrefs.getInstance();
                    int times = prefs.getInt("boost_times", 0);
                    Intent intent = new Intent(KillAppActivity.this, AutostartResultActivity.class);
                    // The flag alternates from run to run: a stored count of 0 sends false and
                    // saves 1, and the next run reads 1, sends true and saves 2.
                    intent.putExtra("is_full_ad", times % 2 == 1);
                    KillAppActivity.this.startActivity(intent);
                    prefs.putInt("boost_times", ++times);
                    KillAppActivity.this.finish();
                    // Called after finish so the switch to the result screen uses the fade
                    // animations.
                    KillAppActivity.this.overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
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

    private void bindKillCallback() {
        // Starts the kill animation for the current app; killListener runs when it completes.
        killLayout.startKill(killListener);
    }

    private void dismissOverlay() {
        if (overlayShown && toast != null) {
            toast.cancel();
            overlayShown = false;
        }
    }

    /**
     * Exits at once: the overlay is removed, the queued apps are cleared and ForceStopTask's
     * notify flag is turned off.
     */
    private void closeAndExit() {
        finishing = true;
        dismissOverlay();
        BoostController.getInstance().clearApps();
        ForceStopTask.notifyEnabled = false;
        finish();
    }

    /**
     * Does not finish right away; the activity closes once the current kill animation reports
     * completion.
     */
    private void cancelKill() {
        finishing = true;
        BoostController.getInstance().clearApps();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auto_start_kill);
        // Set on entry and cleared again in closeAndExit.
        ForceStopTask.notifyEnabled = true;
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(mToolbar);
        setupActionBar();

        timeText = (TextView) findViewById(R.id.auto_start_kill_time);
        okIcon = (ImageView) findViewById(R.id.auto_start_kill_ok);
        textGroup = (ViewGroup) findViewById(R.id.auto_start_kill_text_group);
        coverImage = (ImageView) findViewById(R.id.auto_start_kill_cover);
        haloImage = (ImageView) findViewById(R.id.auto_start_kill_halo);

        BoostController boostController = BoostController.getInstance();
        int count = boostController.getAppCount();
        // The duration shown comes from DateUtils, computed from the app count and formatted with
        // a space separator.
        long time = DateUtils.quarterStartMonth(count);
        String res = DateUtils.formatDuration(this, time, " ");

        timeText.setText(res);
        // Empties the ignore list that onNewIntent fills, so each run starts fresh.
        PowerSaveManager.getInstance().clearIgnored();

        initOverlay();
        // BoostController must hold at least one app here, because the result is dereferenced two
        // lines below.
        runningApp = boostController.boostNext();
        nowText.setText("" + killCount);
        killLayout.showAppIcon(runningApp.packageName);
        // Registered here and unregistered in onDestroy.
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the animator callbacks from firing after the activity is destroyed.
        killLayout.cancelAnimations();
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        unregisterReceiver(closeDialogReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                // Back and Menu both end the whole run, and the key is consumed.
                closeAndExit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        killCount++;
        String packageName = intent.getStringExtra("extra_app_package_name");
        // An intent without a package name only raises the counter.
        if (!TextUtils.isEmpty(packageName)) {
            PowerSaveManager.getInstance().ignorePackage(packageName);
            int m = intent.getIntExtra("extra_what", 0);
            // Codes 1 and 3 both start the kill animation, code 4 closes the screen, and any other
            // code only records the package as ignored.
            switch (m) {
                case 1:
                    bindKillCallback();
                    break;
                case 3:
                    bindKillCallback();
                    break;
                case 4:
                    finish();
                    dismissOverlay();
                    break;
            }
        }
    }
}
