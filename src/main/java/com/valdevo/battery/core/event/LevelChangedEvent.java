/*
 * EventBus payload posted whenever a battery broadcast changes the level.
 */
package com.valdevo.battery.core.event;

public class LevelChangedEvent {
    public int oldLevel;
    public int newLevel;

    public LevelChangedEvent(int oldLevel, int newLevel) {
        this.oldLevel = oldLevel;
        this.newLevel = newLevel;
    }

}
