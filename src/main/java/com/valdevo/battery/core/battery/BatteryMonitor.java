package com.valdevo.battery.core.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.valdevo.battery.core.R;
import com.valdevo.battery.core.database.BatteryDbHelper;
import com.valdevo.battery.core.database.ChargeDbHelper;
import com.valdevo.battery.core.database.ModeBean;
import com.valdevo.battery.core.event.FastDrainEvent;
import com.valdevo.battery.core.event.LevelChangedEvent;
import com.valdevo.battery.core.event.ScreenOffDrainEvent;
import com.valdevo.battery.core.prefs.ChargeStepKeys;
import com.valdevo.battery.core.prefs.SharedPrefs;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that needs BatteryPredictManager and SharedPrefs ready before init. The unplugged path
 * updates chargeSession, and the plugged path updates dischargeSession.
 */
public class BatteryMonitor {
    private BatteryState state;
    private ChargeSession chargeSession;
    private DischargeSession dischargeSession;
    private static BatteryMonitor instance;
    private Context context;
    /**
     * Accumulated by adjustRemaining and replaced outright by applyAdjustment.
     */
    private int adjustment;

    /**
     * Getter for the current battery state.
     *
     * @return the BatteryState instance tracking battery properties
     */
    public BatteryState getState() {
        return state;
    }

    private static final class ChargeSession {
        int startLevel;
        int lastLevel;
        int remainingEstimate;
        long averageStepTime;
        int trainingCount;
        long trainedEstimate;
        long initialEstimate;
        long startTime = 0;
        long lastTime = 0;
    }

    private static final class DischargeSession {
        /**
         * Indexed by plugType 0–2. The value 1800000 is the default and marks a slot with no
         * measurement yet.
         */
        long[] recentIntervals;
        long lastFullTime;
        int lastLevel;
        /**
         * -1 means recompute on the next read. 0 is set once the battery is full.
         */
        int cachedEstimate;
        /**
         * A zero maximum means min and max are not yet seeded for this connection.
         */
        long minDrainInterval;
        long maxDrainInterval;
        boolean fastDrainReported;
        boolean screenOffReported;
        long lastChargeTime;

        DischargeSession() {
            lastFullTime = 0;
            recentIntervals = new long[3];
        }
    }

    private BatteryMonitor(Context context) {
        this.context = context;
        state = new BatteryState();
        chargeSession = new ChargeSession();
        dischargeSession = new DischargeSession();

        // Load persisted charge state
        SharedPrefs prefs = SharedPrefs.getInstance();
        for (int i = 0; i < ChargeStepKeys.KEYS.length; i++) {
            // The array has 3 slots, so KEYS must not hold more than 3 entries.
            dischargeSession.recentIntervals[i] = prefs.getLong(ChargeStepKeys.KEYS[i], 1800000L);
        }
        // restoreChargeState calls BatteryPredictManager.getInstance, so that manager must already
        // be initialized.
        restoreChargeState();
    }

