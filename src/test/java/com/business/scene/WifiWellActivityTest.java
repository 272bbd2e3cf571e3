/*
 * Robolectric test of the Wi-Fi connect card. A NETWORK_STATE_CHANGED broadcast carrying a
 * connected Wi-Fi NetworkInfo makes the service start WifiWellActivity. The test builds the card
 * from that intent and checks that the ad title names the wifi placement. It also checks that both
 * the install and the close buttons finish a card.
 */
package com.business.scene;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.business.res.R;

import com.valdevo.battery.core.CoreTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.business.scene.SceneTestSupport.idle;
import static com.business.scene.SceneTestSupport.startLibrary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiWellActivityTest extends CoreTestBase {

    @Test
    public void wifiConnectShowsCardWithLoadedAdAndCloseAndInstallFinishIt() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<BusinessService> service = startLibrary();
        // Builds a Wi-Fi NetworkInfo in the CONNECTED state, available, with subtype 0, for the
        // receiver to read from EXTRA_NETWORK_INFO.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiWellActivity.class.getName(), started.getComponent().getClassName());

        WifiWellActivity card = Robolectric.buildActivity(WifiWellActivity.class, started).setup().get();
        assertTrue(((TextView) card.findViewById(R.id.text_ad_title)).getText().toString().contains("batmobi_battery_wifi"));
        // Tapping install must finish the first card.
        card.findViewById(R.id.text_install).performClick();
        assertTrue(card.isFinishing());

        // The ads stay until the first card goes; a second card on them closes with its button.
        WifiWellActivity second = Robolectric.buildActivity(WifiWellActivity.class, started).setup().get();
        // The second card is built from the same started intent, since no new broadcast is sent.
        second.findViewById(R.id.img_close).performClick();
        assertTrue(second.isFinishing());
        service.destroy();
    }
}
