/*
 * Takes no arguments; SpeedData stores one listener per tab.
 */
package com.business.scene;

/**
 * A tap on a lock-screen icon set with BusinessLib.customLockIcon1/2/3.
 */
public interface LockIconOnClickListener {
    void onIconClciked();
}
