/*
 * Holds the device power modes and applies one by writing system settings: brightness, screen
 * timeout, Wi-Fi, mobile data, Bluetooth, auto-sync, ringer and haptic feedback. init builds the
 * single instance, reads the last mode type and id from SharedPrefs, and starts an async load that
 * replaces the mode list with three built-in modes plus custom ones from ModeDbHelper. Requests
 * that arrive before the list is ready are parked in pendingModeId and applied when the load
 * finishes. Applying a mode stores it in prefs and can rescale BatteryMonitor by the ratio of the
 * two modes' scores. Setting writes that throw send the user to the write-settings screen.
 */
package com.valdevo.kubattery.function.mode;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;

import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.battery.core.database.ModeBean;
import com.valdevo.battery.core.database.ModeDbHelper;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.model.ModeListLoadedEvent;
import com.valdevo.kubattery.util.DeviceHelper;
import com.valdevo.kubattery.util.ToastHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ModeManager {

    /**
     * Set only by init; getInstance returns null until init has run.
     */
    private static ModeManager instance;
    /**
     * Static table indexed by mode type; applyMode overwrites index 4 with the score of a type-4
     * mode each time one is applied.
     */
    public static float[] levels;
    private Context context;
    /**
     * The whole list is swapped for a new one when loading ends, so a reader holds either the old
     * list or the finished new one, never a half-filled list.
     */
    private volatile ArrayList<ModeBean> modes;
    /**
     * Starts true and is cleared by the background load once the list is in place; setIdle can
     * also change it from outside.
     */
    private boolean idle;
    /**
     * Guards loadModes against a second concurrent load and tells applyModeId to defer.
     */
    private boolean loading;
    private int modeId;
    /**
     * Zero means no deferred request, so a request for id 0 cannot be deferred.
     */
    private int pendingModeId;
    private int modeType;

    static {
        levels = new float[] {
                0,
                0.1f, // general
                0.3f, // prolong
                0.2f,
                0.4f,
        };
    }

    /**
     * The list is empty until the background load ends, so findModeById returns null and
     * applyModeId defers during that time.
     */
    private ModeManager(Context context) {
        this.context = context;
        modes = new ArrayList<>();
        idle = true;
        pendingModeId = 0;
        SharedPrefs prefs = SharedPrefs.getInstance();
        modeType = prefs.getInt("mode_type", 0);
        modeId = prefs.getInt("mode_id", 0);
        loadModes(context);
    }

    /**
     * Raises the stored brightness ceiling from its default of 100 to 255 when the current system
     * brightness shows the device uses a wider range. Example: stored 100, system brightness 180,
     * so 180 > 100 on both checks and 255 is written; with system brightness 90 nothing changes.
     */
    private void adjustMaxPower() {
        SharedPrefs prefs = SharedPrefs.getInstance();
        int maxPower = prefs.getInt("mode_max_power", 100);
        try {
            ContentResolver resolver = context.getContentResolver();
            final int sysBrightness = Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
            if (sysBrightness > 100) {
                if (sysBrightness > maxPower) {
                    prefs.putInt("mode_max_power", 255);
                }
            }
        } catch (Exception e) {
            //Settings.System.SCREEN_BRIGHTNESS not found
            e.printStackTrace();
        }
    }

    private void disableAutoSync() {
        ContentResolver.setMasterSyncAutomatically(false);
    }

    private void enableAutoSync() {
        ContentResolver.setMasterSyncAutomatically(true);
    }

    /**
     * Writing Settings.System values needs write-settings access; when the write throws, the user
     * is sent to grant it.
     */
    private void disableHapticFeedback() {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        } catch (Exception e) {
            e.printStackTrace();
            requestWriteSettings();
        }
    }

    private void enableHapticFeedback() {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        } catch (Exception e) {
            e.printStackTrace();
            requestWriteSettings();
        }
    }

    /**
     * Sets the ringer to silent and stops any vibration in progress; every failure, including a
     * missing vibrator service, is swallowed.
     */
    private void silentMode() {
        try {
            AudioManager audioManager = (AudioManager)
                    context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                vibrator.cancel();
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Switches the ringer to vibrate and gives a 200 ms pulse when the device can vibrate.
     */
    private void vibrateMode() {
        try {
            AudioManager audioManager = (AudioManager)
                    context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(200);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    private void setRingerSilent() {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void setRingerNormal() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    public static ModeManager getInstance() {
        return instance;
    }

    /**
     * Each call replaces the instance and starts a fresh load, so it should run once before any
     * getInstance caller.
     */
    public static void init(Context context) {
        instance = new ModeManager(context);
        instance.adjustMaxPower();
    }

    private void disableAutoBrightness() {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Exception e) {
            e.printStackTrace();
            requestWriteSettings();
        }
    }

    /**
     * Each score gets 1 added, so an unknown id counts as 0 and the divisor is never below 1 when
     * scores are non-negative. Example: old score 0.1, new score 0.3 gives 1.3 / 1.1, about 1.18;
     * both ids unknown gives 1.0.
     */
    public float getPowerRatio(int fromModeId, int targetModeId) {

        ModeBean oldMode = findModeById(fromModeId);
        ModeBean newMode = findModeById(targetModeId);
        float oldScore = 1F;
        if (oldMode != null) {
            oldScore += oldMode.score();
        }
        float newScore = 1F;
        if (newMode != null) {
            newScore += newMode.score();
        }
        return newScore / oldScore;
    }

    /**
     * While the list is loading or empty, only the latest id is remembered and onPostExecute
     * applies it later; an unknown id on a loaded list is ignored.
     */
    public void applyModeId(int id) {
        if (loading || modes.isEmpty()) {
            pendingModeId = id;
        } else {
            ModeBean mode = findModeById(id);
            if (mode != null) {
                applyMode(mode);
            }
        }
    }

    public void applyMode(ModeBean mode) {
        applyMode(mode, true);
    }

    /**
     * The old id is captured before modeId changes so the battery ratio compares the previous mode
     * with the new one.
     */
    public void applyMode(ModeBean mode, boolean updateBattery) {
        int oldModeId = modeId;
        modeType = mode.mode;
        modeId = mode.id;
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.putInt("mode_type", mode.mode);
        prefs.putInt("mode_id", mode.id);

        // 0 - brightness, 1 - timeout, 2 - wifi, 3 - mobile data, 4 - bluetooth,
        // 5 - auto-sync, 6 - silent or vibrate, 7 - sound, 8 - haptic
        if (mode.settings[0] == 0) {
            enableAutoBrightness();
        } else {
            applyBrightness(mode.settings[0]);
        }
        // The value is in seconds and is turned into milliseconds here; 0 or below leaves the
        // current timeout untouched.
        if (mode.settings[1] > 0) {
            setScreenTimeout(mode.settings[1] * 1000);
        }
        // Zero turns Wi-Fi off, 2 turns it on, and any other value leaves it as it is.
        if (mode.settings[2] == 0) {
            disableWifi();
        } else if (mode.settings[2] == 2) {
            enableWifi();
        }
        // Only 1 enables mobile data; every other value disables it.
        setMobileDataByReflection(mode.settings[3] == 1);

        if (mode.settings[4] == 0) {
            disableBluetooth();
        } else {
            enableBluetooth();
        }

        if (mode.settings[5] == 0) {
            disableAutoSync();
        } else {
            enableAutoSync();
        }
        if (mode.settings[6] == 0) {
            silentMode();
        } else {
            vibrateMode();
        }
        // This runs after the settings[6] step, so the ringer mode left in place is the one chosen
        // here.
        if (mode.settings[7] == 0) {
            setRingerSilent();
        } else {
            setRingerNormal();
        }
        if (mode.settings[8] == 0) {
            disableHapticFeedback();
        } else {
            enableHapticFeedback();
        }

        // Clears any deferred request so onPostExecute will not apply an older id over this mode.
        pendingModeId = 0;

        Tracker tracker = Tracker.getInstance();
        switch (modeType) {
            case 1:
                tracker.init(context, "mode_general");
                break;
            case 2:
                tracker.init(context, "mode_prolong");
                break;
            case 3:
                tracker.init(context, "mode_sleep");
                break;
            case 4:
                levels[4] = mode.score();
                break;
            default:
                break;
        }

        // applyModeType passes false, so choosing a mode by type leaves the battery estimate
        // unscaled.
        if (updateBattery) {
            float scale = getPowerRatio(oldModeId, modeId);
            BatteryMonitor.getInstance().applyScale(scale);
        }
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }

    /**
     * Estimates the battery figure that would apply after switching, using the same score ratio as
     * applyMode without changing any state.
     */
    public int estimateBatteryLife(int fromModeId, int targetModeId) {
        float scale = getPowerRatio(fromModeId, targetModeId);
        return BatteryMonitor.getInstance().getScaledDelta(scale);
    }

    public ArrayList<ModeBean> getModes() {
        return modes;
    }

    /**
     * Applies only the first mode whose type matches, in list order; if none matches nothing
     * happens.
     */
    public void applyModeType(int type) {
        for (ModeBean mode : modes) {
            if (mode.mode == type) {
                applyMode(mode, false);
                break;
            }
        }
    }

    /**
     * The list is built on a pool thread; the loading flag is checked there, so two loads started
     * together can both pass the check.
     */
    public void loadModes(final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (!loading) {
                    loading = true;
                    ArrayList<ModeBean> list = new ArrayList<>();
                    // Built-in modes use types 1, 2 and 3, matching the tracker names chosen in
                    // applyMode; custom modes from the database follow them.
                    list.add(ModeBean.create(1, context.getString(R.string.mode_general_title)));
                    list.add(ModeBean.create(2, context.getString(R.string.mode_prolong_title)));
                    list.add(ModeBean.create(3, context.getString(R.string.mode_sleep_title)));
                    List<ModeBean> custom = ModeDbHelper.queryModes(context);
                    if (custom.size() > 0) {
                        list.addAll(custom);
                    }
                    modes = list;
                    // Listeners are notified before idle and loading are reset, so a handler that
                    // calls applyModeId right away still sees loading set and defers.
                    EventBus.getDefault().post(new ModeListLoadedEvent());
                    idle = false;
                    loading = false;
                }
                return null;
            }

            // Runs on the main thread after the list swap, so findModeById here searches the new
            // list.
            @Override
            protected void onPostExecute(Void result) {
                // apply a mode that was requested while loading
                if (pendingModeId != 0) {
                    ModeBean mode = findModeById(pendingModeId);
                    if (mode != null) {
                        applyMode(mode);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setRingerVibrate(boolean isVibrate) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (isVibrate) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        }
    }

    /**
     * Linear search by id; returns null when the id is absent or the list is still empty.
     */
    public ModeBean findModeById(int id) {
        for (ModeBean mode : modes) {
            if (mode.id == id) {
                return mode;
            }
        }
        return null;
    }

    public void setWifiState(boolean wifiState) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(wifiState);
    }

    public boolean isIdle() {
        return idle;
    }

    public int getModeType() {
        return modeType;
    }

    /**
     * The input is scaled to the device range before writing. Example: ceiling 255 and input 50
     * gives 50 * 255 / 100 = 127 with integer division. With the default ceiling, a system
     * brightness above 100 also stores 255 and scales the same way; otherwise the input is written
     * unchanged.
     */
    public void applyBrightness(int brightness) {
        SharedPrefs prefs = SharedPrefs.getInstance();
        int maxPower = prefs.getInt("mode_max_power", 100);
        try {
            ContentResolver resolver = context.getContentResolver();
            if (maxPower > 100) {
                brightness = brightness * maxPower / 100;
            } else {
                final int sysBrightness = Settings.System.getInt(
                        resolver, Settings.System.SCREEN_BRIGHTNESS);
                if (sysBrightness > 100) {
                    if (sysBrightness > maxPower) {
                        prefs.putInt("mode_max_power", 255);
                    }
                    brightness = brightness * 255/100;
                }
            }
            // Manual mode is set first so the brightness value written next is not overridden by
            // automatic control.
            Settings.System.putInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (Exception e) {
            e.printStackTrace();
            requestWriteSettings();
        }
    }

    public void setBluetooth(boolean btState) {
        if (DeviceHelper.hasBluetooth(context.getPackageManager())) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                if (btState) {
                    bluetoothAdapter.enable();
                } else {
                    bluetoothAdapter.disable();;
                }
            }
        }
    }

    public int getModeId() {
        return modeId;
    }

    public void setScreenTimeout(int timeout) {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (Exception e) {
            e.printStackTrace();
            requestWriteSettings();
        }
    }

    public void setAutoSync(boolean isAutoSync) {
        ContentResolver.setMasterSyncAutomatically(isAutoSync);
    }

    /**
     * From Android 6.0 an app must be granted write-settings access by the user, so the matching
     * system screen is opened. NEW_TASK is needed because the context need not be an Activity;
     * below 6.0 nothing is shown.
     */
    public void requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            context.startActivity(intent);
            ToastHelper.showToastAt(context, context.getString(R.string.mode_toast_permission),
                    Gravity.BOTTOM);
        }
    }

    /**
     * From Lollipop on, isOpen is not used: a system Settings activity described by the intent URI
     * is opened so the user can change data there. Older versions toggle through reflection.
     */
    public void setMobileData(boolean isOpen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Intent intent = Intent.parseUri("#Intent;action=android.intent.action.MAIN;"
                        + "category=com.android.settings.SHORTCUT;launchFlags=0x200000;"
                        + "component=com.android.settings/.Settings%24DataUsageSummaryActivity;end",
                        0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // ignore
            }
        } else {
            setMobileDataByReflection(isOpen);
        }
    }

    /**
     * Checks the current state first so no change is requested when Wi-Fi is already off; the
     * result of the call is only logged.
     */
    public void disableWifi() {
        if (isWifiEnabled()) {
            boolean result = ((WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
            Log.d(">>> BatteryModeManager", "turn wifi result:" + result);
        }
    }

    public void setSoundMode(boolean isSoundOn) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (isSoundOn) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else {
            setRingerSilent();
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.cancel();
        }
    }

    public void enableWifi() {
        if (!isWifiEnabled()) {
            boolean result = ((WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
            Log.d(">>> BatteryModeManager", "turn wifi result:" + result);
        }
    }

    public void setAutoRotation(boolean autoRotate) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
                autoRotate ? 1 : 0);
    }

    public void setAutoBrightness(boolean autoBrightness) {
        if (autoBrightness) {
            enableAutoBrightness();
        } else {
            disableAutoBrightness();
        }
    }

    public boolean isAutoBrightness() {
        boolean retValue = false;
        ContentResolver resolver = context.getContentResolver();
        try {
            retValue = Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return retValue;
    }

    public void enableAutoBrightness() {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } catch (Exception e) {
            e.printStackTrace();
            requestWriteSettings();
        }
    }

    /**
     * Looks up the setMobileDataEnabled(boolean) method on the runtime class; if it is absent or
     * the call is refused, the exception is printed and data stays as it was.
     */
    public void setMobileDataByReflection(boolean isOpen) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Class connectivityManagerClass = connectivityManager.getClass();
        Class[] classes = new Class[1];
        classes[0] = boolean.class;

        try {
            Method method = connectivityManagerClass
                    .getMethod("setMobileDataEnabled", classes);
            method.invoke(connectivityManager, isOpen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disableBluetooth() {
        if (DeviceHelper.hasBluetooth(context.getPackageManager())) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.disable();
            }
        }
    }

    public void enableBluetooth() {
        if (DeviceHelper.hasBluetooth(context.getPackageManager())) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
        }
    }

    public boolean isAutoRotation() {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public boolean isBluetoothEnabled() {
        if (DeviceHelper.hasBluetooth(context.getPackageManager())) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter.isEnabled();
        }
        return false;
    }

    /**
     * Location counts as on when the allowed-providers string is non-null and non-empty.
     */
    public boolean isLocationEnabled() {
        String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return locationProviders != null && !locationProviders.equals("");
    }

    public boolean isAutoSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * Returns false without a ready SIM; otherwise reads "mobile_data" from Global from API 17 and
     * Secure before, treating a missing value as on.
     */
    public boolean isMobileDataEnabled() {
        if (DeviceHelper.isSimReady(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return Settings.Global.getInt(context.getContentResolver(),
                        "mobile_data", 1) == 1;
            } else {
                return Settings.Secure.getInt(context.getContentResolver(),
                        "mobile_data", 1) == 1;
            }
        } else {
            return false;
        }
    }

    /**
     * A missing setting is reported as off.
     */
    public boolean isHapticEnabled() {
        try {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED) == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the inverse of the current value, so a device without the setting ends up with
     * haptics on.
     */
    public void toggleHaptic() {
        boolean on = isHapticEnabled();
        int state = (on ? 0 : 1);
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, state);
    }

    /**
     * True for both normal and vibrate ringer modes; only silent returns false.
     */
    public boolean isSoundOn() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringMode = am.getRingerMode();
        return ringMode == AudioManager.RINGER_MODE_NORMAL
                || ringMode == AudioManager.RINGER_MODE_VIBRATE;
    }

    public boolean isVibrateMode() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Falls back to 30 seconds, in milliseconds, when the setting cannot be read.
     */
    public int getScreenTimeout() {
        int screenTimeout = 30 * 1000;
        try {
            screenTimeout = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenTimeout;
    }

    public int getBrightness() {
        // Fallback used when the setting cannot be read.
        int brightness = 30;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brightness;
    }
}
