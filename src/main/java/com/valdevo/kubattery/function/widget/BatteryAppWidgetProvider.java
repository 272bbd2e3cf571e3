/*
 * Builds the home-screen battery widget on each update. It reads the predicted remaining time and
 * the battery level, and draws a battery image cropped to a height that grows with the level. It
 * also attaches two click targets that open the optimization screen and the mode picker, each with
 * its parent activities on the back stack. Every id passed in receives the same RemoteViews.
 * Enabling the widget also records a tracking event.
 */
package com.valdevo.kubattery.function.widget;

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

import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.battery.core.battery.BatteryPredictManager;
import com.valdevo.battery.core.battery.BatteryState;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.home.OneKeyOptimizationActivity;

public class BatteryAppWidgetProvider extends AppWidgetProvider {

	@Override
	public void onEnabled(Context context) {
		Tracker.getInstance().init(context, "create_widget");
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout
				.layout_appwidget);
		BatteryState batteryState = BatteryMonitor.getInstance().getState();
		/**
		 *设置剩余时间
		 */
		remoteViews.setTextViewText(R.id.tv_battery_last_time, BatteryPredictManager.getInstance()
		.getRemainingTimeText());
		/**
		 * 设置电池容量
		 */
		Resources resources = context.getResources();
		// One unit of fill height, read from resources; it is raised to 1 if non-positive so the
		// scaling below never yields zero.
		int ppsHeight = (int) resources.getDimension(R.dimen.one_capacity_height);
		if (ppsHeight <= 0) ppsHeight = 1;
		Bitmap bingBitmap = BitmapFactory.decodeResource(resources, R.drawable
				.bg_battery_capacity);
		// Two scales apply. With a 1-pixel unit, the height is level/6 units plus one, so level 50
		// gives 8+1 = 9. Otherwise it is level/8 units, so a unit of 4 at level 50 gives 4*6 = 24.
		// Levels below the divisor keep a single unit.
		if (ppsHeight == 1) {
			if (batteryState.level / 6 > 0) ppsHeight = ppsHeight * (batteryState.level / 6) + 1;
		} else {
			if (batteryState.level / 8 > 0) ppsHeight = ppsHeight * (batteryState.level / 8);
		}
		// Clamping keeps createBitmap within the source image's rows; the crop always starts at
		// the top edge.
		if (ppsHeight > bingBitmap.getHeight()) ppsHeight = bingBitmap.getHeight();
		Bitmap scaleBitmap = Bitmap.createBitmap(bingBitmap, 0, 0, bingBitmap.getWidth(),
				ppsHeight);

		remoteViews.setImageViewBitmap(R.id.battery, scaleBitmap);

		/**
		 * 设置一键优化实现跳转 OneKeyOptimizationActivity
		 */
		Intent intentOpt = new Intent(context, OneKeyOptimizationActivity.class);
		TaskStackBuilder stackBuilderOpt = TaskStackBuilder.create(context);
		stackBuilderOpt.addParentStack(OneKeyOptimizationActivity.class);
		stackBuilderOpt.addNextIntent(intentOpt);
		// Both pending intents use request code 1, and they stay distinct because their intents
		// name different activities.
		PendingIntent pendingIntentOpt = stackBuilderOpt
				.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.iv_goto_optimize, pendingIntentOpt);

		/**
		 * 设置省电模式点击事件 SelectModeActivity
		 */
		Intent intentSelect = new Intent(context, SelectModeActivity.class);
		TaskStackBuilder stackBuilderSelect = TaskStackBuilder.create(context);
		stackBuilderSelect.addParentStack(SelectModeActivity.class);
		stackBuilderSelect.addNextIntent(intentSelect);
		PendingIntent pendingIntentSelect = stackBuilderSelect
				.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.tv_select_mode, pendingIntentSelect);

		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}
}
