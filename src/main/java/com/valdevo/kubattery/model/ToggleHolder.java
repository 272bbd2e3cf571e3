/*
 * Event holding the screen state in one public boolean, set by the constructor.
 */
package com.valdevo.kubattery.model;

/**
 * Posted by KuBatteryService when the screen turns on (true) or off (false).
 */
public class ToggleHolder {
    public boolean on;

    public ToggleHolder(boolean on) {
        this.on = on;
    }
}
