/*
 * Event carrying a single integer progress value in a public field.
 */
package com.valdevo.battery.core.cleaner.event;

public class ProgressEvent {
    public int progress;

    public ProgressEvent(int progress) {
        this.progress = progress;
    }
}
