package com.valdevo.kubattery.model;

/**
 * Posted by the widget mode list when a mode is chosen; carries no data.
 */
public class ModeChosenEvent {
}