    public static BatteryMonitor getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new BatteryMonitor(context);
        // Seeds the state from the sticky broadcast before any intent arrives.
        instance.refreshBatteryStatus();
    }

    /**
     * Track the time per percent of a charge step and detect anomalies.
     *
     * @param interval the measured time per percent in milliseconds
     */
    public void trackDischargeRate(long interval) {
        // Read before the update, so the anomaly test below compares against the previous minimum.
        long prevInterval = dischargeSession.recentIntervals[state.plugType];

        // If the new interval is shorter, update the stored minimum
        if (interval < prevInterval) {
            dischargeSession.recentIntervals[state.plugType] = interval;
            SharedPrefs prefs = SharedPrefs.getInstance();
            prefs.putLong(ChargeStepKeys.KEYS[state.plugType], interval);
        }

        // If the step took more than 2.5x the stored minimum, flag as fast drain
        if ((double) interval > (double) prevInterval * 2.5) {
            ChargeDbHelper.recordCharge(context, 4);
            recordAlert(4);

            if (!dischargeSession.fastDrainReported) {
                EventBus.getDefault().post(new FastDrainEvent());
                dischargeSession.fastDrainReported = true;
            }
        } else {
            // Initialize min/max on the first step
            if (dischargeSession.maxDrainInterval == 0) {
                dischargeSession.minDrainInterval = interval;
                dischargeSession.maxDrainInterval = interval;
            } else {
                // Track largest and smallest interval
                if (interval > dischargeSession.maxDrainInterval) {
                    dischargeSession.maxDrainInterval = interval;
                } else if (interval < dischargeSession.minDrainInterval) {
                    dischargeSession.minDrainInterval = interval;
                }

                // Only react when the largest interval is at least twice the smallest
                if (dischargeSession.maxDrainInterval < dischargeSession.minDrainInterval * 2L) {
                    return;
                }

                // Report only while the screen is off
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // The charge record is written on every qualifying screen-off step, but the event
                // is posted only once.
                if (!pm.isScreenOn()) {
                    ChargeDbHelper.recordCharge(context, 5);
                    recordAlert(5);

                    if (!dischargeSession.screenOffReported) {
                        EventBus.getDefault().post(new ScreenOffDrainEvent());
                        dischargeSession.screenOffReported = true;
                    }
                }
            }
        }
    }

    /**
     * Update battery state fields from a BatteryManager intent.
     *
     * @param batteryIntent the ACTION_BATTERY_CHANGED intent with all required extras
     */
    private void updateFromIntent(Intent batteryIntent) {
        // An exception leaves the fields set before it updated and the rest unchanged.
        try {
            state.level = batteryIntent.getIntExtra("level", 0);
            state.scale = batteryIntent.getIntExtra("scale", 100);
            state.status = batteryIntent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
            // The extras give temperature in tenths of a degree and voltage in millivolts.
            state.temperature = batteryIntent.getIntExtra("temperature", 0) / 10.0f;
            state.voltage = batteryIntent.getIntExtra("voltage", 0) / 1000.0f;
            state.technology = batteryIntent.getStringExtra("technology");
            // state.capacity is still 0 during the first refresh, so this first value is 0.
            state.remainingCapacity = getCapacityLeft();
            state.health = batteryIntent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_GOOD);

            // Clamp health to valid range
            if (state.health < 0
                    || state.health > 7) {
                state.health = BatteryManager.BATTERY_HEALTH_GOOD;
            }

            // Derived from status rather than the plugged extra, so a full status also counts as
            // plugged.
            state.plugged = BatteryManager.BATTERY_STATUS_CHARGING == state.status
                    || BatteryManager.BATTERY_STATUS_FULL == state.status;

            // Unplugged or unlisted plug codes keep the previous plugType, which stays within 0–2
            // for array indexing.
            if (state.plugged) {
                int intExtra = batteryIntent.getIntExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC);
                switch (intExtra) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        state.plugType = 0;
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        state.plugType = 1;
                        break;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        state.plugType = 2;
                        break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Alert hook for the given mode; does nothing.
     *
     * @param mode the alert mode code
     */
    private void recordAlert(int mode) {
    }

    /**
     * Load persisted charge training data into the charge session.
     */
    private void restoreChargeState() {
        SharedPrefs prefs = SharedPrefs.getInstance();
        // 600000 is the default and marks no training yet. applyScale and getTotalEstimate test
        // for the same value, so a trained average of exactly 600000 looks untrained.
        long avgStepTime = prefs.getLong("charge_step_max", 600000L);
        chargeSession.averageStepTime = avgStepTime;
        chargeSession.trainingCount = prefs.getInt("training_times", 1);

        // Fall back to static estimate if no training data exists
        if (avgStepTime == 600000L) {
            // With no training, this falls back to the capacity-based standby duration in ms.
            avgStepTime = BatteryPredictManager.getInstance().getStandbyDuration();
        }
        chargeSession.initialEstimate = avgStepTime;
        chargeSession.trainedEstimate = 0;
    }

    /**
     * Update average step time with a new reading.
     *
     * @param stepTime the time per percent in ms
     * @return the updated average, or the previous estimate if out of range
     */
    private long updateChargeEstimate(long stepTime) {
        long result;
        if (BatteryPredictManager.getInstance().isInRange(stepTime)) {
            // Running mean with integer truncation. For example, avg 600000 with count 1 plus a
            // 300000 step gives 450000 with count 2.
            long totalTime = stepTime + chargeSession.averageStepTime * chargeSession.trainingCount;
            chargeSession.trainingCount++;
            chargeSession.averageStepTime = totalTime / chargeSession.trainingCount;

            SharedPrefs prefs = SharedPrefs.getInstance();
            prefs.putLong("charge_step_max", chargeSession.averageStepTime);
            prefs.putInt("training_times", chargeSession.trainingCount);
            result = chargeSession.averageStepTime;
        } else {
            // Out-of-range readings change neither the average nor the count.
            result = chargeSession.trainedEstimate > 0 ? chargeSession.trainedEstimate : chargeSession.averageStepTime;
        }
        return result;
    }

    /**
     * Get cached estimate, creating it if necessary.
     */
    public int getCachedEstimate() {
        // Computed lazily. A randomized result is then reused until the cache is reset to -1.
        if (dischargeSession.cachedEstimate == -1) {
            dischargeSession.cachedEstimate = computeEstimate();
        }
        return dischargeSession.cachedEstimate;
    }

    /**
     * Compute the estimated time to full charge from the stored step interval.
     *
     * @return estimated remaining seconds
     */
    private int computeEstimate() {
        // The level comes from the sticky broadcast, not from state.level.
        Intent intBat = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = intBat.getIntExtra("level", 0);
        long interval = dischargeSession.recentIntervals[state.plugType];

        // Without a stored interval, use a randomized default estimate
        if (interval == 1800000L) {
            // nextInt(20) gives a factor of 2.0–3.9 hours per full charge. For example, level 40
            // gives 4320 to 8424 s.
            return (int) ((100 - level) * 0.01F
                    * (new Random().nextInt(20) * 1.0F / 10.0F + 2.0F)
                    * 3600.0F);
        }

        // Otherwise, estimate from the stored interval
        return (int) ((100 - level) * interval / 1000.0);
    }

    /**
     * Load current battery status from the sticky broadcast intent.
     */
    private void refreshBatteryStatus() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryIntent = context.registerReceiver(null, filter);
        updateFromIntent(batteryIntent);
        // Capacity is set only after the intent fields are read.
        state.capacity = BatteryPredictManager.getInstance().getBatteryCapacity();
    }

    /**
     * Save charge cycle record to persistence.
     */
    private void recordStatus() {
        int mode;
        // A lastChargeTime of 0 makes elapsed very large, so reaching 100 without a recorded full
        // time records mode 3.
        if (state.level == 100) {
            // More than an hour since the battery became full
            long elapsed = System.currentTimeMillis() - dischargeSession.lastChargeTime;
            if (elapsed > 3600000L) {
                mode = 3;
                recordAlert(mode);
            } else {
                mode = 2;
            }
        } else {
            mode = 1;
        }
        ChargeDbHelper.recordCharge(context, mode);
    }

    /**
     * Get remaining time estimate for a given mode.
     */
    public int getModeEstimate(int mode) {
        // WEIGHTS needs at least 9 entries. For example, a weight of 50 on 7200 s gives 3600.
        if (mode < 0 || mode >= 9) return 0;
        return (int) ((ModeBean.WEIGHTS[mode] / 100.0) * (double) chargeSession.remainingEstimate);
    }

    /**
     * Adjust remaining estimate by given seconds.
     */
    public int adjustRemaining(int seconds, boolean add) {
        // Adds to the running adjustment across calls.
        if (add) {
            chargeSession.remainingEstimate += seconds;
            adjustment += seconds;
        } else {
            chargeSession.remainingEstimate -= seconds;
            adjustment -= seconds;
        }
        return adjustment;
    }

    /**
     * Apply a scale factor to the remaining estimate.
     */
    public void applyScale(float scaleFactor) {
        // A zero estimate is seeded first. For example, an average of 60000 at level 50 gives 3000
        // s.
        if (chargeSession.remainingEstimate == 0) {
            if (chargeSession.averageStepTime != 600000L) {
                chargeSession.remainingEstimate = (int) (chargeSession.averageStepTime * state.level / 1000.0);
            } else {
                chargeSession.remainingEstimate = BatteryPredictManager.getInstance().getRemainingSeconds();
            }
        }
        chargeSession.remainingEstimate = (int) (chargeSession.remainingEstimate * scaleFactor);
    }

    /**
     * Handle a battery or power connection broadcast intent.
     *
     * @param intent the broadcast intent containing battery state information
     */
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        long currentTime = System.currentTimeMillis();

        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // Captured before the update so a level change can be detected.
            int oldLevel = state.level;
            updateFromIntent(intent);
            int newLevel = state.level;

            if (state.plugged) {
                // Charging path
                if (dischargeSession.lastFullTime != 0
                        && currentTime - dischargeSession.lastFullTime <= 1800000L  // within charge window
                        && newLevel >= dischargeSession.lastLevel) {

                    if (newLevel == 100) {
                        // Battery is now full
                        dischargeSession.cachedEstimate = 0;
                        dischargeSession.lastLevel = 100;
                        dischargeSession.lastChargeTime = currentTime;

                        // Set only once per connection and cleared on disconnect.
                        if (state.chargeStartTime == 0) {
                            state.chargeStartTime = currentTime;
                        }
                    } else if (newLevel > dischargeSession.lastLevel + 1) {
                        // Level rose by more than 1 — update charge rate estimate
                        int deltaPercent = newLevel - dischargeSession.lastLevel;
                        long perPercentTime = (long) ((double) (currentTime - dischargeSession.lastFullTime) / (double) deltaPercent);

                        // Record the step time and detect anomalies
                        trackDischargeRate(perPercentTime);

                        // Estimate remaining time until full
                        dischargeSession.cachedEstimate = (int) ((long) perPercentTime
                                * (100 - newLevel) / 1000L);

                        dischargeSession.lastFullTime = currentTime;
                        dischargeSession.lastLevel = newLevel;
                    }
                } else {
                    // Charge window expired — start a new cycle and invalidate stale cache
                    dischargeSession.lastFullTime = currentTime;
                    dischargeSession.lastLevel = newLevel;
                    dischargeSession.cachedEstimate = -1;
                }

                // Update display-level estimate when level changes
                if (newLevel != oldLevel) {
                    // For example, an initial estimate of 648000 at level 50 gives 32400 s.
                    chargeSession.remainingEstimate = (int) ((float) newLevel * chargeSession.initialEstimate / 1000.0F);
                }
            } else {
                // Discharging path
                if (chargeSession.startTime == 0 || newLevel > chargeSession.startLevel) {
                    // Start a new discharge session
                    chargeSession.startLevel = newLevel;
                    chargeSession.startTime = currentTime;
                    chargeSession.lastLevel = newLevel;
                    chargeSession.lastTime = currentTime;
                } else if (newLevel != oldLevel) {
                    // Level changed while discharging
                    int drainLevel = chargeSession.startLevel - newLevel;
                    // Training begins only after a drop of at least 2 percent from the session
                    // start.
                    if (drainLevel >= 2) {
                        int remainingSteps = chargeSession.lastLevel - newLevel;
                        if (remainingSteps > 0) {
                            // For example, 1200000 ms over 2 percent gives 600000 ms per percent.
                            long chargeStepTime = (long) ((float) (currentTime - chargeSession.lastTime) / (float) remainingSteps);

                            // Update training estimate
                            chargeSession.trainedEstimate = updateChargeEstimate(chargeStepTime);
                            chargeSession.remainingEstimate = (int) ((float) newLevel * (float) chargeSession.trainedEstimate / 1000.0F);
                        }
                    } else if (drainLevel > 0) {
                        // Removes one percent's worth of the initial estimate, however far the
                        // level fell.
                        chargeSession.remainingEstimate = (int) (chargeSession.remainingEstimate - chargeSession.initialEstimate / 1000L);
                    }
                    chargeSession.lastLevel = newLevel;
                    chargeSession.lastTime = currentTime;
                }
            }

            // Publish and store level changes
            if (newLevel != oldLevel) {
                EventBus.getDefault().post(new LevelChangedEvent(oldLevel, newLevel));
                BatteryDbHelper.insertLevel(context, newLevel);
            }

        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            // Reset charge tracking on charger connect
            dischargeSession.lastFullTime = 0;
            dischargeSession.cachedEstimate = -1;
            dischargeSession.minDrainInterval = 0;
            dischargeSession.maxDrainInterval = 0;
            dischargeSession.fastDrainReported = false;
            dischargeSession.screenOffReported = false;

        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            // Record charge cycle and clean up on disconnect
            dischargeSession.lastFullTime = 0;
            dischargeSession.cachedEstimate = -1;
            recordStatus();
            state.chargeStartTime = 0;
            // The next battery broadcast recomputes plugged from status.
            state.plugged = false;
        }
    }

    /**
     * Returns the change that scaling would make to the remaining estimate.
     */
    public int getScaledDelta(float factor) {
        // For example, factor 1.5 on 3600 s returns 1800.
        return (int) (factor * (float) chargeSession.remainingEstimate) - chargeSession.remainingEstimate;
    }

    /**
     * Apply adjustment to the remaining estimate.
     */
    public void applyAdjustment(int deltaSeconds) {
        // Only a positive estimate is shifted, but the adjustment is stored either way.
        if (chargeSession.remainingEstimate > 0) {
            chargeSession.remainingEstimate += deltaSeconds;
        }
        adjustment = deltaSeconds;
    }

    /**
     * Check if the device is currently charging.
     *
     * @return true if charging
     */
    public boolean isCharging() {
        // A full status counts as plugged elsewhere but is not charging here.
        return state.status == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    /**
     * Get current remaining battery capacity in mAh.
     *
     * @return capacity left in mAh
     */
    public int getCapacityLeft() {
        // For example, 2500 mAh at 40% gives 1000.
        return (int) (state.capacity * (float) ((float) state.level / 100.0f));
    }

    /**
     * Get the total estimated battery time remaining in seconds.
     *
     * @return estimated seconds of battery life left
     */
    public int getTotalEstimate() {
        // A zero estimate, even a real one, is reseeded from the average or the capacity-based
        // estimate.
        if (chargeSession.remainingEstimate == 0) {
            if (chargeSession.averageStepTime != 600000L) {
                chargeSession.remainingEstimate = (int) (chargeSession.averageStepTime * state.level / 1000.0);
            } else {
                chargeSession.remainingEstimate = BatteryPredictManager.getInstance().getRemainingSeconds();
            }
        }
        return chargeSession.remainingEstimate;
    }

    /**
     * Format the cached estimate as a human-readable time string.
     *
     * @return time string with hours and minutes
     */
    public String getRemainingText() {
        // For example, 5430 s gives 1 hour 30 minutes. Under 60 s produces an empty string.
        int seconds = getCachedEstimate();
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        Resources res = context.getResources();
        StringBuilder sb = new StringBuilder();

        if (hours > 0) {
            sb.append(String.valueOf(hours));
            sb.append(res.getString(R.string.time_hour));
            sb.append(" ");
        }
        if (minutes > 0) {
            sb.append(String.valueOf(minutes));
            sb.append(res.getString(R.string.time_minute));
        }
        return sb.toString();
    }
}
