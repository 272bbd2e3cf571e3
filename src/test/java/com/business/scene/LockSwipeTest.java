/*
 * Robolectric tests of swipe gestures on the charge lock page. chargePage keeps one service per
 * test, resets the ad-click flag, reports 50 % while plugged in, and turns the screen off. swipe
 * feeds a synthetic drag through the decor view and then draws frames so the animations finish.
 * The After hook destroys the service so tests do not share receivers.
 */
package com.business.scene;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.business.res.R;
import com.business.scene.utils.AdClickState;

import com.valdevo.battery.core.CoreTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import static com.business.scene.SceneTestSupport.idle;
import static com.business.scene.SceneTestSupport.startLibrary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockSwipeTest extends CoreTestBase {
    private ServiceController<BusinessService> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    private ActivityController<LockActivity> chargePage() {
        // The service is started only once per test; startLibrary takes the queued start intent,
        // so a second call in the same test would find none.
        if (service == null) {
            service = startLibrary();
        }
        // AdClickState is a shared instance, so the flag is cleared before each page to keep
        // earlier clicks out of the asserts.
        AdClickState.getInstance().setAdClicked(false);
        Application app = RuntimeEnvironment.getApplication();
        // Plugged 1 is BATTERY_PLUGGED_AC, so the charge page opens.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        ActivityController<LockActivity> page = Robolectric.buildActivity(LockActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        idle();
        return page;
    }

    /** A finger put on the view's middle and moved sideways by dx in steps, then lifted; frames are drawn after. */
    private void swipe(LockActivity page, View view, int dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Coordinates are in window space, which matches the decor view that receives the events.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = page.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart cover dx in equal steps, e.g. dx 200 moves 20 px each time, so the
        // view sees a steady drag with a velocity instead of a jump.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
        // UP lands at the full offset, 110 ms after DOWN.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Each of the 40 frames moves the looper on 20 ms, 800 ms in all, and draws the whole
        // window, so animations driven by timers or by draw calls can finish before the asserts.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(canvas);
        }
    }

    @Test
    public void swipingTheAdRightOpensItAndLeftDismissesIt() {
        ActivityController<LockActivity> controller = chargePage();
        LockActivity page = controller.get();
        View ad = page.findViewById(R.id.lock_ad_layout);
        // Half the ad's width to the left must dismiss the card without counting as a click.
        swipe(page, ad, -ad.getWidth() / 2);
        assertEquals(View.GONE, page.findViewById(R.id.lock_ad_parent).getVisibility());
        assertFalse(AdClickState.getInstance().isAdClicked());

        controller = chargePage();
        page = controller.get();
        ad = page.findViewById(R.id.lock_ad_layout);
        // The same distance to the right counts as an ad click and also hides the card.
        swipe(page, ad, ad.getWidth() / 2);
        assertTrue(AdClickState.getInstance().isAdClicked());
        assertEquals(View.GONE, page.findViewById(R.id.lock_ad_parent).getVisibility());
    }

    @Test
    public void slidingThePageRightUnlocks() {
        LockActivity page = chargePage().get();
        View percent = page.findViewById(R.id.lock_percent);
        // Dragging from the percent view, away from the ad, moves the whole page; half its width
        // to the right must finish it.
        swipe(page, percent, percent.getWidth() / 2);
        assertTrue(page.isFinishing());
    }
}
