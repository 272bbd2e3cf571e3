/*
 * Mutable one-field wrapper that ForceStopTask posts on EventBus to carry a finished package name.
 */
package com.valdevo.kubattery.function.accessibility.model;

public class StringHolder {
    public String value;
}
