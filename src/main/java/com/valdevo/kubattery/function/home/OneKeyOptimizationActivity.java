/*
 * Hosts the one-key optimization screen and hands view setup, scan items and the opening animation
 * to a OneKeyOptimizationPresenter created in onCreate. Three exit routes are handled: a back key
 * press, onBackPressed and the toolbar home button. Each one releases the presenter and then
 * returns to MainActivity on its first tab. onDestroy releases the presenter again, so release can
 * run more than once for one instance.
 */
package com.valdevo.kubattery.function.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.BaseActivity;
import com.valdevo.kubattery.ui.MainActivity;

public class OneKeyOptimizationActivity extends BaseActivity {

    /**
     * Null until onCreate runs, which is why every exit path checks it before calling release.
     */
    public OneKeyOptimizationPresenter optimizer;

    /**
     * Starts MainActivity with TAB 0 and no transition animation, then finishes this activity.
     */
    private void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("TAB", 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key down and the event is consumed, so the superclass never sees that
        // down event.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int code = event.getKeyCode();
            if (code == KeyEvent.KEYCODE_BACK) {
                if (optimizer != null) {
                    optimizer.release();
                }
                returnToMain();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (optimizer != null) {
            optimizer.release();
        }
        returnToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancels the enter animation, matching the zero-animation switch in returnToMain.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_one_key_optimization);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        setupActionBar();
        optimizer = new OneKeyOptimizationPresenter(this);
        optimizer.initViews();
        optimizer.setupScanItems();
        optimizer.startExitAnimation();
    }

    @Override
    protected void onDestroy() {
        if (optimizer != null) {
            optimizer.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (optimizer != null) {
                optimizer.release();
            }
            returnToMain();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
