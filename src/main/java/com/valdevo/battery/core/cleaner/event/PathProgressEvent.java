/*
 * Mutable event with public fields; done divided by total gives the share finished, e.g. 3 of 12
 * is 25%.
 */
package com.valdevo.battery.core.cleaner.event;

/**
 * Scan or clean progress: the path being handled, the steps done and the total.
 */
public class PathProgressEvent {
    public String label;
    public int done;
    public int total;

    public PathProgressEvent(String label, int done, int total) {
        this.label = label;
        this.done = done;
        this.total = total;
    }
}
