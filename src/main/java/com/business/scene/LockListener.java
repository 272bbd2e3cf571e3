package com.business.scene;

/**
 * The app's listener on the lock pages, kept by BusinessLib.
 */
public interface LockListener {
}
