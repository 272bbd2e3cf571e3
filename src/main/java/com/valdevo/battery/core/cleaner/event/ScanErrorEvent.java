/*
 * Empty marker event that carries no data, only its type.
 */
package com.valdevo.battery.core.cleaner.event;

public class ScanErrorEvent {
}
