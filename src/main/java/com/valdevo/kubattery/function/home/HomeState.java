/*
 * Holds the home screen's view of device settings and optimization history as public fields on one
 * process-wide instance. refresh re-reads each flag from the mode manager and shared preferences,
 * and shouldOptimize combines those flags into a single yes/no; until refresh runs, the fields
 * hold the defaults set by reset. The hotspot client count is filled in later by a background
 * thread that probes the ARP table, so connectedCount can still be stale right after refresh
 * returns. The kill-list methods persist which apps were last cleared and when, so a repeat within
 * 30 minutes can be reported as already done.
 */
package com.valdevo.kubattery.function.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.function.mode.ModeManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

public class HomeState {
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static HomeState instance = null;
    /**
     * Preference keys for the time in seconds of the last kill-list save, the pending app count at
     * that save, and the saved kill-list text.
     */
    private static final String OPTIMIZE_LAST_TIME = "opt_last_time";
    private static final String OPTIMIZE_LAST_APP = "opt_last_app";
    private static final String OPTIMIZE_KILL_APP = "opt_kill_app";
    public boolean started = false;

    /**
     * -1 means the hotspot is off or not yet counted; otherwise it is the number of neighbours
     * that answered a reachability probe.
     */
    public int connectedCount;

    public boolean lockSave;
    public int threshold;
    public int delay;
    public boolean pending;
    public boolean muted;
    public boolean inactive;
    public boolean disabled;
    public boolean ready;


    public boolean screenLocked;
    public boolean suspended;
    public boolean hasRule;
    public boolean chargingReminder;
    public boolean ignored;

    public boolean autoMode;

    public int pendingAppCount;
    public boolean appsKilled;
    public int lastOptTime;
    public int lastOptApp;
    /**
     * Text form of the last saved list as built by Arrays.toString, for example "[a, b]"; it is
     * searched by substring and never parsed.
     */
    private String killList;

    ModeManager modeManager;




    private HomeState() {
        reset();
    }

    /**
     * Puts every flag back to its default and reloads the persisted optimization history. The
     * value -1 in connectedCount, threshold and delay marks them as not yet loaded.
     */
    public void reset(){
        connectedCount = -1;

        lockSave = false;
        threshold = -1;
        delay = -1;
        pending = false;
        muted = false;
        inactive = false;

        disabled = false;
        screenLocked = false;
        suspended = false;
        hasRule = false;
        chargingReminder = false;
        ignored = false;

        autoMode = false;
        ready = false;


        pendingAppCount = 0;
        appsKilled = false;

        lastOptTime = SharedPrefs.getInstance().getInt(OPTIMIZE_LAST_TIME, 0);
        lastOptApp = SharedPrefs.getInstance().getInt(OPTIMIZE_LAST_APP, 0);
        killList = SharedPrefs.getInstance().getString(OPTIMIZE_KILL_APP, "");

        // The mode manager reference is cached here and fetched again at the start of refresh.
        modeManager = ModeManager.getInstance();
    }

    public void setDelay(int seconds){
        modeManager.setScreenTimeout(seconds);
    }

    /**
     * The auto flag is read back by loadThreshold on the next refresh, which then reports a fixed
     * threshold of 10.
     */
    public void setLimit(int brightness,boolean auto) {
        autoMode = auto;
        modeManager.applyBrightness(brightness);
    }

    private enum WifiApState {
        WIFI_AP_STATE_DISABLING,
        WIFI_AP_STATE_DISABLED,
        WIFI_AP_STATE_ENABLING,
        WIFI_AP_STATE_ENABLED,
        WIFI_AP_STATE_FAILED
    }

    /**
     * When the hotspot is on, the count is updated asynchronously, so connectedCount keeps its
     * previous value until the probe thread reports.
     */
    public void refreshConnected(Context context) {
        if (!isHotspotEnabled(context)) {
            connectedCount = -1;
        } else {
            countReachableDevices(500, new CountListener() {
                @Override
                public void onCount(int count) {

                    connectedCount = count;
                }
            });
        }
    }

    /**
     * Counts the apps in the list that are not in the saved kill list. For example, saved text
     * "[a, c]" and list [a, b] give pendingAppCount 2, then 1 once a is found; b is missing, so
     * appsKilled is false and the new list is saved.
     */
    public void updateKillList(List<String> list) {
        pendingAppCount = list.size();
        boolean allKilled = true;
        for (String t : list){
            // contains is a substring test on the saved text, so a name that appears inside a
            // longer saved name also counts as found.
            if(!killList.contains(t)){
                allKilled = false;
            }else{
                pendingAppCount--;
            }
        }
        // Even when every app is already listed, appsKilled is true only if the last save was
        // under 30 minutes ago; an empty list counts as all killed.
        appsKilled = allKilled && isRecentlyOptimized();
        // Saving happens only after pendingAppCount is final, because saveKillList persists that
        // count.
        if(!appsKilled){
            saveKillList(list);
        }
    }

