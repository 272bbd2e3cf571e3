/*
 * Mutable battery snapshot whose public fields BatteryMonitor fills from battery broadcasts and
 * reads for its estimates.
 */
package com.valdevo.battery.core.battery;

public class BatteryState {
    public int level;
    public int scale;
    public int status;
    public boolean plugged;
    public float temperature;
    public float voltage;
    public String technology;
    public int remainingCapacity;
    public String model;
    public int health;
    public int capacity;
    /**
     * 0, 1 or 2 for AC, USB or wireless.
     */
    public int plugType=0;
    public long chargeStartTime=0;
}
