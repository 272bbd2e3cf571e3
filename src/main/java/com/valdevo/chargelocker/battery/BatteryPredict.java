/*
 * Estimates remaining battery hours for several usage cases from the device power profile, read by
 * reflection from the framework class named below. predictHours is the main entry: item 0 first
 * tries the total estimate from BatteryMonitor, otherwise it loads per-component power values into
 * itemPower once and divides the charge left by a combined drain. When the reported capacity is
 * 1000 and screen power is tiny, a fixed rate based only on battery percentage is used.
 * getRemainingText and getRemainingHours both use the item 0 estimate. init must be called before
 * getInstance is used.
 */
package com.valdevo.chargelocker.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.util.Log;

import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.chargelocker.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class BatteryPredict {
    /**
     * Stays null until init is called; getInstance does no lazy creation.
     */
    private static BatteryPredict instance;
    /**
     * Indexed in the same order as powerItemNames, so index 0 is screen-on power and index 8 is
     * the GPS entry.
     */
    private double[] itemPower = new double[9];
    private static final String[] powerItemNames = {
            "POWER_SCREEN_ON",
            "POWER_RADIO_ON",
            "POWER_WIFI_ACTIVE",
            "POWER_SCREEN_FULL",
            "POWER_CPU_ACTIVE",
            "POWER_WIFI_SCAN",
            "POWER_AUDIO",
            "POWER_VIDEO",
            "POWER_GPS_ON"
    };

    /**
     * Set only when the loaded values sum above 0.5; until then every predictHours call that
     * reaches the profile step retries the load.
     */
    private boolean profileLoaded = false;
    private Context context;

    /**
     * Divides the charge left by a combined drain for one case; e.g. batteryLevel 1500 with
     * itemPower[0] 200 and itemPower[2] 100 gives case 0 power 200 and 7.5 hours.
     */
    private double computeDrain(int batteryLevel, int item) {
        double power = 0.0;
        // Item numbers without a case, such as 4, 7 or 8, keep power at 0 and so fall to the 2.0
        // default below.
        switch (item) {
            case 0:
                power = (itemPower[0] > itemPower[2]) ? itemPower[0] : itemPower[2];
                break;
            case 1:
                power = itemPower[2] + itemPower[0] * 2;
                break;
            case 2:
                power = itemPower[2] + itemPower[0] + itemPower[4];
                break;
            case 3:
                power = itemPower[2] + itemPower[3];
                break;
            case 5:
                power = itemPower[2] + itemPower[0] + itemPower[4] + 2 * itemPower[7];
                break;
            case 6:
                power = itemPower[2] + itemPower[3] + itemPower[4] + 2 * (itemPower[7] + itemPower[8]);
                break;
        }

        if (power < 0.1) {
            power = 2.0; // avoid dividing by zero
        }
        return batteryLevel / power;
    }

    public static BatteryPredict getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new BatteryPredict(context);
    }

    private BatteryPredict(Context context) {
        // The application context is kept so the singleton does not hold an activity.
        this.context = context.getApplicationContext();

        for (int i = 0; i < 9; i++) {
            itemPower[i] = 0.0;
        }
    }

    /**
     * Any reflection failure is swallowed, so values read before the failure stay and the rest
     * remain 0.
     */
    private void loadPowerProfile() {
        try {
            Class<?> frameworkClass = Class.forName("com.android.internal.os.PowerProfile");
            Constructor<?> proFileConstructor = frameworkClass.getConstructor(Context.class);
            Object proFileObject = proFileConstructor.newInstance(context);
            Field fields[] = frameworkClass.getDeclaredFields();
            Method methodGetPower = frameworkClass.getDeclaredMethod("getAveragePower", String.class);
            Method methodGetPowerCpu = frameworkClass.getDeclaredMethod("getAveragePower", String.class, int.class);
            for (Field field : fields) {
                // Private fields are skipped by their modifier text; each name is then matched
                // against powerItemNames and its value passed to getAveragePower.
                if (!Modifier.toString(field.getModifiers()).startsWith("private")) {
                    Field itemfield = frameworkClass.getDeclaredField(field.getName());
                    if (field.getName().equals(powerItemNames[0])) {
                        itemPower[0] = (double) methodGetPower.invoke(proFileObject, itemfield.get(proFileObject));
                    } else if (field.getName().equals(powerItemNames[1])) {
                        itemPower[1] = (double) methodGetPower.invoke(proFileObject, itemfield.get(proFileObject));
                    } else if (field.getName().equals(powerItemNames[2])) {
                        itemPower[2] = (double) methodGetPower.invoke(proFileObject, itemfield.get(proFileObject));
                    } else if (field.getName().equals(powerItemNames[3])) {
                        itemPower[3] = (double) methodGetPower.invoke(proFileObject, itemfield.get(proFileObject));
                    } else if (field.getName().equals(powerItemNames[4])) {
                        itemPower[4] = (double) methodGetPower.invoke(proFileObject, itemfield.get(proFileObject));
                    } else if (field.getName().equals(powerItemNames[5])) {
                        itemPower[5] = (double) methodGetPower.invoke(proFileObject, itemfield.get(proFileObject));
                    } else if (field.getName().equals(powerItemNames[6])) {
                        itemPower[6] = (double) methodGetPower.invoke(proFileObject, itemfield.get(proFileObject));
                    } else if (field.getName().equals(powerItemNames[7])) {
                        itemPower[7] = (double) methodGetPower.invoke(proFileObject, itemfield.get(proFileObject));
                    } else if (field.getName().equals(powerItemNames[8])) {
                        // The GPS entry uses the two-argument overload with index 1, unlike the
                        // other eight.
                        itemPower[8] = (double) methodGetPowerCpu.invoke(proFileObject, itemfield.get(proFileObject), 1);
                    }
                }
            }
        } catch (Exception ignore) {
        }

        double testPowerProfile = 0;
        for (int i = 0; i < 9; i++) {
            testPowerProfile += itemPower[i];
        }

        // A sum of 0.5 or less leaves profileLoaded false, which is also the outcome when the
        // catch above swallowed a failure before any value was read.
        if (testPowerProfile > 0.5) {
            profileLoaded = true;
        }
    }

    public double predictHours(int item) {
        if (item == 0) {
            // A positive total from BatteryMonitor is taken as seconds: 9000 returns 2.5 hours and
            // skips the profile completely.
            int deviceDefaultCurrent = BatteryMonitor.getInstance().getTotalEstimate();
            if (deviceDefaultCurrent > 0) {
                return deviceDefaultCurrent / 3600.0;
            }
        }

        if (!profileLoaded) {
            loadPowerProfile();
        }

        // Registering a null receiver for the sticky battery intent just returns the last
        // broadcast; a missing level extra counts as 0.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        double hours;
        // getBatteryCapacity builds a fresh PowerProfile on every call, and this path may call it
        // twice.
        if (getBatteryCapacity() == 1000 && itemPower[0] < 0.3) {
            // power profile looks like a placeholder, so use a rough estimate
            hours = level * 20.0 / 100;
            // Fallback rate is 20 hours at 100%: level 50 gives 10 hours, and items 2, 5, 6 or 7
            // divide that by 3 to about 3.33.
            switch (item) {
                case 1:
                case 3:
                case 4:
                    hours /= 2;
                    break;
                case 2:
                case 5:
                case 6:
                case 7:
                    hours /= 3;
                    break;
                default:
                    break;
            }
        } else {
            // Capacity scaled by percentage: 3000 at level 50 gives 1500, which computeDrain
            // divides by a drain figure.
            int batteryCurrent = getBatteryCapacity() * level / 100;
            Log.w("BatteryPredict", "Current Battery:" + batteryCurrent);
            switch (item) {
                // Item 4 reuses drain case 5 and doubles it; item 7 uses case 6 and subtracts a
                // level-dependent amount, larger at higher levels.
                case 4:
                    hours = 2 * computeDrain(batteryCurrent, 5);
                    break;
                case 7:
                    if (level < 30) {
                        hours = computeDrain(batteryCurrent, 6) - 0.02;
                    } else if (level < 50 && level >= 30) {
                        hours = computeDrain(batteryCurrent, 6) - 0.04;
                    } else {
                        hours = computeDrain(batteryCurrent, 6) - 0.08;
                    }
                    break;
                default:
                    hours = computeDrain(batteryCurrent, item);
                    break;
            }
        }
        return hours;
    }

    /**
     * Returns 0 whenever reflection fails, which sends predictHours to the scaled branch with
     * capacity 0 unless the screen value is also tiny.
     */
    public int getBatteryCapacity() {
        double val = 0.0;
        try {
            Class<?> frameworkClass = Class.forName("com.android.internal.os.PowerProfile");
            Constructor<?> proFileConstructor = frameworkClass.getConstructor(Context.class);
            Object proFileObject = proFileConstructor.newInstance(context);
            Method methodGetPower = frameworkClass.getDeclaredMethod("getBatteryCapacity");
            val = (double) methodGetPower.invoke(proFileObject);
        } catch (Exception e) {
        }
        return (int) val;
    }

    /**
     * 2.75 hours gives h 2 and m 45, so "2" + hour string + " " + "45" + minute string; minutes
     * are truncated, and under one minute gives an empty string.
     */
    public String getRemainingText() {
        double fh = predictHours(0);
        int h = (int) Math.floor(fh);
        int m = (int) ((fh - h) * 60);
        Resources resources = context.getResources();
        StringBuilder sb = new StringBuilder(5);
        if (h > 0) {
            sb.append(String.valueOf(h));
            sb.append(resources.getString(R.string.time_hour));
            sb.append(" ");
        }
        if (m > 0) {
            sb.append(String.valueOf(m));
            sb.append(resources.getString(R.string.time_minute));
        }
        return sb.toString();
    }

    public double getRemainingHours() {
        return predictHours(0);
    }
}
