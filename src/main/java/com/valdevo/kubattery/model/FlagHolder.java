/*
 * Event carrying the power state in one public boolean, set by the constructor and still writable.
 */
package com.valdevo.kubattery.model;

/**
 * Posted by KuBatteryService when power is connected (true) or disconnected (false).
 */
public class FlagHolder {
    public boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
