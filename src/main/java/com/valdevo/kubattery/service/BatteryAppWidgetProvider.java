/*
 * Renders the home-screen battery widget. Each update fills in the remaining-time text from
 * BatteryPredictManager and crops a capacity image to a height that follows the current level from
 * BatteryInfoManager. It also wires two taps, one to OneKeyOptimizationActivity and one to
 * SelectModeActivity. One RemoteViews is built and pushed to every widget id passed in, so all
 * instances show the same content.
 */
package com.valdevo.kubattery.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.analytics.Analytics;
import com.valdevo.kubattery.battery.BatteryInfoManager;
import com.valdevo.kubattery.battery.BatteryPredictManager;
import com.valdevo.kubattery.battery.BatteryState;
import com.valdevo.kubattery.save.OneKeyOptimizationActivity;
import com.valdevo.kubattery.ui.SelectModeActivity;

public class BatteryAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        // Runs only when the first instance of this widget is placed, not for later instances.
        Analytics.getInstance().logEvent(context, "create_widget");
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_appwidget);
        BatteryState batteryState = BatteryInfoManager.getInstance().getBatteryState();
        String lastDt = BatteryPredictManager.getInstance().getRemainingTimeText();
        remoteViews.setTextViewText(R.id.tv_battery_last_time, lastDt);
        Resources rs = context.getResources();
        int one = (int) rs.getDimension(R.dimen.one_capacity_height);
        // The cast truncates the float pixel size, so a tiny dimension can become 0; forcing 1
        // keeps the height positive, which createBitmap requires.
        if (one <= 0) one = 1;
        Bitmap batteryBm = BitmapFactory.decodeResource(rs, R.drawable.bg_battery_capacity);
        // One capacity step per 8 units of level, capped at the image height
        int h = one;
        // Integer division: level 50 gives 6 steps, so h becomes 6 × one; any level below 8 keeps
        // the single-step minimum.
        if (batteryState.level / 8 > 0) {
            h = one * (batteryState.level / 8);
        }
        if (h > batteryBm.getHeight()) h = batteryBm.getHeight();
        // Crops from the top-left corner and keeps the full image width.
        batteryBm = Bitmap.createBitmap(batteryBm, 0, 0, batteryBm.getWidth(), h);
        remoteViews.setImageViewBitmap(R.id.battery, batteryBm);

        Intent targetIntent = new Intent(context, OneKeyOptimizationActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(OneKeyOptimizationActivity.class);
        stackBuilder.addNextIntent(targetIntent);
        // Both pending intents use request code 1 but target different activities, so they stay
        // distinct; FLAG_UPDATE_CURRENT reuses an existing match instead of failing.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_goto_optimize, pendingIntent);
        targetIntent = new Intent(context, SelectModeActivity.class);
        stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SelectModeActivity.class);
        stackBuilder.addNextIntent(targetIntent);
        pendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.tv_select_mode, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }
}
