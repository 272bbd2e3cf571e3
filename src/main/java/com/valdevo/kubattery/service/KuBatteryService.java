/*
 * A started service that listens for screen, power, battery, locale and package-removal
 * broadcasts. It turns them into EventBus posts, notifications, widget refreshes and smart-mode
 * updates. Three static factories build intents whose actions onStartCommand dispatches on. Each
 * battery-changed broadcast updates BatteryMonitor first, then updateBatteryStatus compares the
 * new level with lastBatteryLevel, so level-triggered notices fire once per change. On SDK M and
 * below, a level of 60 or less schedules a repeating alarm that drives a background scan, which
 * reports heavy-usage apps, each package once per 24-hour window.
 */
package com.valdevo.kubattery.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.battery.core.battery.BatteryUtils;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.process.RunningAppInfo;
import com.valdevo.battery.core.process.ProcessManager;
import com.valdevo.battery.core.process.WhiteListManager;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.home.HomeState;
import com.valdevo.kubattery.function.home.OneKeyOptimizationActivity;
import com.valdevo.kubattery.function.mode.ModeManager;
import com.valdevo.kubattery.function.mode.SmartModeManager;
import com.valdevo.kubattery.function.widget.BatteryAppWidgetProvider;
import com.valdevo.kubattery.model.FlagHolder;
import com.valdevo.kubattery.model.IntentHolder;
import com.valdevo.kubattery.model.ToggleHolder;
import com.valdevo.kubattery.ui.BatteryNotifier;
import com.valdevo.kubattery.ui.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class KuBatteryService extends Service {
    /**
     * Starts at 0, so the first battery broadcast counts as a change for any level above 0.
     */
    private int lastBatteryLevel = 0;

    /**
     * Non-null once scheduleAlarm has run. Nothing here sets it back to null, so the alarm is
     * scheduled at most once per service instance.
     */
    private AlarmReceiver alarmReceiver;

    /**
     * Packages already reported by the abnormal-app notification. It is read and written on the
     * AsyncTask background thread, and cleared once more than 24 hours have passed since the
     * stored scan time.
     */
    private HashSet<String> notifiedPackages;
    private SmartModeManager smartModeManager;

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, KuBatteryService.class);
        intent.setAction("start_service");
        return intent;
    }

    public static Intent getBootIntent(Context context) {
        Intent intent = new Intent(context, KuBatteryService.class);
        intent.setAction("start_from_boot");
        return intent;
    }

    /**
     * The key travels as an extra. onStartCommand reads it back and hands it to
     * SmartModeManager.onReceive.
     */
    public static Intent getModeIntent(Context context, String key) {
        Intent intent = new Intent(context, KuBatteryService.class);
        intent.putExtra("com.valdevo.kubattery.smart.mode.extra", key);
        intent.setAction("start_from_mode");
        return intent;
    }

    /**
     * Passes true to the same call that updateBatteryStatus makes with false.
     */
    private void refreshNotification() {
        BatteryNotifier.getInstance().showBatteryNotification(this, true);
    }

    private void handleScreenEvent(String action) {
        if(Intent.ACTION_SCREEN_OFF.equals(action)){
            EventBus.getDefault().post(new ToggleHolder(false));
            // 锁屏省电
            if (SharedPrefs.getInstance().getBoolean("lock_save", false)) {
                // Screen-off app killing runs only when the "lock_save" preference is on; it
                // defaults to off.
                ProcessManager.getInstance().killAllApps(true);
            }
        }else if(Intent.ACTION_SCREEN_ON.equals(action)){
            EventBus.getDefault().post(new ToggleHolder(true));
        }
    }

    private final BroadcastReceiver systemEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if(Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
                handleScreenEvent(action);
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                BatteryMonitor.getInstance().handleIntent(intent);
                updateBatteryStatus();
            } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                BatteryMonitor.getInstance().handleIntent(intent);
                EventBus.getDefault().post(new FlagHolder(true));
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                BatteryMonitor.getInstance().handleIntent(intent);
                EventBus.getDefault().post(new FlagHolder(false));
                // Reset only on disconnect, so the flag keeps its value across battery updates
                // while the device stays plugged in.
                BatteryNotifier.getInstance().highTempNotified = false;
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                refreshNotification();
            }
        }
    };

    private final BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // Forwards the whole intent, which carries the removed package's URI, for EventBus
                // subscribers to handle.
                EventBus.getDefault().post(new IntentHolder(intent));
            }
        }
    };

    private void updateBatteryStatus() {

        // 刷新桌面小部件
        try {
            // Sends an APPWIDGET_UPDATE broadcast to the provider with all of its current widget
            // ids. Any exception is swallowed so the notification logic below still runs.
            Intent updateIntent = new Intent(this, BatteryAppWidgetProvider.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                    AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), BatteryAppWidgetProvider.class)));
            sendBroadcast(updateIntent);
        } catch (Exception e) {

        }

        BatteryMonitor monitor = BatteryMonitor.getInstance();
        int level = monitor.getState().level;
        float temperature = monitor.getState().temperature;
        BatteryNotifier.getInstance().showBatteryNotification(this, false);

        boolean hasCleaned = HomeState.getInstance().isRecentlyOptimized();
        boolean isPowerMode = ModeManager.getInstance().getModeType() > 0;
        boolean canClean = HomeState.getInstance().shouldOptimize();

        // Example: the previous level was 31 and the new one is 30, so changed is true and the
        // level-based notices below can fire. A second broadcast still at 30, such as a
        // temperature update, gives false.
        boolean changed = level != lastBatteryLevel;
        SharedPrefs sp = SharedPrefs.getInstance();

        // The full-charge notice fires only on the transition to 100. The "complete_switch"
        // preference defaults to on.
        if (level == 100 && changed && sp.getBoolean("complete_switch", true)) {
            BatteryNotifier.getInstance().showStatusNotification(KuBatteryService.this, 10001);
        }

        // 充电高温提醒.
        if (temperature > 45f && HomeState.getInstance().isRecentlyOptimizedAlert() && monitor.isCharging()) {
            // This notice is not gated on changed, so it is requested on every battery broadcast
            // while the temperature is above 45, the device is charging and
            // isRecentlyOptimizedAlert is true.
            BatteryNotifier.getInstance().showStatusNotification(KuBatteryService.this, 10004);
        }

        // 低电量弹窗提醒.
        if (sp.getBoolean("lower_power_switch", true) && changed) {
            // Fires only on a change to exactly 30, 20 or 10. The first branch needs no recent
            // optimization and mode type 0, and opens MainActivity. The second is reached when
            // hasCleaned or power mode is true and still needs !hasCleaned or !canClean. Example:
            // level 20, not cleaned, power mode on gives the second branch and opens
            // OneKeyOptimizationActivity. Cleaned and able to clean shows nothing. Both branches
            // use id 10007 with tag "noti_" plus the level.
            if ((level == 30 || level == 20 || level == 10) && !hasCleaned && !isPowerMode) {
                String lowerTitle = getString(R.string.notice_title_power_save_mode);
                String lowerContext = String.format(getString(R.string.notice_sub_power_save_mode), level);
                BatteryNotifier.getInstance().showNotification(this, lowerTitle, lowerContext,
                        MainActivity.class, 1, 10007, "noti_" + level);
            } else if ((level == 30 || level == 20 || level == 10) && (!hasCleaned || !canClean)) {
                String lowerTitle = getString(R.string.notice_title_save_power);
                String lowerContext = String.format(getString(R.string.notice_sub_save_power), level);
                BatteryNotifier.getInstance().showNotification(this, lowerTitle, lowerContext,
                        OneKeyOptimizationActivity.class, 0, 10007, "noti_" + level);
            }
        }

        // Battery <=60%.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && sp.getBoolean("usage_switch", true)) {
            // Scheduling needs SDK at most M, the "usage_switch" preference (default on), a level
            // of 60 or less, and no alarm scheduled yet.
            if (level <= 60) {
                if (alarmReceiver == null) {
                    scheduleAlarm();
                }
            }
        }

        if (changed) {
            // smartModeManager is set in onCreate, which runs before any broadcast reaches this
            // method.
            smartModeManager.onBatteryLevelChanged(level, getApplicationContext());
        }
        // Stored last so that every comparison above uses the previous level.
        lastBatteryLevel = level;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ModeManager is initialised and SmartModeManager fetched before registerReceivers.
        // Registering for the sticky ACTION_BATTERY_CHANGED delivers the current battery intent
        // straight away, so the receivers must register last.
        notifiedPackages = new HashSet<>();
        // 初始化模式管理
        ModeManager.init(getApplicationContext());
        smartModeManager = SmartModeManager.getInstance();
        HomeState.getInstance().refresh(this);

        BatteryNotifier.getInstance().startListening(getApplicationContext());
        registerReceivers();
    }

    private void registerReceivers() {
        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_SCREEN_OFF);
        intent.addAction(Intent.ACTION_SCREEN_ON);
        intent.addAction(Intent.ACTION_LOCALE_CHANGED);
        intent.addAction(Intent.ACTION_BATTERY_CHANGED);
        intent.addAction(Intent.ACTION_POWER_CONNECTED);
        intent.addAction(Intent.ACTION_POWER_DISCONNECTED);

        registerReceiver(systemEventReceiver, intent);

        IntentFilter intentRemoveFilter = new IntentFilter();
        intentRemoveFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI. Without this scheme the filter would not
        // match them.
        intentRemoveFilter.addDataScheme("package");
        registerReceiver(packageRemovedReceiver, intentRemoveFilter);
    }

    /**
     * Registers a runtime receiver for the custom action, then sets an inexact repeating alarm:
     * first after 5 minutes, then every 6 hours. It uses ELAPSED_REALTIME, which does not wake the
     * device.
     */
    private void scheduleAlarm() {
        alarmReceiver = new AlarmReceiver();
        IntentFilter intentFilter = new IntentFilter("com.valdevo.kubattery.monitor.alarm");
        registerReceiver(alarmReceiver, intentFilter);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent("com.valdevo.kubattery.monitor.alarm"), 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 5 * 60 * 1000,
                6 * 60 * 60 * 1000, pi);
    }

    private void scanRunningApps() {
        // Power <= 60, start scanning the running apps
        int level = BatteryUtils.getBatteryLevel(this);
        // Rechecks the level when the alarm fires, because the level may have risen above 60 since
        // scheduling.
        if (level <= 60) {
            AsyncTask<Void, Void, List<RunningAppInfo>> asyncTask = new AsyncTask<Void, Void, List<RunningAppInfo>>() {

                @Override
                protected List<RunningAppInfo> doInBackground(Void... params) {
                    // Both times are in seconds: 86400 is one day. On the first run the stored
                    // value is -1, so the difference is always larger and the dedup set is
                    // cleared.
                    long time = 24 * 60 * 60;
                    SharedPrefs sp = SharedPrefs.getInstance();
                    long oldTime = sp.getLong("notification_scan", -1);
                    long currentTime = System.currentTimeMillis() / 1000;
                    if (currentTime - oldTime > time) {
                        sp.putLong("notification_scan", currentTime);
                        notifiedPackages.clear();
                    }

                    List<RunningAppInfo> push = new ArrayList<>();
                    int count = 5;
                    float percent = 10.0f;

                    // The loop stops at the first entry under 10 percent, so later entries are not
                    // checked. It collects at most 5 packages, skipping excluded and already
                    // reported ones. Example: usage of 40, 25, 12, 9 and 30 percent yields at most
                    // the first three.
                    List<RunningAppInfo> infos = ProcessManager.getInstance().
                            getRankedUsage(true, true, "com.valdevo.kubattery");

                    if (infos != null && infos.size() > 0) {
                        for (RunningAppInfo info : infos) {
                            if (info.percent < percent) {
                                break;
                            }

                            if (isExcluded(info) || notifiedPackages.contains(info.packageName)) {
                                continue;
                            }

                            notifiedPackages.add(info.packageName);
                            push.add(info);

                            if (push.size() >= count) {
                                break;
                            }
                        }
                    }
                    return push;
                }

                @Override
                protected void onPostExecute(List<RunningAppInfo> infos) {
                    if (infos != null && infos.size() > 0) {
                        // Runs on the main thread. An empty result posts no notification.
                        BatteryNotifier.getInstance().showAbnormalAppNotification(KuBatteryService.this, infos);
                    }
                }
            };
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private boolean isExcluded(RunningAppInfo app) {
        boolean isExclusion = false;
        // System apps are never excluded. Other apps are excluded only if they are on the
        // no-remind list.
        if (!app.isSystem) {
            isExclusion = WhiteListManager.getInstance().isNoRemindApp(app.packageName);
        }
        return isExclusion;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Under START_STICKY the system may restart the service with a null intent. Returning
        // START_STICKY again keeps it restartable.
        if (intent == null) {
            return START_STICKY;
        }
        String action = intent.getAction();
        if (action == null) {
            return START_STICKY;
        }
        switch (action) {
            case "start_service":
                refreshNotification();
                break;
            case "start_from_boot":
                refreshNotification();
                // Only the boot path schedules the smart-mode alarm, with 0 as its argument.
                smartModeManager.scheduleAlarm(getApplicationContext(), 0);
                break;
            case "start_from_mode":
                smartModeManager.onReceive(getApplicationContext(), intent.getStringExtra("com.valdevo.kubattery.smart.mode.extra"));
                break;
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 注销广播.
        unregisterReceiver(systemEventReceiver);
        BatteryNotifier.getInstance().stopListening();
        // Restarts itself with an intent that has no action. onStartCommand accepts this and does
        // nothing more with it.
        startService(new Intent(this, KuBatteryService.class));
    }

    private class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each alarm firing triggers a scan, which then applies its own level check.
            scanRunningApps();
        }
    }
}
