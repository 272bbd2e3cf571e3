package com.valdevo.kubattery.function.mode;

import static com.valdevo.kubattery.function.mode.GStart.idle;
import static com.valdevo.kubattery.function.mode.GStart.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevo.battery.core.database.ModeBean;
import com.valdevo.battery.core.database.ModeDbHelper;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModeScreenTest extends GStart {
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        Settings.System.putInt(GStart.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 80);
        ((WifiManager) GStart.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    /** The app (opened on the rank tab, as notification 10008 does) -> Save tab -> mode card. */
    private ActivityController<BatteryModeActivity> openModeScreen() {
        main = GStart.main(3);
        main.get().findViewById(R.id.tab_save).performClick();
        idle();
        main.get().findViewById(R.id.select_mode).performClick();
        return GStart.next(main.get(), BatteryModeActivity.class);
    }

    @Test
    public void tapOnModeRowAppliesItEverywhere() {
        BatteryModeActivity screen = openModeScreen().get();
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.vp_tab);
        assertEquals("Save", tabs.getTabAt(0).getText().toString());
        assertEquals("Smart", tabs.getTabAt(1).getText().toString());

        row(screen.findViewById(R.id.rv_save_mode), 1).performClick();
        idle();

        ContentResolver cr = screen.getContentResolver();
        assertEquals(2, ModeManager.getInstance().getModeType());
        assertEquals(10, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(15000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals(0, Settings.System.getInt(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1));
        assertFalse(((WifiManager) screen.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT,
                ((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        // the header hears the change
        ImageView wave = (ImageView) screen.findViewById(R.id.img_top_wave_anim);
        assertEquals(R.drawable.img_mode_save_anim_0, shadowOf(wave.getDrawable()).getCreatedFromResId());

        screen.finish();
        main.pause().resume();
        String card = ((TextView) main.get().findViewById(R.id.tv_current_mode_name)).getText().toString();
        assertTrue(card, card.contains("Prolong"));
    }

    @Test
    public void builtInRowOpensReadOnlyDetail() {
        BatteryModeActivity screen = openModeScreen().get();
        row(screen.findViewById(R.id.rv_save_mode), 0).findViewById(R.id.iv_mode_arrow).performClick();
        SaveModeDetailActivity detail = GStart.next(screen, SaveModeDetailActivity.class).get();

        assertEquals(Intent.ACTION_VIEW, detail.getIntent().getAction());
        assertEquals(View.GONE, detail.findViewById(R.id.rl_name_group).getVisibility());
        assertEquals(null, shadowOf(detail).getOptionsMenu().findItem(R.id.action_save));
    }

    @Test
    public void addRowOpensEditorAndSaveShowsInList() {
        ActivityController<BatteryModeActivity> screen = openModeScreen();
        row(screen.get().findViewById(R.id.rv_save_mode), 3).performClick();
        SaveModeDetailActivity editor = GStart.next(screen.get(), SaveModeDetailActivity.class).get();
        EditText name = (EditText) editor.findViewById(R.id.edit_mode_name);
        assertEquals("Custom1", name.getText().toString());

        name.setText("Night");
        View details = editor.findViewById(R.id.rv_detail);
        row(details, 2).performClick(); // Wi-Fi -> choice dialog
        idle();
        DialogFragment dialog = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("EditMode");
        row(dialog.getDialog().findViewById(R.id.dialog_content_recycleview), 2).performClick(); // On
        dialog.getDialog().findViewById(R.id.dialog_ok).performClick();
        ((CheckBox) row(details, 3).findViewById(R.id.cb_switch)).setChecked(true); // Bluetooth
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertTrue(editor.isFinishing());

        List<ModeBean> saved = ModeDbHelper.queryModes(editor);
        assertEquals(1, saved.size());
        assertEquals("Night", saved.get(0).name);
        assertEquals(2, saved.get(0).settings[2]);
        assertEquals(1, saved.get(0).settings[4]);

        screen.pause().resume();
        idle();
        View list = screen.get().findViewById(R.id.rv_save_mode);
        assertEquals(5, GStart.list(list).getAdapter().getItemCount());
        assertEquals("Night", ((TextView) row(list, 3).findViewById(R.id.tv_mode_name)).getText().toString());
    }

    @Test
    public void customModeCannotBeDeletedWhileInUse() {
        ModeBean night = ModeBean.create(4, "Night");
        ModeDbHelper.insertMode(GStart.app(), night);
        BatteryModeActivity screen = openModeScreen().get();
        View list = screen.findViewById(R.id.rv_save_mode);

        row(list, 3).performClick(); // apply Night
        idle();
        row(list, 3).findViewById(R.id.fl_mode_delete).performClick();
        assertTrue(ShadowToast.showedCustomToast("The mode in use cannot be deleted", R.id.tv_toast));

        row(list, 0).performClick(); // General
        idle();
        int nightId = ModeManager.getInstance().getModes().get(3).id;
        SharedPrefs.getInstance().putBoolean2("mode_smart_by_power", true);
        SharedPrefs.getInstance().putInt2("mode_smart_by_power_mode", nightId);
        row(list, 3).findViewById(R.id.fl_mode_delete).performClick();
        assertTrue(ShadowToast.showedCustomToast("A smart mode uses this mode, so it cannot be deleted",
                R.id.tv_toast));

        SharedPrefs.getInstance().putBoolean2("mode_smart_by_power", false);
        row(list, 3).findViewById(R.id.fl_mode_delete).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("EditGuide");
        confirm.getDialog().findViewById(R.id.tv_custom_confirm).performClick();
        idle();
        assertEquals(0, ModeDbHelper.queryModes(screen).size());
        assertEquals(4, GStart.list(list).getAdapter().getItemCount());
    }
}
