package com.business.tools.ad.interstitial;

import android.app.Application;
import android.widget.TextView;

import com.business.res.R;
import com.business.scene.utils.SpHelper;

import com.valdevo.battery.core.CoreTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialActivityTest extends CoreTestBase {

    @Test
    public void hostsInterstitialFragmentWithAdAndRating() {
        Application app = RuntimeEnvironment.getApplication();
        SpHelper.put(app, "sp_key_placement_id_unlock", "unlock-placement");
        InterstitialActivity page = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(((TextView) page.findViewById(R.id.interstitial_title)).getText().toString().contains("unlock-placement"));
        RatingBar rating = (RatingBar) page.findViewById(R.id.interstitial_rating);
        assertEquals(4.5f, (float) ReflectionHelpers.getField(rating, "rating"), 0f);
        page.findViewById(R.id.interstitial_action).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyPlacementClosesThePage() {
        InterstitialActivity page = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
