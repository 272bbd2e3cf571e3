/*
 * Switches the device between saved power modes automatically, by a daily time window and by
 * battery level. The time window runs as a chain of alarms: scheduleAlarm sets one alarm for the
 * start or end of the window, SmartModeReceiver hands it to onReceive, and onReceive applies or
 * ends the mode and then schedules the opposite alarm. Battery changes come in through
 * onBatteryLevelChanged, which applies the power mode once the level matches the stored threshold.
 * Settings are read from SharedPrefs on every call. The static currentState and the cached
 * modeList are shared by the notification builders and the package-private getters.
 */
package com.valdevo.kubattery.function.mode;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.battery.core.database.ModeBean;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.BatteryNotifier;
import com.valdevo.kubattery.ui.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 智能模式管理类(根据时间和电量自动切换模式)
 */
public class SmartModeManager {

    /**
     * Static, so every caller sees one value; -1 means no smart mode has fired yet or resetState
     * was called, 0 means the time window ended, and 1 means a time or power rule is in force
     * (isActive tests for a value above 0).
     */
    private static int currentState = -1;// 当前的定时状态：1为使用状态，0为挂起状态
    private static SmartModeManager instance;
    private SharedPrefs preferences = SharedPrefs.getInstance();
    private BatteryMonitor batteryModeManager = BatteryMonitor.getInstance();
    private AlarmManager alarmManager;
    /**
     * Starts empty and is filled by onReceive when it is empty, or refreshed by loadModeNames;
     * getModeName, getModeIdAt and findModeIndex only see modes that were loaded this way.
     */
    private List<ModeBean> modeList = new ArrayList<>();

    private static long oneDayMillis = 24 * 60 * 60 * 1000;

    private SmartModeManager() {
    }

    /**
     * Creates the single instance lazily on the first call; no lock is taken.
     */
    public static SmartModeManager getInstance() {
        if (instance == null) {
            instance = new SmartModeManager();
        }
        return instance;// 单例模式
    }

    /**
     * 开启智能闹钟唤醒提醒
     */
    private void enterSmartTimeMode(Context context) {
        // The window alarm may still fire after the user turns the rule off, so nothing happens
        // unless the time rule is still enabled.
        if (isSmartTimeEnabled()) {
            currentState = 1;
            BatteryNotifier.getInstance()
                    .showNotification(context,
                            context.getString(R.string.mode_smart_notification_enabled),
                            buildSmartTimeSummary(context), MainActivity.class,
                            1, 10006, "noti_smart");
            int targetMode = preferences.getInt("mode_smart_by_time_mode", -1);
            logd("[enter smart time do]" + targetMode);
            // The mode is applied after the notification, using the stored mode id; -1 is passed
            // as it is when no mode was chosen.
            ModeManager.getInstance().applyModeId(targetMode);
        }
    }

