/*
 * Tests the charge tab of the main screen, the charge report and the monthly history. Charge rows
 * are inserted through the content provider, and the battery is set through HTestBase. Each test
 * then opens screens by clicks and menu items and reads their texts and the stage bar's percent.
 * Loads that run in the background are awaited with waitFor before their rows or counts are
 * checked.
 */
package com.valdevo.kubattery.function.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;

import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.HTestBase;
import com.valdevo.kubattery.function.charge.view.ChargeProgressView;
import com.valdevo.kubattery.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest extends HTestBase {

    private static int stage(Activity activity) throws Exception {
        // Reads ChargeProgressView's private percent field by reflection; renaming that field
        // makes the lookup throw NoSuchFieldException.
        Field percent = ChargeProgressView.class.getDeclaredField("percent");
        percent.setAccessible(true);
        return percent.getInt(activity.findViewById(R.id.charge_progress));
    }

    private static String counts(Activity a) {
        // The healthy, regular and abnormal counts, joined by spaces; for example, "1 1 1".
        return text(a, R.id.tv_charge_history_healthy_count) + " " + text(a, R.id.tv_charge_history_regular_count)
                + " " + text(a, R.id.tv_charge_history_abnormal_count);
    }

    private static String month(Calendar calendar) {
        // Built the way the screen's month title is expected to read, in the default locale.
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    @Test
    public void chargeTabShowsLevelTimeAndStageAndOpensReportAndHistory() throws Exception {
        charging(60);
        MainActivity main = startMain();
        assertEquals("60", text(main, R.id.charge_label_level));
        assertEquals("Charging by AC", text(main, R.id.charge_label_type));
        String timeToFull = BatteryMonitor.getInstance().getRemainingText();
        assertFalse(timeToFull.isEmpty());
        assertEquals(timeToFull, text(main, R.id.tv_charge_time_left));
        // Up to 80 % fills the first 34 points of the stage bar.
        assertEquals(26, stage(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.panel_charge_progress).getVisibility());
        main.findViewById(R.id.panel_charge_anim).performClick();
        next(main, BatteryChargeReportActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_charge_history);
        next(main, BatteryChargeHistoryActivity.class);
    }

    @Test
    public void fullBatteryStageClimbsFromTheMomentOfFullCharge() throws Exception {
        charging(99);
        battery(100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        MainActivity main = startMain();
        // At the moment of full charge the bar stands at 67.
        assertEquals(67, stage(main));
        // Ten minutes after the moment of full charge the bar reaches OK.
        BatteryMonitor.getInstance().getState().chargeStartTime -= 10 * 60 * 1000;
        // Five seconds of looper time let the periodic update run and redraw the bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(100, stage(main));
    }

    @Test
    public void reportCountsTheMonthsChargesAndRowsOpenTheirDescription() throws Exception {
        // The "yyyy-MM-" prefix plus a day puts each record in the current month.
        String thisMonth = DateFormat.format("yyyy-MM-", Calendar.getInstance()).toString();
        chargeRecord(thisMonth + "01", 5);
        chargeRecord(thisMonth + "02", 4);
        charging(60);
        MainActivity main = startMain();
        main.findViewById(R.id.panel_charge_anim).performClick();
        BatteryChargeReportActivity report = next(main, BatteryChargeReportActivity.class);
        RecyclerView list = report.findViewById(R.id.recycle_view);
        // The report loads in the background; 6 is the number of rows it shows once filled.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        // Without a window, the RecyclerView has no child rows until it is measured and laid out.
        layout(list);
        assertEquals("Needs attention", text(list.getChildAt(0), R.id.tv_charge_report_description));
        // Row 4 counts unstable charges (5), row 5 slow ones (4).
        assertEquals("1", text(list.getChildAt(4), R.id.tv_different_charge_number_count));
        View slow = list.getChildAt(5);
        assertEquals("Slow charges", text(slow, R.id.tv_different_charge_name));
        View description = slow.findViewById(R.id.ll_item_charge_description);
        slow.findViewById(R.id.different_charge).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        // A second click on the same header collapses the description again.
        slow.findViewById(R.id.different_charge).performClick();
        assertEquals(View.GONE, description.getVisibility());
        shadowOf(report).clickMenuItem(R.id.action_charge_history);
        next(report, BatteryChargeHistoryActivity.class);
    }

    @Test
    public void historyCountsEachMonthAndPagesByButtonAndSwipe() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        String thisMonth = DateFormat.format("yyyy-MM-", now).toString();
        chargeRecord(thisMonth + "01", 1);
        chargeRecord(thisMonth + "02", 2);
        chargeRecord(thisMonth + "03", 3);
        // One record last month. The expected count strings below follow from these four records.
        chargeRecord(DateFormat.format("yyyy-MM-", last) + "10", 2);
        charging(60);
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_charge_history);
        BatteryChargeHistoryActivity history = next(main, BatteryChargeHistoryActivity.class);
        waitFor(() -> counts(history).equals("1 1 1"));
        assertEquals(month(now), text(history, R.id.tvCurrentMonth));

        // The pager's adapter holds the cards only weakly: paging must outlast a collection.
        System.gc();
        history.findViewById(R.id.btnPreMonth).performClick();
        // The month change reloads counts in the background, so the test waits for the new ones.
        waitFor(() -> counts(history).equals("1 0 0"));
        assertEquals(month(last), text(history, R.id.tvCurrentMonth));

        // Idling lets the page change from the button finish before the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = history.findViewById(R.id.vp_calendar);
        pager.beginFakeDrag();
        // A drag of 70 % of the width to the left moves the pager one page forward, back to the
        // current month.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        waitFor(() -> counts(history).equals("1 1 1"));
        assertEquals(month(now), text(history, R.id.tvCurrentMonth));

        history.findViewById(R.id.btnPreMonth).performClick();
        // The first page change must end before the second press, or the second one would not move
        // a further month.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        history.findViewById(R.id.btnPreMonth).performClick();
        waitFor(() -> counts(history).equals("0 0 0"));
        // Two months back has no records, hence "0 0 0" and the matching title.
        last.add(Calendar.MONTH, -1);
        assertEquals(month(last), text(history, R.id.tvCurrentMonth));
    }
}
