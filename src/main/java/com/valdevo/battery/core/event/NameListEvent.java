/*
 * Event payload holding a list of strings, stored without copying.
 */
package com.valdevo.battery.core.event;

import java.util.List;

public class NameListEvent {
    public List<String> items;

    public NameListEvent(List<String> items) {
        this.items = items;
    }
}