    /**
     * 计算下一次闹钟的具体时间
     */
    private long computeAlarmTime(int alarmType){

        // Holds start hour, start minute, end hour and end minute as strings; Integer.parseInt
        // below throws NumberFormatException if a stored value is not numeric.
        String[] times = getSmartTimeParts();
        logd("time set " + times[0] + " " + times[1] + " " + times[2] + " " + times[3]);

        Calendar c =  Calendar.getInstance();
        // Keeps seconds, while curTime below drops them, so the alarm lands the same number of
        // seconds past the target minute as now is past the current minute (21:00:40 with start
        // 22:00 gives 22:00:40).
        long currentTime = c.getTimeInMillis();

        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentMin = c.get(Calendar.MINUTE);
        logd("current time " + currentHour + " " + currentMin + " alarm type " + (alarmType == 0 ? "start" : "end"));

        // 用分钟来计算时间长短
        int endTime = Integer.parseInt(times[2]) * 60 + Integer.parseInt(times[3]);
        int startTime = Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1]);
        int curTime = currentHour * 60 + currentMin;

        if(alarmType == 1) {

            /*
             结束时间分两种情况：
             1. 结束时间是当天
             2. 结束时间是第二天
             */

            int curRemoveEnd = curTime - endTime;
            logd("[alarm end] " + curRemoveEnd + " " + (startTime - endTime));


            // 当前时间大于设定结束时间，并且开始和结束不在同一天，则计算到第二天早上关闭的时间
            if(curRemoveEnd > 0 && startTime - endTime >= 0){
                // Window crosses midnight and now is after its end, so the alarm is the time left
                // until midnight plus the end time. Example: 22:00-06:00 at 23:30 gives curTime
                // 1410 and endTime 360, so 30 minutes to midnight plus 6 hours, 6.5 hours from
                // now.
                return currentTime + (oneDayMillis - curTime * 60 * 1000) + endTime * 60 * 1000;
            }else{
                // Otherwise the distance between now and the end, in minutes, is used as the delay
                // in either direction; at 05:00 with end 06:00 this gives 60 minutes.
                return currentTime + Math.abs(curRemoveEnd)* 60 * 1000;
            }

        }else{
            // 开始时间，直接计算到时间长度就好,这里不需要区分当天和第二天
            int curRemoveStart = curTime - startTime;
            logd("[alarm start] " + curRemoveStart);

            // Start time already passed today, so the alarm goes one day ahead minus the elapsed
            // minutes. Example: start 22:00 at 23:30 gives 90, so 24 h minus 90 min is 22:00
            // tomorrow; at 21:00 the value is -60 and the alarm is 60 minutes away.
            if(curRemoveStart > 0){
                return currentTime + oneDayMillis - curRemoveStart * 60 * 1000;
            }else{
                return currentTime + Math.abs(curRemoveStart) * 60 * 1000;
            }

        }
    }

    /**
     * 关闭智能闹钟唤醒提醒
     */
    private void exitSmartTimeMode(Context context) {
        if (isSmartTimeEnabled()) {
            // Marks the window as suspended and replaces the notification, which uses the same id
            // 10006 as the start one; the active mode is not changed here.
            currentState = 0;
            BatteryNotifier.getInstance()
                    .showNotification(context,
                            context.getString(R.string.mode_smart_schedule_by_time_end),
                            context.getString(R.string.mode_smart_schedule_by_time_end_desc),
                            MainActivity.class, 1,
                            10006, "noti_smart");
        }
    }

    private void showSmartPowerNotification(Context context) {
        currentState = 1;
        BatteryNotifier.getInstance()
                .showNotification(context,
                        context.getString(R.string.mode_smart_notification_enabled),
                        buildPowerSummary(context), MainActivity.class,
                        1, 10005, "noti_smart");
    }

    private boolean isSmartTimeEnabled() {
        return preferences.getBoolean("mode_smart_by_time", false);
    }

    /**
     * 判断是否设置了根据电量运行模式
     */
    private boolean shouldSwitchByPower() {
        // True only when the power rule is on and it is not the case that the user asked to skip
        // it while charging and the battery is charging.
        return preferences.getBoolean("mode_smart_by_power", false)
                && !(preferences.getBoolean("mode_smart_by_power_charge", false) && batteryModeManager
                .isCharging());
    }

    private String[] getSmartTimeParts() {
        // Defaults give a 22:00 to 06:00 window when the user never set one.
        return new String[]{preferences.getString("mode_smart_by_time_start_hour", "22"),
                preferences.getString("mode_smart_by_time_start_minute", "00"),
                preferences.getString("mode_smart_by_time_end_hour", "06"),
                preferences.getString("mode_smart_by_time_end_minute", "00")};
    }

    private void logd(String s){
        Log.d(">>> smart mode manager", s);
    }

    /**
     * 监听电量改变的过程
     */
    public void onBatteryLevelChanged(int level, Context context) {
        logd("[enter smart power before] level=" + level);
        if (shouldSwitchByPower()) {
            int setLevel = preferences.getInt("mode_smart_by_power_value", 20);
            logd("[enter smart power judge] set level=" + setLevel);
            // Requires an exact match, so with a threshold of 20 the mode is applied when the
            // reported level is 20 and not when a report goes from 21 straight to 19; it is
            // applied again at each report of that level.
            if (setLevel == level) {
                showSmartPowerNotification(context);
                int targetMode = preferences.getInt("mode_smart_by_power_mode", -1);
                logd("[enter smart power do]" + targetMode);
                ModeManager.getInstance().applyModeId(targetMode);
            }
        }
    }

    /**
     * 取消所有闹钟
     */
    void cancelAlarms(Context context) {
        // The AlarmManager is fetched once and reused; either this method or scheduleAlarm may be
        // first to need it.
        if(alarmManager == null){
            alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
        }

        // 取消进入节能和退出节能的模式
        Intent alarm = new Intent(context, SmartModeReceiver.class);
        alarm.setAction(SmartModeReceiver.ACTION_START);
        PendingIntent startAlarmPending = PendingIntent
                .getBroadcast(context, 0, alarm,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(startAlarmPending);

        alarm.setAction(SmartModeReceiver.ACTION_END);
        PendingIntent endAlarmPending = PendingIntent
                .getBroadcast(context, 0, alarm,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(endAlarmPending);

    }

    /**
     * 设置下一次的闹钟
     */
    public void scheduleAlarm(Context context, int type) {
        // 执行 type 成功后会触发另一个闹钟，所以在设置前需要取消原来的所有闹钟

        cancelAlarms(context);
        // When the time rule is off the old alarms are cancelled and no new one is set, which ends
        // the chain.
        if (isSmartTimeEnabled()){
            if(alarmManager == null){
                alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            }
            Intent alarm = new Intent(context, SmartModeReceiver.class);
            // Type 0 schedules the start of the window and any other value the end.
            String action = type == 0 ? SmartModeReceiver.ACTION_START : SmartModeReceiver.ACTION_END;
            alarm.setAction(action);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarm,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            long atMillis = computeAlarmTime(type);

            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat.getInstance();
            logd("next alarm at "+ simpleDate.format(new Date(atMillis)) + " type " + action);

            // Before KitKat the alarm repeats every 15 minutes; from KitKat on it fires once at
            // atMillis, and the next one is set by onReceive.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, atMillis, 15 * 60 * 1000,
                        pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, atMillis, pendingIntent);
            }
        }
    }

    public void onReceive(Context context, String action) {
        logd("[on receive] "+ action);
        // Empty or null actions are ignored, so no new alarm is scheduled for them.
        if (!TextUtils.isEmpty(action)) {

            // Loads the modes on first use so the notification summary can show the mode name.
            if (modeList.size() == 0) {
                modeList = ModeManager.getInstance().getModes();
            }

            // Any non-empty action other than ACTION_START is handled as the end of the window.
            if (action.equals(SmartModeReceiver.ACTION_START)) {
                logd("[enter smart by time]");
                // 开启智能运行
                enterSmartTimeMode(context.getApplicationContext());

                // 设定下一次唤醒：结束使用
                scheduleAlarm(context.getApplicationContext(),1);

            } else {
                logd("[exit smart by time]");
                // 关闭智能运行
                exitSmartTimeMode(context.getApplicationContext());

                // 设定下一次唤醒：开启使用
                scheduleAlarm(context.getApplicationContext(),0);
            }
        }
    }

    boolean isModeActive(int modeId) {
        // True when the mode is the target of an enabled power rule or an enabled time rule,
        // whether or not that rule has fired.
        return (preferences.getBoolean("mode_smart_by_power", false) && modeId == preferences.getInt(
                "mode_smart_by_power_mode", -1))
                || (preferences.getBoolean("mode_smart_by_time", false) && modeId == preferences
                .getInt("mode_smart_by_time_mode", -1));
    }

    boolean isRtl(View v) {
        return ViewCompat.getLayoutDirection(v) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    SharedPrefs getPreferences() {
        return preferences;
    }

    boolean isActive() {
        return currentState > 0;
    }

    int getState() {
        return currentState;
    }

    String getModeName(int modeId) {
        // Returns the first mode with that id, or an empty string when modeList has not been
        // loaded or has no such mode.
        for (ModeBean mode : modeList) {
            if (mode.id == modeId) {
                return mode.name;
            }
        }
        return "";
    }

    String buildSmartTimeSummary(Context context) {
        String[] times = getSmartTimeParts();
        int modeId = preferences.getInt("mode_smart_by_time_mode", -1);
        // Example with defaults: "22:00-06:00 " followed by the use text, the mode name and the
        // mode text, separated by spaces.
        return times[0] + ":" + times[1] + "-" + times[2] + ":" + times[3] + " "
                + context.getString(R.string.mode_smart_use) + " " + getModeName(modeId) + " "
                + context.getString(R.string.mode_smart_mode);
    }

    int getModeIdAt(int index) {
        // List.get throws for an index outside modeList; the null check only covers null entries.
        ModeBean mode = modeList.get(index);
        return mode != null ? mode.id : -1;
    }

    String buildPowerSummary(Context context) {
        int level = preferences.getInt("mode_smart_by_power_value", 20);
        int modeId = preferences.getInt("mode_smart_by_power_mode", -1);
        // The %% in the format prints a literal percent sign, so a threshold of 20 shows as " 20%
        // " between the texts.
        return context.getString(R.string.mode_smart_schedule_by_power_lower)
                + String.format(" %1$s%% ", level) + context.getString(R.string.mode_smart_use)
                + " " + getModeName(modeId) + " " + context.getString(R.string.mode_smart_mode);
    }

    void resetState() {
        currentState = -1;
    }

    int findModeIndex(int modeId) {
        int size = modeList.size();
        for (int i = 0; i < size; i++) {
            if (modeId == modeList.get(i).id) {
                return i;
            }
        }
        // An id that is not in modeList maps to index 0, the first mode, rather than to an error
        // value.
        return 0;
    }

    List<String> loadModeNames() {
        // Replaces the cached modeList, so later name and index lookups use this fresh list.
        modeList = ModeManager.getInstance().getModes();
        List<String> result = new java.util.ArrayList<>();
        for (ModeBean mode : modeList) {
            result.add(mode.name);
        }
        return result;
    }
}
