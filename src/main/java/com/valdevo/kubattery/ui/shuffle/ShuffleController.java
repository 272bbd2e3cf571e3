/*
 * Lays a full-screen ShuffleView over the activity, runs its shuffle animation and shows a banner
 * in it one second later. After 15 seconds the animation stops, the background darkens and a card
 * is added that opens a store page when clicked. A touch hides the overlay only once the view
 * reports visible, that is, after the timeout or stopAutoHide. The view is held weakly. shown
 * records that show ran with no later hide, and it gates the delayed banner.
 */
package com.valdevo.kubattery.ui.shuffle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvarix.publisher.AdManager;
import com.valdevo.kubattery.R;

import java.lang.ref.WeakReference;

public class ShuffleController {

    private Handler handler;
    private boolean shown = false;
    private WeakReference<ShuffleView> shuffleViewRef;
    private Activity activity;

    public ShuffleController(Activity activity) {
        this.activity = activity;
        // Uses the constructing thread's looper, so construction needs a thread with a looper; the
        // timeout runs on that thread.
        handler = new Handler(Looper.myLooper());
    }

    public boolean isShuffleVisible() {
        // False when no view has been created yet or it has been collected.
        return shuffleViewRef != null && shuffleViewRef.get() != null ? shuffleViewRef.get().visible : false;
    }

    public boolean isShown() {
        return shown;
    }


    /**
     * Fires 15 s after show: dismiss(false) stops the loop and darkens the overlay, then the card
     * goes on top.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (shuffleViewRef.get() != null) {
                shuffleViewRef.get().dismiss(false);
                addCardView();
            }
        }
    };

    public void show() {
        if (activity != null) {
            if (shuffleViewRef != null && shuffleViewRef.get() != null) {
                // A reused view rebuilds its container if it was released and restarts the loop
                // from the first slot.
                shuffleViewRef.get().restart();
            } else {
                ShuffleView shuffleView = new ShuffleView(activity);
                shuffleView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Every touch is consumed, so views below never get it. visible is only
                        // true after dismiss(false), so taps during the animation do nothing.
                        if (shuffleViewRef.get() != null && shuffleViewRef.get().visible) {
                            hide();
                        }
                        return true;
                    }
                });
                // -1, -1 is MATCH_PARENT for both dimensions.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
                activity.addContentView(shuffleView, params);
                shuffleView.startShuffleLoop();
                shuffleViewRef = new WeakReference<>(shuffleView);
            }

            // Each show posts its own timeout; hide and stopAutoHide remove it.
            handler.postDelayed(timeoutRunnable, 15000);
            shown = true;

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // shown is checked at run time, so a hide within the first second skips the
                    // banner; the banner goes into the container that getRootView returns.
                    if (shown) {
                        AdManager.getInstance().showBanner(shuffleViewRef.get().getRootView(), "battery_shuffle");
                    }
                }
            }, 1000);
        }
    }

    private void addCardView() {
        // Inflated without a parent, so the RelativeLayout params below supply its layout.
        View card = LayoutInflater.from(activity).inflate(R.layout.card_shuffle, null);
        // Full width, wrapped height; the -1 passed to addRule is RelativeLayout.TRUE.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        // The card goes into the ShuffleView itself, not its container, so release's
        // removeAllViews also removes it.
        shuffleViewRef.get().addView(card, params);


        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed store page through ACTION_VIEW, with no check that anything can
                // handle it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.emoji.video.call.screen&referrer=utm_source%3Dbattery%26utm_medium%3Dhyperlink%26utm_campaign%3Dbattery")));
            }
        });
    }

    public void hide() {
        // Cleared first so the pending banner runnable sees the overlay as gone.
        shown = false;
        if (shuffleViewRef != null && shuffleViewRef.get() != null) {
            handler.removeCallbacks(timeoutRunnable);
            // release hides the view, removes all its children including any card, and drops the
            // container.
            shuffleViewRef.get().release();
        }
    }


    public void stopAutoHide() {
        // Stops the loop and darkens the overlay early. Because the timeout is cancelled, no card
        // is added in this show.
        if (shuffleViewRef != null && shuffleViewRef.get() != null && shown) {
            shuffleViewRef.get().dismiss(false);
            handler.removeCallbacks(timeoutRunnable);
        }
    }
}
