package com.valdevo.kubattery.mode;

import static com.valdevo.kubattery.function.mode.GStart.idle;
import static com.valdevo.kubattery.function.mode.GStart.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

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
        GStart.main(3);
        ModeManager.getInstance().applyModeType(3);
        GStart.app().sendBroadcast(new Intent("open_smart_save"));
        idle();
        assertEquals(1, ModeManager.getInstance().getModeType());
    }

    @Test
    public void turnOffWifiActsOnlyWithScreenOff() {
        GStart.main(3);
        WifiManager wifi = (WifiManager) GStart.app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        PowerManager power = (PowerManager) GStart.app().getSystemService(Context.POWER_SERVICE);

        GStart.app().sendBroadcast(new Intent("com.valdevo.kubattery.action.turnoffwifi"));
        idle();
        assertTrue(wifi.isWifiEnabled());
        shadowOf(power).setIsScreenOn(false);
        GStart.app().sendBroadcast(new Intent("com.valdevo.kubattery.action.turnoffwifi"));
        idle();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void detailShowsTheModeItIsGiven() {
        GStart.main(3);
        BatteryModeBean mode = new BatteryModeBean();
        mode.titleIndex = 3;
        mode.timeoutMinutes = 2;
        mode.wifiOff = true;
        BatteryModeDetailActivity detail = Robolectric.buildActivity(BatteryModeDetailActivity.class,
                new Intent(GStart.app(), BatteryModeDetailActivity.class)
                        .putExtra("BatteryModeDetailActivity.mode", mode)).setup().get();
        assertEquals("Low power mode", ((Toolbar) detail.findViewById(R.id.toolbar_mode_detail)).getTitle());
        assertEquals("2 min", ((TextView) row(detail.findViewById(R.id.rv), 2)
                .findViewById(R.id.tv_content)).getText().toString());
        assertEquals("On", ((TextView) row(detail.findViewById(R.id.rv), 3)
                .findViewById(R.id.tv_content)).getText().toString());
    }
}
