/*
 * Empty class with no fields or methods; only its name exists.
 */
package com.cyvarix.publisher.c;

public class AdEventMarker {
}
