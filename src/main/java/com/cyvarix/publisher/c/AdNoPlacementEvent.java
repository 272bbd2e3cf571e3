/*
 * Event carrying the ad id that has run out of placements.
 */
package com.cyvarix.publisher.c;

/**
 * No placement is left to try for adId.
 */
public class AdNoPlacementEvent {
    public String adId;

    public AdNoPlacementEvent(String adId) {
        this.adId = adId;
    }
}
