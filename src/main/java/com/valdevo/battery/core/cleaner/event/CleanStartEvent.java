/*
 * Event carrying one public boolean field named started.
 */
package com.valdevo.battery.core.cleaner.event;

public class CleanStartEvent {
    public boolean started;

    public CleanStartEvent(boolean started) {
        this.started = started;
    }
}
