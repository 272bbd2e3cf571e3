/*
 * Predicts battery life and bounds charge-step times from the device power profile, which it reads
 * by reflection on the internal PowerProfile class. It is a singleton: init must run before
 * BatteryMonitor.init, because the monitor's constructor and status refresh call getInstance. The
 * constructor reads the capacity once and derives the accepted step-time range that BatteryMonitor
 * checks through isInRange. estimateUsage mode 0 returns BatteryMonitor's total estimate in hours;
 * other modes load the per-component costs lazily and divide the remaining mAh by a hourly draw
 * chosen per mode. When reflection fails, the capacity falls back to 2500.
 */
package com.valdevo.battery.core.battery;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class BatteryPredictManager {
    // 分别是 POWER_SCREEN_ON POWER_RADIO_ON POWER_WIFI_ACTIVE POWER_SCREEN_FULL POWER_CPU_ACTIVE POWER_WIFI_SCAN POWER_AUDIO POWER_VIDEO POWER_GPS_ON(power function)
    private double[] powerCosts;
    private Context context;
    private long maxChargeTime;
    private long minChargeTime;
    /**
     * Zero means not read yet; getBatteryCapacity caches the first result here.
     */
    private int capacity;
    /**
     * Becomes true only once the loaded costs sum above 0.5; until then each non-zero
     * estimateUsage call tries the profile again.
     */
    private boolean calibrated;
    private static BatteryPredictManager instance;
    private static final String[] powerKeys;

    static {
        powerKeys = new String[]{
                "POWER_SCREEN_ON",
                "POWER_RADIO_ON",
                "POWER_WIFI_ACTIVE",
                "POWER_SCREEN_FULL",
                "POWER_CPU_ACTIVE",
                "POWER_WIFI_SCAN",
                "POWER_AUDIO",
                "POWER_VIDEO",
                "POWER_GPS_ON",
        };
    }

    /**
     * Divides an amount of charge by the hourly cost of a power level. For example, with
     * costs[2]=50 and costs[0]=100, level 1 costs 50+200=250, so an input of 2000 gives 8.0.
     */
    private double estimateTime(int batteryLevel, int powerLevel) {
        double hourCost = 0;
        switch (powerLevel) {
            case 0:
                hourCost = powerCosts[0];
                // Level 0 takes the smaller of the screen-on and wifi-active costs.
                if (hourCost >= powerCosts[2])
                    hourCost = powerCosts[2];
                break;
            case 1:
                hourCost = powerCosts[2] + powerCosts[0] * 2;
                break;
            case 2:
                hourCost = powerCosts[2] + powerCosts[0] + powerCosts[4];
                break;
            case 3:
                hourCost = powerCosts[2] + powerCosts[0] + powerCosts[4] + powerCosts[7] * 2;
                break;
            case 4:
                hourCost = powerCosts[2] + powerCosts[3] + powerCosts[4] + (powerCosts[7] + powerCosts[8]) * 2;
                break;
            case 7:
                hourCost = powerCosts[2] + powerCosts[3];
                break;
            // Levels 5 and 6, levels above 7 and negative levels leave hourCost at 0, so the
            // fallback below turns it into 2.
            default:
                break;
        }
        if (hourCost < 0.1) {// fall back when the costs are missing or too small
            hourCost = 2;
        }
        return batteryLevel / hourCost;
    }

    /**
     * Returns null until init has run.
     */
    public static BatteryPredictManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new BatteryPredictManager(context);
    }

    private BatteryPredictManager(Context context) {
        this.powerCosts = new double[9];
        this.calibrated = false;
        // Keeps the application context, which lives as long as the process.
        this.context = context.getApplicationContext();
        this.capacity = 0;
        for (int i = 0; i < 9; ++i) {
            this.powerCosts[i] = 0.0d;
        }

        // The bounds must exist before BatteryMonitor starts calling isInRange.
        this.updateTimeBounds();
    }


    private void updateTimeBounds() {
        int curCapacity = getBatteryCapacity();
        // Both bounds scale linearly with capacity from 2 and 15 minutes per 2000 mAh. For
        // example, 3000 mAh gives a minimum of 180000 ms and a maximum of 1350000 ms.
        this.minChargeTime = (long) (((float) curCapacity / 2000f) * 120000);
        this.maxChargeTime = (long) (((float) curCapacity / 2000f) * 900000);
    }

    /**
     * 通过反射读取 PowerProfile 中的各项功耗
     * */
    private void loadPowerProfile() {
        double allCost;
        // Any reflection failure stops the loop quietly, but costs already stored are kept and
        // still count toward calibration.
        try {
            Class profile=Class.forName("com.android.internal.os.PowerProfile");
            //根据public PowerProfile(Context context),构建一个实例对象。
            Object powerLoader = profile.getConstructor(Context.class).newInstance(this.context);

            //获取搜索PowerProfile的所有域。
            Field[] fields = profile.getDeclaredFields();

            Method getAvgPowerMethod=profile.getDeclaredMethod("getAveragePower", String.class);
            Method getAvgPowerWithType=profile.getDeclaredMethod("getAveragePower", String.class,int.class);

            //通过构建出来的PowerLoader遍历所有的值，在PowerProfile将会有所有Key的名字的静态字符(intance私有,static int)，可以根据这个key，获取已经解析出的值
            for (Field tmpField:fields){
                //如果是私有字段，略过
                if (Modifier.toString(tmpField.getModifiers()).startsWith("private")) {
                    // Private fields are skipped. The cost keys are read from non-private fields,
                    // so the field's value, not its name, is passed to getAveragePower.
                    continue;
                }
                Field powerCostField=profile.getDeclaredField(tmpField.getName());
                if (tmpField.getName().equals("POWER_SCREEN_ON")){
                    //根据字段名称获取，注意，需要获取assgin到实例字段的值
                    powerCosts[0]=(Double)getAvgPowerMethod.invoke(powerLoader,powerCostField.get(powerLoader));
                }else if(tmpField.getName().equals("POWER_RADIO_ON")){
                    powerCosts[1] = (Double)getAvgPowerMethod.invoke(powerLoader, powerCostField.get(powerLoader));
                }else if(tmpField.getName().equals("POWER_WIFI_ACTIVE")){
                    powerCosts[2] = (Double)getAvgPowerMethod.invoke(powerLoader, powerCostField.get(powerLoader));
                }else if(tmpField.getName().equals("POWER_SCREEN_FULL")){
                    powerCosts[3] = (Double)getAvgPowerMethod.invoke(powerLoader, powerCostField.get(powerLoader));
                }else if(tmpField.getName().equals("POWER_CPU_ACTIVE")){
                    powerCosts[4] = (Double)getAvgPowerMethod.invoke(powerLoader, powerCostField.get(powerLoader));
                }else if(tmpField.getName().equals("POWER_WIFI_SCAN")){
                    powerCosts[5] = (Double)getAvgPowerMethod.invoke(powerLoader, powerCostField.get(powerLoader));
                }else if(tmpField.getName().equals("POWER_AUDIO")){
                    powerCosts[6] = (Double)getAvgPowerMethod.invoke(powerLoader, powerCostField.get(powerLoader));
                }else if(tmpField.getName().equals("POWER_VIDEO")){
                    powerCosts[7] = (Double)getAvgPowerMethod.invoke(powerLoader, powerCostField.get(powerLoader));
                }else if(tmpField.getName().equals("POWER_GPS_ON")){
                    // The GPS cost uses the two-argument getAveragePower overload with level 1.
                    powerCosts[8] = (Double)getAvgPowerWithType.invoke(powerLoader, powerCostField.get(powerLoader),1);
                }
            }
        } catch (Exception e) {

        }
        allCost = 0.0;
        for (int i = 0; i < 9; ++i) {
            allCost += this.powerCosts[i];
        }
        // A sum of 0.5 or less, for example all zeros after a failed load, leaves calibrated false
        // so the load is retried next time.
        if (allCost > 0.5) {
            this.calibrated = true;
        }
    }

    /**
     * Returns hours, or 0 for modes estimateTime has no case for and the fallback does not cover.
     */
    public double estimateUsage(int usageMode) {
        int batteryLevel;
        double estimatedHours;
        if (usageMode == 0) {// mode 0 uses the monitor's estimate
            estimatedHours = this.getRemainingHours();
        } else {
            if (!this.calibrated) {
                this.loadPowerProfile();
            }
            // Until a branch below replaces it, estimatedHours holds the battery percentage.
            estimatedHours = (double) (batteryLevel = (int) BatteryUtils.getBatteryLevel(this.context));
            int curCapacity = this.getBatteryCapacity();
            // Branch for a reported capacity of exactly 1000 with a small screen cost. For
            // example, level 60 gives 12 hours, then mode 3 gives 4. Modes 8 and above keep the
            // 12.
            if (curCapacity == 1000 && this.powerCosts[0] < 0.3) {
                estimatedHours = estimatedHours * 20.0 / 100.0;
                switch (usageMode) {
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        estimatedHours /= 3;
                        break;
                    }
                    case 1:
                    case 6:
                    case 7: {
                        estimatedHours /= 2;
                        break;
                    }
                }
            } else {
                // Remaining mAh is computed with integer math, so 3000 mAh at 45 percent gives
                // 1350.
                int usageRemainingEstimate = curCapacity * batteryLevel / 100;
                Log.d("BatteryPredictManager", "Current Battery:" + usageRemainingEstimate);
                switch (usageMode) {
                    case 6: {
                        // Mode 6 uses power level 3 and doubles the result.
                        estimatedHours = estimateTime(usageRemainingEstimate, 3) * 2.0;
                        break;
                    }
                    case 5: {
                        // Mode 5 uses power level 4 and subtracts 0.02, 0.04 or 0.08 hours for
                        // levels below 30, from 30 to 49, and 50 or more.
                        if (batteryLevel < 30) {
                            estimatedHours = estimateTime(usageRemainingEstimate, 4) - 0.02;
                            break;
                        } else if (batteryLevel < 50 && batteryLevel >= 30) {
                            estimatedHours = estimateTime(usageRemainingEstimate, 4) - 0.04;
                            break;
                        } else {
                            estimatedHours = estimateTime(usageRemainingEstimate, 4) - 0.08;
                            break;
                        }
                    }
                    // Other modes are passed straight through as the power level, so modes 1 to 4
                    // and 7 have their own cost.
                    default: {
                        estimatedHours = this.estimateTime(usageRemainingEstimate, usageMode);
                        break;
                    }
                }
            }
        }
        return estimatedHours;
    }

    /**
     * Both ends are inclusive. BatteryMonitor only folds a step time into its trained average when
     * this returns true.
     */
    public boolean isInRange(long chargeTime) {
        return chargeTime >= this.minChargeTime && chargeTime <= this.maxChargeTime;
    }

    public int getBatteryCapacity() {
        if (this.capacity == 0) {
            try {
                Class profile=Class.forName("com.android.internal.os.PowerProfile");
                Object powerLoader = profile.getConstructor(Context.class).newInstance(this.context);
                this.capacity = (int) ((Double) profile.getDeclaredMethod("getBatteryCapacity").invoke(powerLoader)).doubleValue();
            } catch (Exception ex) {

            } finally {
                // The finally block covers both a failed reflection call and a profile that
                // reports 0.
                if (this.capacity == 0) this.capacity = 2500;
            }
        }
        return this.capacity;
    }

    public long getStandbyDuration() {
        int curCapacity = getBatteryCapacity();
        // curCapacity/100 is integer division done before the float math. For example, 3000 gives
        // 30/2500×64800×1000 = 777600 ms, and 2500 gives 648000 ms.
        return (long) (curCapacity / 100 / 2500.0F * 64800.0F * 1000.0F);
    }

    public String getRemainingTimeText() {
        double estimated = estimateUsage(0);
        return BatteryUtils.formatHours(this.context, estimated);
    }

    public double getRemainingHours() {
        // Needs BatteryMonitor to be initialized, and converts its seconds to hours.
        return BatteryMonitor.getInstance().getTotalEstimate() / 3600.0;
    }

    public int getRemainingSeconds() {
        int usageRemainingEstimate;
        int batteryLevelCurrent = (int) BatteryUtils.getBatteryLevel(this.context);
        int curCapacity = getBatteryCapacity();
        // At 1000 mAh or less, a full battery counts as 18 hours. For example, level 50 gives
        // 32400 s. Otherwise level 50 at 3000 mAh gives 1500/2500×64800 = 38880 s.
        if (curCapacity <= 1000) {
            usageRemainingEstimate = (int) (batteryLevelCurrent * 18.0 / 100.0 * 3600.0);
        } else {
            usageRemainingEstimate = (int) (batteryLevelCurrent * curCapacity / 100 / 2500.0F * 64800.0F);
        }
        return usageRemainingEstimate;
    }
}
