/*
 * Plain pair of public string fields, both set by the constructor. Neither is checked for null.
 */
package com.valdevo.kubattery.model;

/**
 * A key and a value; UpdateChecker posts the new version name and its change log.
 */
public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
