/*
 * Checks broadcast receivers and the detail screen tied to battery modes, each test running after
 * main() has started the app. The smart-save action moves the mode from type 3 to type 1. The
 * turn-off-wifi action acts only once PowerManager reports the screen off.
 * BatteryModeDetailActivity renders a BatteryModeBean passed as an intent extra into its toolbar
 * title and rows.
 */
package com.valdevo.kubattery.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.mode.GStart;
import com.valdevo.kubattery.function.mode.ModeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModeReceiversTest extends GStart {

    @Test
    public void smartSaveActionAppliesGeneralMode() {
        main();
        // Starting from type 3 makes the switch to type 1 observable.
        ModeManager.getInstance().applyModeType(3);
        app().sendBroadcast(new Intent("open_smart_save"));
        idle();
        assertEquals(1, ModeManager.getInstance().getModeType());
    }

    @Test
    public void turnOffWifiActsOnlyWithScreenOff() {
        main();
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        PowerManager power = (PowerManager) app().getSystemService(Context.POWER_SERVICE);

        app().sendBroadcast(new Intent("com.valdevo.kubattery.action.turnoffwifi"));
        idle();
        // With the screen still on, the same broadcast must leave Wi-Fi enabled.
        assertTrue(wifi.isWifiEnabled());
        shadowOf(power).setIsScreenOn(false);
        app().sendBroadcast(new Intent("com.valdevo.kubattery.action.turnoffwifi"));
        idle();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void detailShowsTheModeItIsGiven() {
        main();
        BatteryModeBean mode = new BatteryModeBean();
        // titleIndex 3 gives the toolbar title Low power mode; timeoutMinutes 2 is shown in row 2
        // as "2 min".
        mode.titleIndex = 3;
        mode.timeoutMinutes = 2;
        mode.wifiOff = true;
        BatteryModeDetailActivity detail = Robolectric.buildActivity(BatteryModeDetailActivity.class,
                new Intent(app(), BatteryModeDetailActivity.class)
                        .putExtra("BatteryModeDetailActivity.mode", mode)).setup().get();
        assertEquals("Low power mode", ((Toolbar) detail.findViewById(R.id.toolbar_mode_detail)).getTitle());
        assertEquals("2 min", text(row(detail.findViewById(R.id.rv), 2), R.id.tv_content));
        assertEquals("On", text(row(detail.findViewById(R.id.rv), 3), R.id.tv_content));
    }
}
