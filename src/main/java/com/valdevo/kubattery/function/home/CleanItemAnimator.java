package com.valdevo.kubattery.function.home;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the result and clean lists: removed cards fade out and the rest slide up into
 * their place.
 */
public class CleanItemAnimator extends DefaultItemAnimator {
}
