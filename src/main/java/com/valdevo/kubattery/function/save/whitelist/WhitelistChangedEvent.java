/*
 * Carries whether the whitelist gained or lost packages; postChanged builds one and posts it on
 * the default EventBus.
 */
package com.valdevo.kubattery.function.save.whitelist;

import org.greenrobot.eventbus.EventBus;

public class WhitelistChangedEvent {

    private boolean added = false;

    public static void postChanged(boolean add) {
        WhitelistChangedEvent event = new WhitelistChangedEvent();
        event.added = add;
        EventBus.getDefault().post(event);
    }

    public boolean getAdded() {
        return added;
    }
}
