package com.valdevo.kubattery.model;

/**
 * Posted when the list of save modes changes.
 */
public class ModeListChangedEvent {
}
