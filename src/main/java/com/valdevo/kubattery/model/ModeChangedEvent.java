package com.valdevo.kubattery.model;

/**
 * Posted by a mode row when its mode is applied; an EmptyHolderC, so the mode screen hears it too.
 */
public class ModeChangedEvent extends EmptyHolderC {
}
