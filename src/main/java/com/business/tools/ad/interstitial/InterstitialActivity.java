/*
 * Shows an interstitial in a full-screen activity with no title bar, hosting an
 * InterstitialFragment in the layout's content container. The activity keeps the fragment as an
 * InterstitialPresenter and forwards its stop and destroy events to it.
 */
package com.business.tools.ad.interstitial;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ads.res.AdResources;
import com.business.tools.ad.interstitial.fragment.InterstitialFragment;
import com.business.tools.ad.interstitial.fragment.InterstitialPresenter;
import com.business.scene.utils.DebugFlags;

public class InterstitialActivity extends Activity {

    /**
     * Null if the setup in onCreate throws before the fragment is created; the lifecycle callbacks
     * check for this.
     */
    InterstitialPresenter fragment;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            setContentView(AdResources.LayoutRes.activity_interstitial);

            fragment = new InterstitialFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(AdResources.IdRes.interstitial_content, fragment);
            // Committing while allowing state loss means the commit does not throw if the activity
            // state has already been saved.
            fragmentTransaction.commitAllowingStateLoss();

        } catch (Exception e) {
            // Any setup failure is swallowed, which leaves the activity showing whatever was set
            // up before the exception.
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (fragment != null) {
            // The presenter is notified before the activity itself is torn down.
            fragment.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (fragment != null) {
            // Runs after the activity has stopped.
            fragment.onActivityStop();
        }
    }
}
