/*
 * Callback the update listeners call on a count's final frame.
 */
package com.valdevo.kubattery.save;

/**
 * Told when a RiseNumberTextView has counted up to its target.
 */
public interface OnEndListener {
    void onEnd();
}
