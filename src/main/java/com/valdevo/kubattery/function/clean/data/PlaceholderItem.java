/*
 * Declares an empty class with no fields or methods.
 */
package com.valdevo.kubattery.function.clean.data;

public class PlaceholderItem {
}
