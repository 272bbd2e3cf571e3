/*
 * Plain data holder describing one ad source: name, enabled flag, label, type and priority.
 */
package com.cyvarix.publisher.e;

public class AdInfo {
    public String name;
    public boolean enabled;
    public String label;
    public int type;
    public int priority;
}
