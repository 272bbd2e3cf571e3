package com.valdevo.kubattery.function.widget;

import static com.valdevo.kubattery.function.mode.GStart.idle;
import static com.valdevo.kubattery.function.mode.GStart.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

    private String startedClass() {
        return shadowOf(GStart.app()).getNextStartedActivity().getComponent().getClassName();
    }

    private String resolve(Intent intent) {
        return GStart.app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    private int fillHeight(View widget) {
        ImageView battery = (ImageView) widget.findViewById(R.id.battery);
        return ((BitmapDrawable) battery.getDrawable()).getBitmap().getHeight();
    }

    private void batteryAt(int level) {
        GStart.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
    }

    @Test
    public void widgetShowsBatteryAndOpensItsScreens() {
        GStart.main(3);
        batteryAt(10);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(GStart.app()));
        int id = widgets.createWidget(BatteryAppWidgetProvider.class, R.layout.layout_appwidget);
        View widget = widgets.getViewFor(id);

        assertEquals(BatteryPredictManager.getInstance().getRemainingTimeText().toString(),
                ((TextView) widget.findViewById(R.id.tv_battery_last_time)).getText().toString());
        int low = fillHeight(widget);
        batteryAt(90); // the service refreshes the widget
        assertTrue(fillHeight(widgets.getViewFor(id)) > low);

        widgets.getViewFor(id).findViewById(R.id.iv_goto_optimize).performClick();
        idle();
        assertEquals(OneKeyOptimizationActivity.class.getName(), startedClass());
        widgets.getViewFor(id).findViewById(R.id.tv_select_mode).performClick();
        idle();
        assertEquals(SelectModeActivity.class.getName(), startedClass());
    }

    private SelectModeActivity openPicker() {
        GStart.main(3);
        Intent shortcut = new Intent("Intent.action.open.select.mode");
        assertEquals(SelectModeActivity.class.getName(), resolve(shortcut));
        SelectModeActivity picker = Robolectric.buildActivity(SelectModeActivity.class,
                shortcut.setClass(GStart.app(), SelectModeActivity.class)).setup().get();
        idle();
        return picker;
    }

    @Test
    public void pickerAppliesModeAndCloses() {
        SelectModeActivity picker = openPicker();
        row(picker.findViewById(R.id.select_mode_recycle_view), 2).performClick(); // Sleep
        idle();
        assertEquals(3, ModeManager.getInstance().getModeType());
        assertTrue(ShadowToast.showedCustomToast("Sleep mode is on", R.id.tv_toast));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickerAddAndOptimizeFollowTheirActions() {
        SelectModeActivity picker = openPicker();
        row(picker.findViewById(R.id.select_mode_recycle_view), 3).performClick(); // add
        Intent add = shadowOf(picker).getNextStartedActivity();
        assertEquals(SaveModeDetailActivity.class.getName(), resolve(add));
        SaveModeDetailActivity editor = Robolectric.buildActivity(SaveModeDetailActivity.class,
                new Intent(add).setClass(picker, SaveModeDetailActivity.class)).setup().get();
        assertEquals("Custom1", ((TextView) editor.findViewById(R.id.edit_mode_name)).getText().toString());

        picker.findViewById(R.id.iv_optimize).performClick();
        assertEquals(BatteryModeActivity.class.getName(), resolve(shadowOf(picker).getNextStartedActivity()));
        assertTrue(picker.isFinishing());
    }
}
