/*
 * Event holding the received broadcast Intent in one public field, set by the constructor.
 */
package com.valdevo.kubattery.model;

import android.content.Intent;

/**
 * Posted by KuBatteryService with the package broadcast it received.
 */
public class IntentHolder {
    public Intent intent;

    public IntentHolder(Intent intent) {
        this.intent = intent;
    }
}
