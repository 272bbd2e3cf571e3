package com.valdevo.chargelocker;

/**
 * Ad channels that the charge locker shows through the publisher's AdManager.
 */
public class AdSlot {
    /**
     * Native ad under the charging panel.
     */
    public static final String LOCKER = "battery_locker";
}
