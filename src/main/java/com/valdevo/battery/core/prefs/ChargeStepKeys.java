/*
 * Holds three fixed preference key strings in one array, ordered AC, USB, wireless.
 */
package com.valdevo.battery.core.prefs;

public final class ChargeStepKeys {
    public static final String[] KEYS = new String[] {
            "charge_ac_step_min", "charge_usb_step_min", "charge_wireless_step_min"
    };
}
