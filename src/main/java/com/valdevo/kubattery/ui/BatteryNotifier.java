/*
 * Builds and posts the app's notifications: a persistent battery status notification that can also
 * put a Service in the foreground, short text alerts about charging, and an alert that shows up to
 * four apps by icon. Every alert path except the persistent one first checks
 * isNotificationAllowed, which reads a quiet-hours window from SharedPrefs. One shared instance
 * holds a Context and a once-only high-temperature flag. startListening must run before EventBus
 * drain events arrive, because their handlers pass that stored Context to showStatusNotification.
 */
package com.valdevo.kubattery.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.battery.core.battery.BatteryPredictManager;
import com.valdevo.battery.core.battery.BatteryState;
import com.valdevo.battery.core.event.FastDrainEvent;
import com.valdevo.battery.core.event.ScreenOffDrainEvent;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.process.RunningAppInfo;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.home.HomeState;
import com.valdevo.kubattery.function.home.OneKeyOptimizationActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BatteryNotifier {
    /**
     * Created lazily by getInstance and shared by every caller, including the delayed cancel task
     * in showStatusNotification.
     */
    private static BatteryNotifier instance;
    /**
     * Set after the first high-temperature alert so that later type 10004 calls return early;
     * nothing in this class clears it.
     */
    public boolean highTempNotified = false;
    /**
     * Stored by startListening and read only by the EventBus handlers; it stays null until
     * startListening runs.
     */
    private Context context;

    private BatteryNotifier() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BatteryNotifier getInstance() {
        if (instance == null) {
            instance = new BatteryNotifier();
        }
        return instance;
    }

    /**
     * Refreshes the ongoing status notification without promoting any Service to the foreground.
     */
    public void showBatteryNotification(Context context) {
        showBatteryNotification(context, false);
    }

    /**
     * A null context is ignored; id must match one used with nm.notify, such as 10000 for the
     * status notification or 10001 to 10004 for the status alerts.
     */
    public void cancelNotification(Context context, int id) {
        if (context != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(id);
        }
    }

    /**
     * id is both the notification id and the PendingIntent request code, so alerts with different
     * ids keep separate pending intents, while reposting the same id replaces the earlier
     * notification and, through FLAG_CANCEL_CURRENT, its intent.
     */
    public void showNotification(Context context, String title, String message, Class<?> clazz, int page, int id, String from) {
        if (!isNotificationAllowed()) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.layout_battery_base_notification);
        String currentTime;
        // The shown time follows the device's 12 or 24 hour setting; the 12 hour pattern has no
        // AM/PM marker, so 14:05 shows as 02:05.
        if (DateFormat.is24HourFormat(context)) {
            currentTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        } else {
            currentTime = new SimpleDateFormat("hh:mm", Locale.getDefault()).format(new Date());
        }
        notificationView.setTextViewText(R.id.tv_sbattery_status_hint, title);
        notificationView.setTextViewText(R.id.tv_sbattery_status_msg, message);
        notificationView.setTextViewText(R.id.nav_date, currentTime);
        builder.setContent(notificationView).setSmallIcon(R.drawable.ic_notification_tick_sm).setContentIntent(PendingIntent.getActivity(context, id, buildIntent(context, clazz, page, from), PendingIntent.FLAG_CANCEL_CURRENT));
        Notification notification;
        // Notification.Builder-style build() exists from API 16; older releases fall back to
        // getNotification.
        if (Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        // OR-ing keeps any flags the builder already set while making the alert disappear when
        // tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify(id, notification);
    }

    /**
     * Posts a single notification, id 10008, listing apps by icon; it is skipped during quiet
     * hours or when the usage_switch preference is off, which defaults to on. Tapping opens
     * MainActivity on tab 3.
     */
    public void showAbnormalAppNotification(Context context, List<RunningAppInfo> list) {
        if (!isNotificationAllowed()) {
            return;
        }
        if (!SharedPrefs.getInstance().getBoolean("usage_switch", true)) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.layout_battery_status_abnormal_app_notification);
        int length = list.size();
        StringBuilder sb = new StringBuilder();
        // The hint shows the full list size, not the number of icons drawn: with 6 apps it starts
        // with 6 although only 4 icons appear.
        sb.append(length).append(" ");
        notificationView.setTextViewText(R.id.tv_battery_status_hint, sb.append(context.getString(R.string.notification_app_number_txt)));
        PackageManager pm = context.getPackageManager();
        // There are only four icon slots, so at most four icons are drawn and the "more" view is
        // shown when the list is longer.
        int[] array = {R.id.notification_app_one, R.id.notification_app_two, R.id.notification_app_three, R.id.notification_app_four};
        if (length > 4) {
            length = 4;
            notificationView.setViewVisibility(R.id.notification_app_more, View.VISIBLE);
        } else {
            notificationView.setViewVisibility(R.id.notification_app_more, View.GONE);
        }
        for (int i = 0; i < length; ++i) {
            // setImageViewBitmap takes a Bitmap, so each app icon drawable is first rendered by
            // createBlurImg.
            notificationView.setImageViewBitmap(array[i], createBlurImg(list.get(i).applicationInfo.loadIcon(pm)));
        }
        builder.setContent(notificationView).setSmallIcon(R.drawable.ic_notification_tick_sm).setContentIntent(PendingIntent.getActivity(context, 10008, buildIntent(context, MainActivity.class, 3, "noti_save"), PendingIntent.FLAG_CANCEL_CURRENT));
        Notification notification;
        if (Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        nm.notify(10008, notification);
    }

    /**
     * Rebuilds the ongoing notification, id 10000, from the current BatteryMonitor state:
     * remaining time text, battery and thermometer gauges, and percent and temperature text. It
     * ignores quiet hours. When startForeground is true and context is a Service, the same
     * notification makes that Service run in the foreground.
     */
    @SuppressWarnings("ConstantConditions")
    public void showBatteryNotification(Context context, boolean startForeground) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        BatteryMonitor monitor = BatteryMonitor.getInstance();
        BatteryState batteryState = monitor.getState();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        Intent i = new Intent(context, OneKeyOptimizationActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(OneKeyOptimizationActivity.class);
        stackBuilder.addNextIntent(i);
        // Request code 1 with FLAG_UPDATE_CURRENT lets repeated refreshes reuse one pending intent
        // for the shortcut button. Its back stack is built from the activity's declared parent.
        PendingIntent one = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_save_shortcut, one);
        // While charging below 100% the text is the time left to full; at 100% or on battery it is
        // the predicted usage time left.
        if (monitor.isCharging() && batteryState.level != 100) {
            remoteViews.setTextViewText(R.id.tv_notification_status, monitor.getRemainingText());
            remoteViews.setTextViewText(R.id.tv_notification_charging_hint, context.getString(R.string.notification_charging_left));
        } else {
            remoteViews.setTextViewText(R.id.tv_notification_status, BatteryPredictManager.getInstance().getRemainingTimeText());
            remoteViews.setTextViewText(R.id.tv_notification_charging_hint, context.getString(R.string.save_remain));
        }
        Resources resources = context.getResources();
        // height is the pixel size of one gauge step. A dimension below one pixel is forced to 1,
        // and that case uses one step per 6% plus one pixel instead of one step per 8%. For
        // example, height 1 at level 50 gives 50/6 = 8, so 9 pixels; height 3 at level 50 gives
        // 50/8 = 6, so 18 pixels. Levels below one step still get one step.
        int height = (int) resources.getDimension(R.dimen.one_capacity_height);
        if (height <= 0) {
            height = 1;
        }
        Bitmap battery = BitmapFactory.decodeResource(resources, R.drawable.bg_battery_capacity);
        int h_battery;
        if (height == 1) {
            if (batteryState.level / 6 > 0) {
                h_battery = height * (batteryState.level / 6) + 1;
            } else {
                h_battery = height;
            }
        } else if (batteryState.level / 8 > 0) {
            h_battery = height * (batteryState.level / 8);
        } else {
            h_battery = height;
        }
        // The crop must fit inside the source bitmap, or Bitmap.createBitmap throws.
        if (h_battery > battery.getHeight()) {
            h_battery = battery.getHeight();
        }
        // Keeps the top h_battery rows of the full gauge image.
        remoteViews.setImageViewBitmap(R.id.notification_battery, Bitmap.createBitmap(battery, 0, 0, battery.getWidth(), h_battery));
        Bitmap temperature = BitmapFactory.decodeResource(resources, R.drawable.bg_notification_temperature_capacity);
        int h_temperature;
        // The thermometer uses the same scheme with temperature divided by 3 for a one-pixel step,
        // or by 4 otherwise: 36 degrees at height 1 gives 36/3 = 12 pixels. A temperature of zero
        // or below falls back to one step.
        if (height == 1) {
            if (batteryState.temperature / 3.0f > 0.0f) {
                h_temperature = (int) (height * (batteryState.temperature / 3.0f));
            } else {
                h_temperature = height;
            }
        } else if (batteryState.temperature / 4.0f > 0.0f) {
            h_temperature = (int) (height * (batteryState.temperature / 4.0f));
        } else {
            h_temperature = height;
        }
        // The crop is taken from the bottom so the fill rises from the base. A 40-pixel image with
        // 12 pixels of fill keeps rows 28 to 39; fill taller than the image is clamped to the
        // whole image.
        int h_pos = temperature.getHeight() - h_temperature;
        if (h_pos < 0) {
            h_pos = 0;
        }
        if (h_pos + h_temperature > temperature.getHeight()) {
            h_temperature = temperature.getHeight() - h_pos;
        }
        remoteViews.setImageViewBitmap(R.id.bm_notification_temp, Bitmap.createBitmap(temperature, 0, h_pos, temperature.getWidth(), h_temperature));
        remoteViews.setTextViewText(R.id.tv_notification_power_percent, String.format(Locale.getDefault(), "%1$d %%", batteryState.level));
        String tempMsg;
        // centi_temperature defaults to true. Both values are truncated and Fahrenheit is C × 1.8
        // + 32, so 36.6 shows as 36°C or 97°F.
        boolean c_temp = SharedPrefs.getInstance().getBoolean("centi_temperature", true);
        if (c_temp) {
            tempMsg = String.format(Locale.getDefault(), "%1$d°C", (int) batteryState.temperature);
        } else {
            tempMsg = String.format(Locale.getDefault(), "%1$d°F", (int) (batteryState.temperature * 1.8 + 32));
        }
        remoteViews.setTextViewText(R.id.tv_notification_temperature, tempMsg);
        Notification.Builder builder;
        // This uses the framework Notification.Builder with setOngoing, so the user cannot swipe
        // it away; tapping opens MainActivity on tab 0.
        builder = new Notification.Builder(context).setSmallIcon(R.drawable.ic_notification_tick_sm).setOngoing(true).setContentIntent(PendingIntent.getActivity(context, 10000, buildIntent(context, MainActivity.class, 0, "noti_enter"), PendingIntent.FLAG_CANCEL_CURRENT)).setContent(remoteViews);
        Notification notification;
        if (Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();
            //noinspection deprecation
            notification.priority = Notification.PRIORITY_MAX;
        } else {
            notification = builder.getNotification();
        }
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        nm.notify(10000, notification);
        // Only a Service can be promoted; any other Context just gets the post above. Both calls
        // use id 10000, so they show as one notification.
        if (startForeground && context instanceof Service) {
            ((Service) context).startForeground(10000, notification);
        }
    }

    /**
     * Pairs with startListening; after this call, drain events no longer produce alerts.
     */
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must be called before any drain event is posted, because the handlers use the context stored
     * here. Registering again without stopListening makes EventBus throw.
     */
    public void startListening(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
    }

    /**
     * type selects the alert: 10001 charge complete, 10002 unstable charge, 10003 slow charge,
     * 10004 high temperature. The type is also the notification id, and any other value posts
     * nothing.
     */
    public void showStatusNotification(Context context, int type) {
        if (!isNotificationAllowed()) {
            return;
        }
        String title, sub_text;
        switch (type) {
            case 10001:
                title = context.getString(R.string.notice_title_complete);
                sub_text = context.getString(R.string.notice_sub_complete);
                // The charge-complete alert is removed again after 60 seconds. new Handler() binds
                // to the calling thread's Looper, so this path needs a thread that has one, such
                // as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BatteryNotifier notifier = BatteryNotifier.getInstance();
                        notifier.cancelNotification(context, 10001);
                    }
                }, 60000);
                getInstance().showNotification(context, title, sub_text, MainActivity.class, 2, type, "noti_100");
                break;
            case 10002:
                title = context.getString(R.string.notice_title_charge_unstable);
                sub_text = context.getString(R.string.notice_sub_charge_unstable);
                getInstance().showNotification(context, title, sub_text, MainActivity.class, 2, type, "noti_unstable");
                break;
            case 10003:
                title = context.getString(R.string.notice_title_charge_slow);
                sub_text = context.getString(R.string.notice_sub_charge_slow);
                getInstance().showNotification(context, title, sub_text, MainActivity.class, 2, type, "noti_slow");
                break;
            case 10004:
                // The high-temperature alert fires only while charging. If the device is not
                // charging, the flag stays false, so a later call can still fire.
                if (highTempNotified) {
                    return;
                }
                BatteryMonitor monitor = BatteryMonitor.getInstance();
                if (monitor.isCharging()) {
                    title = context.getString(R.string.notice_title_tem_high);
                    boolean c_temp = SharedPrefs.getInstance().getBoolean("centi_temperature", true);
                    if (c_temp) {
                        // The threshold in the text is fixed at 45°C, or 113°F from 45 × 1.8 + 32.
                        sub_text = String.format(context.getString(R.string.notice_sub_tem_high), 45 + "°C");
                    } else {
                        sub_text = String.format(context.getString(R.string.notice_sub_tem_high), (int) (45 * 1.8 + 32.0) + "°F");
                    }
                    getInstance().showNotification(context, title, sub_text, MainActivity.class, 2, type, "noti_high");
                    highTempNotified = true;
                }
                break;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FastDrainEvent event) {
        // A fast-drain event posts the slow-charge alert, 10003, only when the charging reminder
        // setting is on.
        boolean isRemindOpen = HomeState.getInstance().loadChargingReminder();
        if (isRemindOpen) {
            getInstance().showStatusNotification(context, 10003);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScreenOffDrainEvent event) {
        // A screen-off drain event posts the unstable-charge alert, 10002, under the same reminder
        // setting.
        boolean isRemindOpen = HomeState.getInstance().loadChargingReminder();
        if (isRemindOpen) {
            getInstance().showStatusNotification(context, 10002);
        }
    }

    /**
     * Returns false inside the quiet-hours window when open_disturb_time is on. Times are
     * fractional hours, so 22:30 is 22.5. If start is not after end, the window is that inclusive
     * span; otherwise it wraps midnight, so with 22:30 to 07:00, 23:15 and 06:00 are blocked and
     * 12:00 is allowed. Unparseable values leave alerts allowed, and the "-1" defaults give a
     * window below 0 that no time matches.
     */
    private boolean isNotificationAllowed() {
        boolean isOpen = SharedPrefs.getInstance().getBoolean("open_disturb_time", false);
        boolean isAllowed = true;
        if (isOpen) {
            int end = -1, start = -1, end_minute = -1, start_minute = -1;
            String endText = SharedPrefs.getInstance().getString("detail_info_end_hour", "-1");
            String startText = SharedPrefs.getInstance().getString("detail_info_start_hour", "-1");
            String endTextMinute = SharedPrefs.getInstance().getString("detail_info_end_minute", "-1");
            String startTextMinute = SharedPrefs.getInstance().getString("detail_info_start_minute", "-1");
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            try {
                end = Integer.valueOf(endText);
                end_minute = Integer.valueOf(endTextMinute);
                start = Integer.valueOf(startText);
                start_minute = Integer.valueOf(startTextMinute);
                float startHour = start + (start_minute / 60f);
                float endHour = end + (end_minute / 60f);
                float currentHour = hour + (minute / 60f);
                if (startHour <= endHour) {
                    if (currentHour >= startHour && currentHour <= endHour) {
                        isAllowed = false;
                    }
                } else {
                    if (startHour > endHour) {
                        if (currentHour >= startHour || currentHour <= endHour) {
                            isAllowed = false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isAllowed;
    }

    /**
     * The TAB and from_notification extras tell the opened activity which tab to show and which
     * notification was tapped. The flags bring an existing instance to the top of the task instead
     * of stacking a new one.
     */
    private Intent buildIntent(Context context, Class<?> clazz, int page, String from) {
        Intent i = new Intent(context, clazz);
        i.putExtra("TAB", page);
        i.putExtra("from_notification", from);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return i;
    }

    /**
     * Renders a drawable at its intrinsic size, at least 1×1 since drawables without one report
     * -1. It draws the drawable as is, with no blur, into ARGB_8888 unless getOpacity returns -1
     * (PixelFormat.OPAQUE), which gets RGB_565.
     */
    private Bitmap createBlurImg(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0) {
            w = 1;
        }
        if (h <= 0) {
            h = 1;
        }
        Bitmap bm = Bitmap.createBitmap(w, h, drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bm);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(c);
        return bm;
    }
}
