/*
 * Robolectric tests of the full-screen ad shown on unlock. unlock sends ACTION_USER_PRESENT,
 * checks that the service started InterstitialActivity, and builds the page from that intent. With
 * the default host config the page shows the test ad's title, body, action text and rating, and
 * closes on its action. After a re-init with an empty BusinessBuild the page closes by itself.
 */
package com.business.tools.ad.interstitial;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.business.res.R;
import com.business.scene.BusinessBuild;
import com.business.scene.BusinessLib;
import com.business.scene.BusinessService;

import com.valdevo.battery.core.CoreTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import static com.business.scene.SceneTestSupport.idle;
import static com.business.scene.SceneTestSupport.startLibrary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialActivityTest extends CoreTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private InterstitialActivity unlock() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        // The started intent is used as it is, so any extras the service put on it reach the page.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());
        InterstitialActivity page = Robolectric.buildActivity(InterstitialActivity.class, started).setup().get();
        idle();
        return page;
    }

    private String text(InterstitialActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void unlockShowsTheAdWithRatingAndItsActionClosesThePage() {
        ServiceController<BusinessService> service = startLibrary();
        InterstitialActivity page = unlock();

        assertTrue(text(page, R.id.interstitial_title).contains("batmobi_battery_unlock_fullscreen"));
        assertTrue(text(page, R.id.interstitial_body).contains("batmobi_battery_unlock_fullscreen"));
        assertEquals("Test action", text(page, R.id.interstitial_action));
        RatingBar rating = (RatingBar) page.findViewById(R.id.interstitial_rating);
        // The rating is read from the bar's private rating field through reflection and must be
        // exactly 4.5.
        assertEquals(4.5f, (float) ReflectionHelpers.getField(rating, "rating"), 0f);
        page.findViewById(R.id.interstitial_action).performClick();
        assertTrue(page.isFinishing());
        service.destroy();
    }

    @Test
    public void hostWithNoUnlockPlacementClosesThePage() {
        ServiceController<BusinessService> service = startLibrary();
        // Re-initialising with a config that sets nothing leaves no unlock placement, so the page
        // must finish as soon as it is set up.
        BusinessLib.init(app, app.getPackageName(), new BusinessBuild.Builder().create());
        assertTrue(unlock().isFinishing());
        service.destroy();
    }
}
