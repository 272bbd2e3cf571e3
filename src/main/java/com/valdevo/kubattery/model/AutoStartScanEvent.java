package com.valdevo.kubattery.model;

/**
 * Posted by PowerSaveManager when the auto-start scan finishes.
 */
public class AutoStartScanEvent {
}
