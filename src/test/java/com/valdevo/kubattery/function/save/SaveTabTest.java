/*
 * Drives the main screen's save tab end to end. It installs two auto-start apps, opens
 * MainActivity with extra TAB 3, waits for ModeManager to hold its modes and applies mode type 2.
 * It then taps the save tab and checks the mode label, the auto-start count and the two screens
 * the tab opens. AutoStartApps supplies the install, wait, settle and next-started-activity steps
 * that each check relies on.
 */
package com.valdevo.kubattery.function.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.mode.BatteryModeActivity;
import com.valdevo.kubattery.function.mode.ModeManager;
import com.valdevo.kubattery.function.save.autostartlist.AutoStartOptActivity;
import com.valdevo.kubattery.ui.MainActivity;

import com.valdevo.kubattery.ui.AppStart;
import com.valdevo.kubattery.ui.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class SaveTabTest extends AppTestBase {

    @Test
    public void saveTabShowsModeAndCountsAutoStartApps() {
        AutoStartApps.install("com.example.boot", "Boot App", "com.example.sync", "Sync App");
        MainActivity main = AppStart.main(new Intent(AppStart.app(), MainActivity.class).putExtra("TAB", 3));
        // Polls until the mode list is loaded, so the mode applied next is one the manager already
        // holds.
        AutoStartApps.waitFor(() -> !ModeManager.getInstance().getModes().isEmpty());
        ModeManager.getInstance().applyModeType(2);
        main.findViewById(R.id.tab_save).performClick();
        AutoStartApps.settle();

        TextView modeName = (TextView) main.findViewById(R.id.tv_current_mode_name);
        // The label joins three strings with single spaces: the current word, the prolong title
        // that mode type 2 shows, and the tab_mode word.
        assertEquals(main.getString(R.string.current) + " " + main.getString(R.string.mode_prolong_title)
                + " " + main.getString(R.string.tab_mode), modeName.getText().toString());
        final TextView title = (TextView) main.findViewById(R.id.auto_start_title);
        final String expected = main.getString(R.string.auto_start_title, 2);
        // The count of 2 can arrive after the mode label is set, so the title is polled before it
        // is asserted.
        AutoStartApps.waitFor(() -> expected.equals(title.getText().toString()));
        assertEquals(expected, title.getText().toString());

        main.findViewById(R.id.select_mode).performClick();
        assertNotNull(AutoStartApps.nextActivity(BatteryModeActivity.class.getName()));
        main.findViewById(R.id.auto_start_dash_layout).performClick();
        assertNotNull(AutoStartApps.nextActivity(AutoStartOptActivity.class.getName()));
    }
}
