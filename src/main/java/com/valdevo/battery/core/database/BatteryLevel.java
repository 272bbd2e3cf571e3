/*
 * One battery sample: the level and its time in seconds.
 */
package com.valdevo.battery.core.database;

public class BatteryLevel {
	public int level;
	public long time;
}
