/*
 * Covers the home-screen widget and the mode picker it leads to. The first test creates a widget
 * through ShadowAppWidgetManager and checks its remaining-time text and that its battery fill
 * grows with the level. It also checks that its two buttons start OneKeyOptimizationActivity and
 * SelectModeActivity. The second test opens SelectModeActivity through its shortcut action and
 * uses its rows to add a mode, apply Sleep and go on to BatteryModeActivity. The private helpers
 * read the next started activity, resolve an intent against the declared filters and measure the
 * battery image.
 */
package com.valdevo.kubattery.function.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.valdevo.battery.core.battery.BatteryPredictManager;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.home.OneKeyOptimizationActivity;
import com.valdevo.kubattery.function.mode.BatteryModeActivity;
import com.valdevo.kubattery.function.mode.GStart;
import com.valdevo.kubattery.function.mode.ModeManager;
import com.valdevo.kubattery.function.mode.SaveModeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends GStart {

    private String started() {
        // getNextStartedActivity takes the oldest unread start off the application's record, so
        // each call consumes one start.
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    private String resolve(Intent intent) {
        // Asks the package manager which activity would handle the intent, so implicit intents are
        // checked against the declared filters; a null result throws here.
        return app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    private int fillHeight(View widget) {
        // The battery is drawn as a bitmap whose height grows with the level, as the test asserts,
        // so comparing heights compares fills.
        return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.battery)).getDrawable()).getBitmap().getHeight();
    }

    @Test
    public void widgetShowsBatteryAndOpensItsScreens() {
        main();
        battery(10, 0);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        int id = widgets.createWidget(BatteryAppWidgetProvider.class, R.layout.layout_appwidget);
        assertEquals(BatteryPredictManager.getInstance().getRemainingTimeText().toString(),
                text(widgets.getViewFor(id), R.id.tv_battery_last_time));
        // The fill after battery(10, 0) is the baseline that the refresh after battery(90, 0) must
        // exceed.
        int low = fillHeight(widgets.getViewFor(id));
        battery(90, 0); // the service refreshes the widget
        assertTrue(fillHeight(widgets.getViewFor(id)) > low);

        widgets.getViewFor(id).findViewById(R.id.iv_goto_optimize).performClick();
        // idle runs the click's pending work before the started activity is read.
        idle();
        assertEquals(OneKeyOptimizationActivity.class.getName(), started());
        widgets.getViewFor(id).findViewById(R.id.tv_select_mode).performClick();
        idle();
        assertEquals(SelectModeActivity.class.getName(), started());
    }

    @Test
    public void pickerFromShortcutAddsAppliesAndOptimizes() {
        main();
        Intent shortcut = new Intent("Intent.action.open.select.mode");
        assertEquals(SelectModeActivity.class.getName(), resolve(shortcut));
        SelectModeActivity picker = Robolectric.buildActivity(SelectModeActivity.class,
                shortcut.setClass(app(), SelectModeActivity.class)).setup().get();
        idle();
        View list = picker.findViewById(R.id.select_mode_recycle_view);

        row(list, 3).performClick(); // add
        Intent add = shadowOf(picker).getNextStartedActivity();
        assertEquals(SaveModeDetailActivity.class.getName(), resolve(add));
        SaveModeDetailActivity editor = Robolectric.buildActivity(SaveModeDetailActivity.class,
                new Intent(add).setClass(picker, SaveModeDetailActivity.class)).setup().get();
        // A new mode starts with the default name Custom1.
        assertEquals("Custom1", text(editor.getWindow().getDecorView(), R.id.edit_mode_name));
        editor.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(editor.isFinishing()); // only back leaves for home

        row(list, 2).performClick(); // Sleep
        idle();
        // The Sleep row applies mode type 3, shows a custom toast with its name and finishes the
        // picker.
        assertEquals(3, ModeManager.getInstance().getModeType());
        assertTrue(ShadowToast.showedCustomToast("Sleep mode is on", R.id.tv_toast));
        assertTrue(picker.isFinishing());
        // The picker is finishing, yet its optimize icon still starts an activity, which must
        // resolve to BatteryModeActivity.
        picker.findViewById(R.id.iv_optimize).performClick();
        assertEquals(BatteryModeActivity.class.getName(), resolve(shadowOf(picker).getNextStartedActivity()));
    }
}
