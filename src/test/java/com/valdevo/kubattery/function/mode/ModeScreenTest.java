/*
 * Drives the mode screen, reached through GStart.main and modeScreen, covering four cases.
 * Applying a built-in mode row changes system settings and the header image. A built-in mode opens
 * read-only, and a new custom mode can be added through the editor. Deleting a mode is refused
 * while it is in use or named by an enabled smart rule. The delete confirmation keeps its texts
 * after recreation. Each test clicks through the UI and then calls idle(), so broadcasts and
 * service starts caused by the click are processed before the assertions read settings, the
 * database or the adapter.
 */
package com.valdevo.kubattery.function.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.valdevo.battery.core.database.ModeBean;
import com.valdevo.battery.core.database.ModeDbHelper;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModeScreenTest extends GStart {

    @Test
    public void tapOnModeRowAppliesItEverywhere() {
        ContentResolver cr = app().getContentResolver();
        // Starting values differ from what Prolong sets, so the assertions prove the mode changed
        // them: brightness 80 becomes 10 and Wi-Fi on becomes off.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 80);
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ActivityController<MainActivity> main = main();
        BatteryModeActivity screen = modeScreen(main.get()).get();
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.vp_tab);
        assertEquals("Save", tabs.getTabAt(0).getText().toString());
        assertEquals("Smart", tabs.getTabAt(1).getText().toString());

        row(screen.findViewById(R.id.rv_save_mode), 1).performClick(); // Prolong
        // Lets the broadcasts and service starts caused by the click run before the system values
        // are read.
        idle();
        // SmartModeTest expects the same value 2 after a rule applies Prolong.
        assertEquals(2, ModeManager.getInstance().getModeType());
        assertEquals(10, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(15000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        // The default of 1 makes a missing setting fail the check instead of passing it.
        assertEquals(0, Settings.System.getInt(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1));
        assertFalse(wifi.isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT,
                ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        ImageView wave = (ImageView) screen.findViewById(R.id.img_top_wave_anim); // the header hears it
        // getCreatedFromResId tells which drawable resource the header image was set from, showing
        // that the header reacted to the change.
        assertEquals(R.drawable.img_mode_save_anim_0, shadowOf(wave.getDrawable()).getCreatedFromResId());

        screen.finish();
        // The test relies on this pause and resume of the main screen to refresh the mode name it
        // shows.
        main.pause().resume();
        assertTrue(text(main.get().getWindow().getDecorView(), R.id.tv_current_mode_name).contains("Prolong"));
    }

    @Test
    public void builtInRowIsReadOnlyAndAddedModeShowsInList() {
        ActivityController<BatteryModeActivity> screen = modeScreen(main().get());
        // Row 0's arrow opens the built-in mode for viewing: the intent action is VIEW, the name
        // group is hidden and the toolbar has no save item.
        row(screen.get().findViewById(R.id.rv_save_mode), 0).findViewById(R.id.iv_mode_arrow).performClick();
        SaveModeDetailActivity detail = next(screen.get(), SaveModeDetailActivity.class).get();
        assertEquals(Intent.ACTION_VIEW, detail.getIntent().getAction());
        assertEquals(View.GONE, detail.findViewById(R.id.rl_name_group).getVisibility());
        assertNull(((Toolbar) detail.findViewById(R.id.toolbar_mode)).getMenu().findItem(R.id.action_save));

        // With no custom modes the list has 4 rows, three built-in modes and then row 3, which
        // opens the editor; custom modes are inserted before it, which is why Night appears at row
        // 3 and the count becomes 5.
        row(screen.get().findViewById(R.id.rv_save_mode), 3).performClick(); // add
        SaveModeDetailActivity editor = next(screen.get(), SaveModeDetailActivity.class).get();
        EditText name = (EditText) editor.findViewById(R.id.edit_mode_name);
        // The editor proposes Custom1 as the name of the first added mode.
        assertEquals("Custom1", name.getText().toString());

        name.setText("Night");
        View details = editor.findViewById(R.id.rv_detail);
        // Detail row 2 opens a chooser dialog tagged "EditMode"; its row 2 is On.
        row(details, 2).performClick(); // Wi-Fi
        idle();
        DialogFragment dialog = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("EditMode");
        row(dialog.getDialog().findViewById(R.id.dialog_content_recycleview), 2).performClick(); // On
        dialog.getDialog().findViewById(R.id.dialog_ok).performClick();
        ((CheckBox) row(details, 3).findViewById(R.id.cb_switch)).setChecked(true); // Bluetooth
        // Saving finishes the editor and stores Wi-Fi On as settings[2] = 2 and the checked
        // Bluetooth row 3 as settings[4] = 1, so detail row positions and settings indices differ.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertTrue(editor.isFinishing());

        List<ModeBean> saved = ModeDbHelper.queryModes(editor);
        assertEquals("Night", saved.get(0).name);
        assertEquals(2, saved.get(0).settings[2]);
        assertEquals(1, saved.get(0).settings[4]);
        // Pausing and resuming the screen, then idling, reloads the list from the database: 3
        // built-in modes, Night, and the add row.
        screen.pause().resume();
        idle();
        View list = screen.get().findViewById(R.id.rv_save_mode);
        assertEquals(5, list(list).getAdapter().getItemCount());
        assertEquals("Night", text(row(list, 3), R.id.tv_mode_name));
    }

    @Test
    public void customModeIsDeletedOnlyWhenNotInUse() {
        // Seeds one custom mode before the screen loads, so it takes row 3 ahead of the add row.
        ModeDbHelper.insertMode(app(), ModeBean.create(4, "Night"));
        BatteryModeActivity screen = modeScreen(main().get()).get();
        View list = screen.findViewById(R.id.rv_save_mode);
        row(list, 3).performClick(); // apply Night
        idle();
        // Night was applied just above, so deleting it is refused with a custom toast.
        row(list, 3).findViewById(R.id.fl_mode_delete).performClick();
        assertTrue(ShadowToast.showedCustomToast("The mode in use cannot be deleted", R.id.tv_toast));

        // Applying General frees Night; the power rule is then pointed at Night's id, which is
        // modes index 3, to reach the second refusal.
        row(list, 0).performClick(); // General
        idle();
        SharedPrefs.getInstance().putBoolean("mode_smart_by_power", true);
        SharedPrefs.getInstance().putInt("mode_smart_by_power_mode", ModeManager.getInstance().getModes().get(3).id);
        row(list, 3).findViewById(R.id.fl_mode_delete).performClick();
        assertTrue(ShadowToast.showedCustomToast("A smart mode uses this mode, so it cannot be deleted", R.id.tv_toast));

        // Only the rule's enabled flag is switched off; the mode id stays stored, and deleting now
        // goes on to the confirmation.
        SharedPrefs.getInstance().putBoolean("mode_smart_by_power", false);
        row(list, 3).findViewById(R.id.fl_mode_delete).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("EditGuide");
        // Confirming in the "EditGuide" dialog removes the mode from the database, and the list
        // drops back to 4 rows.
        confirm.getDialog().findViewById(R.id.tv_custom_confirm).performClick();
        idle();
        assertEquals(0, ModeDbHelper.queryModes(screen).size());
        assertEquals(4, list(list).getAdapter().getItemCount());
    }

    @Test
    public void deleteConfirmKeepsItsTextsWhenRecreated() {
        ModeDbHelper.insertMode(app(), ModeBean.create(4, "Night"));
        ActivityController<BatteryModeActivity> screen = modeScreen(main().get());
        row(screen.get().findViewById(R.id.rv_save_mode), 3).findViewById(R.id.fl_mode_delete).performClick();
        idle();
        // recreate destroys and rebuilds the activity; the fragment manager restores the dialog,
        // whose title must still be filled in afterwards.
        screen.recreate(); // e.g. rotation while the confirmation shows
        idle();
        DialogFragment confirm = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("EditGuide");
        assertEquals("Delete mode", text(confirm.getDialog().getWindow().getDecorView(), R.id.tv_custom_title));
    }
}