    public void setEnabled(boolean enabled) {
        modeManager.setWifiState(enabled);
    }

    /**
     * Returns the result of the reflective call, or false when the call fails and the tethering
     * settings screen is opened instead.
     */
    public boolean toggleHotspot(Context context,boolean enabled){

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        try {
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);

            enabled = (Boolean) method.invoke(wifiManager, null, enabled);
            // The client count is cleared so the next refresh counts again.
            connectedCount = -1;
        } catch (Exception e) {
            // Hidden API unavailable: open the system tethering screen instead
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName componentName = new ComponentName("com.android.settings",
                    "com.android.settings.TetherSettings");
            intent.setComponent(componentName);
            // The new-task flag lets the activity start from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);


            enabled = false;
        }

        return enabled;
    }

    public void saveKillList(List<String> list){
        // The timestamp is stored in whole seconds cast to int, matching the subtraction in
        // isRecentlyOptimized.
        killList = Arrays.toString(list.toArray());
        lastOptTime = (int) (System.currentTimeMillis() / 1000);
        SharedPrefs.getInstance().putInt(OPTIMIZE_LAST_TIME, lastOptTime);
        SharedPrefs.getInstance().putInt(OPTIMIZE_LAST_APP, pendingAppCount);
        SharedPrefs.getInstance().putString(OPTIMIZE_KILL_APP, killList);
    }

    /**
     * True only when connectedCount is -1, lock-save and the charging reminder are on, and the
     * wifi, location, bluetooth, haptic, sound and auto-sync flags loaded by refresh are all off.
     */
    public boolean shouldOptimize() {
        return connectedCount == -1 && lockSave && !pending && !muted && !inactive && !disabled
                && !screenLocked&& !suspended && chargingReminder;
    }

    public boolean isHotspotEnabled(Context context) {
        return getWifiApState(context) == WifiApState.WIFI_AP_STATE_ENABLED;
    }

    /**
     * Calls getWifiApState on the WifiManager through reflection and maps the returned int onto
     * the enum's declaration order.
     */
    private WifiApState getWifiApState(Context context) {
        WifiApState state;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        try {

            Method method = wifiManager.getClass().getMethod("getWifiApState");
            int tmp = (Integer) method.invoke(wifiManager);


            // Values of 10 and above are shifted down by 10; for example, 13 becomes 3, which is
            // WIFI_AP_STATE_ENABLED, the same result as a raw 3.
            if (tmp >= 10) {
                tmp = tmp - 10;
            }

            // An index outside 0 to 4 throws here and lands in the catch below, which gives
            // WIFI_AP_STATE_FAILED.
            state = WifiApState.class.getEnumConstants()[tmp];

        } catch (Exception e) {

            Log.e(this.getClass().toString(), "", e);
            state = WifiApState.WIFI_AP_STATE_FAILED;
        }


        return state;
    }

    /**
     * Builds the instance on first use; later calls return the same object.
     */
    public static HomeState getInstance() {
        if (instance == null) {
            instance = new HomeState();
        }
        return instance;
    }


    private interface CountListener {
        void onCount(int count);
    }

    /**
     * Counts hotspot clients in two steps: it starts a shell command to flush the neighbour cache,
     * then a new thread scans the ARP table and probes each candidate address.
     */
    private void countReachableDevices(final int timeout, final CountListener callback) {

        Runtime runtime = Runtime.getRuntime();
        try {
            // A failure to start the command is only logged; the scan still runs.
            runtime.exec("sh ip -s -s neigh flush all", null, new File("/proc/net"));
        } catch (IOException e) {
            Log.e("eeee", "e ");
            e.printStackTrace();
        }

        Runnable t = new Runnable() {
            @Override
            public void run() {
                BufferedReader bufferedReader = null;
                String line;
                int count = 0;
                try {
                    bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
                    // Each probe can block for up to timeout milliseconds, so with refresh's 500
                    // ms, ten candidates can take about five seconds before the callback fires.
                    while ((line = bufferedReader.readLine()) != null) {
                        String[] splitted = line.split(" +");
                        // Six-field lines are read as address, type, flags, hardware address, mask
                        // and device, and only entries with flags 0x2 on a device whose name
                        // starts with "s" are probed. Lines with another layout are probed when
                        // their fourth field looks like a colon-separated hardware address.
                        if (splitted.length == 6) {
                            if (splitted[2].equals("0x2") && splitted[5].startsWith("s")) {
                                InetAddress inetAddress = InetAddress.getByName(splitted[0]);
                                if (inetAddress.isReachable(timeout)) {
                                    count++;
                                }
                            }
                        } else if (splitted.length >= 4 && splitted[3].matches("..:..:..:..:..:..")) {
                            InetAddress inetAddress = InetAddress.getByName(splitted[0]);
                            if (inetAddress.isReachable(timeout)) {
                                count++;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any read or lookup error ends the scan, and the count reached so far is
                    // still reported.
                    Log.e(this.getClass().toString(), e.toString());
                } finally {
                    try {
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                    } catch (IOException e) {
                        Log.e(this.getClass().toString(), e.getMessage());
                    }
                }
                // Runs on the worker thread, so the listener's write to connectedCount happens off
                // the caller's thread.
                callback.onCount(count);
            }
        };
        Thread thread = new Thread(t);
        thread.start();
    }

    public void loadPending(){
        pending = modeManager.isWifiEnabled();
    }

    private void loadLockSave(){
        lockSave = SharedPrefs.getInstance().getBoolean("lock_save", false);
    }

    /**
     * Without auto mode, ready mirrors the auto-brightness setting and threshold takes the current
     * brightness; with auto mode, threshold is fixed at 10 and ready keeps its last value.
     */
    private void loadThreshold(){
        if(!autoMode){
            if(modeManager.isAutoBrightness()){
                ready = true;
            }else{
                ready = false;
            }

            threshold = modeManager.getBrightness();
        }else{
            threshold = 10;
        }

    }

    private void loadDelay(){
        delay = modeManager.getScreenTimeout();
    }

    private void loadMuted(){
        muted = modeManager.isLocationEnabled();
    }
    private void loadInactive(){
        inactive = modeManager.isBluetoothEnabled();
    }

    private void loadDisabled(){
        disabled = modeManager.isHapticEnabled();
    }

    private void loadNotified(){
        // screenLocked holds the sound state, which shouldOptimize requires to be off.
        screenLocked = modeManager.isSoundOn();
    }

    private void loadSuspended(){
        suspended = modeManager.isAutoSyncEnabled();
    }

    private void loadHasRule(){
        // A mode type of 1 or more counts as having a rule.
        hasRule = modeManager.getModeType() >= 1;
    }



    /**
     * Reloads every flag; the hotspot count may arrive after this method returns.
     */
    public void refresh(Context context) {
        // ModeManager.init may run after this instance was made (the home tab reads it first).
        modeManager = ModeManager.getInstance();
        loadPending();

        refreshConnected(context);
        loadLockSave();
        loadThreshold();
        loadDelay();
        loadMuted();
        loadInactive();
        loadNotified();
        loadSuspended();
        loadHasRule();
        loadChargingReminder();

        loadDisabled();
    }

    /**
     * For example, a save 600 s ago gives 600 < 1800, so true; the default lastOptTime of 0 gives
     * false.
     */
    public boolean isRecentlyOptimized() {
        // within the last 30 minutes
        return System.currentTimeMillis() / 1000L - lastOptTime < 1800L;
    }

    /**
     * The high-temperature alert while charging asks for attention only when no optimization ran
     * in the last 30 minutes.
     */
    public boolean isRecentlyOptimizedAlert() {
        return !isRecentlyOptimized();
    }

    public void toggleLockSave(){
        // Writes the inverse of the cached flag, so lockSave must be current beforehand; the
        // reload then picks up the stored value.
        SharedPrefs.getInstance().putBoolean("lock_save", !lockSave);
        loadLockSave();
    }

    public boolean loadChargingReminder(){
        chargingReminder = SharedPrefs.getInstance().getBoolean("charging_monitor_reminder", true);
        return chargingReminder;
    }

    public void toggleChargingReminder(){
        // Same inverse-then-reload pattern as toggleLockSave; the reminder defaults to on when
        // never set.
        SharedPrefs.getInstance().putBoolean("charging_monitor_reminder", !chargingReminder);
        loadChargingReminder();
    }

    public void runOptimize(){
        modeManager.openLocationSettings();
    }

    public void enableMode() {
         // Applies mode type 1 and then re-reads the mode type, so hasRule turns true if the
         // manager now reports 1 or more.
         modeManager.applyModeType(1);
         loadHasRule();
    }

    public void releaseMode(){
        modeManager.enableAutoBrightness();
    }
}
