/*
 * Shared screen behaviour. Subclasses call setupActionBar once an action bar is in place, and call
 * setupStatusBar or setContentLayout to tint the status bar. The up arrow's home item is routed to
 * the back action in onOptionsItemSelected.
 */
package com.valdevo.kubattery.ui;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;

import com.valdevo.kubattery.R;

/**
 * Base of the app's screens: the up arrow on the support action bar and the status bar colour.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Shows the up arrow on the action bar that the screen has set; the arrow goes back.
     */
    public void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // A screen with no support action bar gets null here, so the up arrow is simply not set.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Colours the status bar with the app's dark primary colour.
     */
    public void setupStatusBar() {
        setContentLayout(R.color.colorPrimaryDark);
    }

    /**
     * Colours the status bar with the given colour resource (Lollipop and later).
     */
    public void setContentLayout(int colorRes) {
        // Status bar colouring exists only from API 21, so on older releases this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The flag lets the window draw the system bar background; without it the colour set
            // on the next line is not shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }

    /**
     * Called by screens each time they come back to the front; nothing to do by default.
     */
    protected void onPageResumed() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the up arrow reports. Returning true marks the tap as
        // handled, so the arrow acts like the back key and the other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
