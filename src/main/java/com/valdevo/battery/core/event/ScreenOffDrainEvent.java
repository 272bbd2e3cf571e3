package com.valdevo.battery.core.event;

/**
 * Posted when the longest charge step is at least twice the shortest one while the screen is off.
 */
public class ScreenOffDrainEvent {
}
