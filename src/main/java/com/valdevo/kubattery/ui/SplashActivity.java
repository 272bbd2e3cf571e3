/*
 * Shows a splash layout that fades in and then hands off to MainActivity. onCreate calls initSdk
 * and finds the views. onResume starts the fade, queues the switch to MainActivity once the fade
 * ends, and paints the app-name text with a vertical gradient after layout.
 */
package com.valdevo.kubattery.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.calldorado.Calldorado;
import com.valdevo.kubattery.R;

public class SplashActivity extends BaseActivity {

    private View splashLayout;
    private TextView appNameView;

    private void initSdk() {
        Calldorado.a(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSdk();
        setContentView(R.layout.activity_splash);
        appNameView = (TextView) findViewById(R.id.tv_app_name);
        splashLayout = findViewById(R.id.ll_splash);
    }

    protected void onResume() {
        super.onResume();
        // Runs on each onResume, so the fade plays again after a pause and resume. The fade takes
        // 800 ms and the handoff waits another 800 ms after it ends, about 1.6 s in all.
        final ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(splashLayout, "alpha", new float[]{0.0f, 1.0f});
        fadeAnimator.setDuration(800L);
        fadeAnimator.setInterpolator(new AccelerateInterpolator());
        fadeAnimator.start();
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fadeAnimator.cancel();
                splashLayout.postDelayed(new Runnable() {
                    public void run() {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        // finish removes the splash, so Back from MainActivity does not return
                        // here; overridePendingTransition has to follow startActivity or finish to
                        // take effect.
                        finish();
                        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
                    }
                }, 800L);
            }
        });
        // Gradient needs the measured height, so apply it after layout
        appNameView.post(new Runnable() {
            public void run() {
                int h = appNameView.getHeight();
                // The gradient runs from half the height to the bottom, and CLAMP keeps the start
                // colour above it; for h = 40 the start colour fills y 0 to 20 and blends into the
                // stop colour at 40.
                LinearGradient lg = new LinearGradient(0.0f, (float) (h / 2), 0.0f, (float) h,
                        ContextCompat.getColor(SplashActivity.this, R.color.splash_app_name_start),
                        ContextCompat.getColor(SplashActivity.this, R.color.splash_app_name_stop), Shader.TileMode.CLAMP);
                appNameView.getPaint().setShader(lg);
            }
        });
    }
}
