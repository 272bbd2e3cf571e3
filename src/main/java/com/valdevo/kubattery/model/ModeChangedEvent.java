package com.valdevo.kubattery.model;

/**
 * Posted by a mode row when its mode is applied; a ModeChosenEvent, so the mode screen hears it too.
 */
public class ModeChangedEvent extends ModeChosenEvent {
}
