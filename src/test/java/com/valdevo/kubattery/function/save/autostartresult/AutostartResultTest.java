/*
 * Checks the result screen shown after auto-start apps are stopped: each card in its RecyclerView
 * does what its label says and then leaves the list. The test marks one package as ignored through
 * PowerSaveManager, denies usage access, opens AutostartResultActivity and walks the cards in
 * order. Every later position depends on the cards removed before it. Five cards become four after
 * the general-mode card and three after the floating-window card, and the last two open battery
 * detail and the main screen.
 */
package com.valdevo.kubattery.function.save.autostartresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.floatwindow.FloatingWindowService;
import com.valdevo.kubattery.function.home.BatteryDetailInfoActivity;
import com.valdevo.kubattery.function.mode.ModeManager;
import com.valdevo.kubattery.function.save.AutoStartApps;
import com.valdevo.kubattery.function.save.PowerSaveManager;
import com.valdevo.kubattery.ui.MainActivity;

import com.valdevo.kubattery.ui.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AutostartResultTest extends AppTestBase {

    /**
     * Scrolls first because RecyclerView binds holders only for rows on screen. Without the scroll
     * and settle, findViewHolderForAdapterPosition can return null for a position off screen.
     */
    private static RecyclerView.ViewHolder card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AutoStartApps.settle();
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void resultCardsDoWhatTheySay() {
        AutoStartApps.install("com.example.boot", "Boot App");
        // Usage access (needed by the floating window) is not granted yet.
        AppOpsManager appOps = (AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED for this app's uid and package makes the floating-window card take its
        // settings branch instead of starting the service.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_IGNORED);
        AutoStartApps.openSaveTab();
        // The kill screen records each stopped app, then opens the result as it does here.
        PowerSaveManager.getInstance().clearIgnored();
        PowerSaveManager.getInstance().ignorePackage("com.example.boot");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutostartResultActivity.class)
                .putExtra("is_full_ad", false);
        // setup() runs create, start and resume, so the list is built before the settle below.
        ActivityController<AutostartResultActivity> controller = Robolectric.buildActivity(AutostartResultActivity.class, intent).setup();
        AutostartResultActivity activity = controller.get();
        AutoStartApps.settle();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_optimization_result);
        // Summary, general mode (no mode on), floating window, time left, finish.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.auto_start_card_info, 1),
                ((TextView) card(list, 0).itemView.findViewById(R.id.auto_start_kill_app_tv)).getText().toString());

        // Position 1 is the general-mode card; tapping it sets mode type 1 and removes the card,
        // leaving four.
        card(list, 1).itemView.performClick();
        AutoStartApps.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(1, ModeManager.getInstance().getModeType());

        // Floating window: without usage access the user is sent to grant it; back with it, the
        // window starts and the card goes.
        card(list, 1).itemView.performClick();
        assertNotNull(AutoStartApps.nextActivity(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The pause and resume make the activity look at usage access again, now allowed. It then
        // starts FloatingWindowService and drops the card.
        controller.pause().resume();
        AutoStartApps.settle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotNull(AutoStartApps.nextService(FloatingWindowService.class));

        // With two cards gone, position 1 is now the time-left card, which opens
        // BatteryDetailInfoActivity with Start_Page 1.
        card(list, 1).itemView.performClick();
        Intent detail = AutoStartApps.nextActivity(BatteryDetailInfoActivity.class.getName());
        assertEquals(1, detail.getIntExtra("Start_Page", 0));

        // Position 2 is now the last card; its finish button returns to MainActivity with TAB 0
        // and finishes this activity.
        card(list, 2).itemView.findViewById(R.id.card_finish).performClick();
        assertEquals(0, AutoStartApps.nextActivity(MainActivity.class.getName()).getIntExtra("TAB", -1));
        assertTrue(activity.isFinishing());
    }
}
