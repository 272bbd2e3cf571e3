package com.valdevo.kubattery.model;

/**
 * Posted by ModeManager when it has loaded the mode list; a ModeListChangedEvent with no data.
 */
public class ModeListLoadedEvent extends ModeListChangedEvent {
}
