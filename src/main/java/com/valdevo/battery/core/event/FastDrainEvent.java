package com.valdevo.battery.core.event;

/**
 * Posted when a charge step takes more than 2.5 times the stored minimum step time.
 */
public class FastDrainEvent {
}
