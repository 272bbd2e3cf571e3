/*
 * Returns a fixed channel code; no input or device state affects it.
 */
package com.cyvarix.publisher.f;

public class ChannelInfo {
    public static String getChannelCode() {
        return "C0";
    }
}
