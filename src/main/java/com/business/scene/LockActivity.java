/*
 * Shows a full-screen page over the keyguard holding one of two lock fragments, chosen from the
 * lock_type extra that the static startActivity helper puts in the intent. When the page pauses, a
 * delayed check on AdClickState closes it if an ad was clicked in the meantime and clears that
 * flag.
 */
package com.business.scene;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.business.res.AppResources;
import com.business.scene.scenes.lock.ChargeLockFragment;
import com.business.scene.scenes.lock.ScreenLockFragment;
import com.business.scene.thread.MainThreadHelper;
import com.business.scene.utils.AdClickState;
import com.business.scene.utils.DebugFlags;

public class LockActivity extends Activity {
    public static final String LOCK_TYPE = "lock_type";

    public static void startActivity(Context context, int lockType) {
        Intent intent = new Intent(context, LockActivity.class);
        intent.putExtra(LOCK_TYPE, lockType);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-activity context such as a
        // service; the second flag keeps it out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
        DebugFlags.debug("TAG", "startLockActivity:" + lockType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws when the window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // These two flags let the page show above the lock screen and dismiss a non-secure
        // keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(AppResources.LayoutRes.activity_lock);

        Fragment fragment;
        // A missing extra defaults to 2, and any value other than 1 shows the screen lock
        // fragment; only 1 shows the charge lock fragment.
        int type = getIntent().getIntExtra(LOCK_TYPE, 2);
        if (type == 1) {
            fragment = new ChargeLockFragment();
        } else {
            fragment = new ScreenLockFragment();
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(AppResources.IdRes.view_content, fragment);
        // Allowing state loss avoids an IllegalStateException if the state has already been saved
        // when the commit runs.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugFlags.debug("LockActivity", "LockActivity onPause");
        //延时1.5秒，若广告已被点击则关闭当前页面
        MainThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AdClickState.getInstance().isAdClicked()) {
                    // The flag is cleared before finishing so a later pause does not close the
                    // page for the same click.
                    AdClickState.getInstance().setAdClicked(false);
                    DebugFlags.debug("LockActivity", "click ad and finish activity");
                    finish();
                } else {
                    // Nothing else happens, so the page stays open after this pause.
                    DebugFlags.debug("LockActivity", "ad has not click");
                }
            }
        }, 1500);
    }
}
