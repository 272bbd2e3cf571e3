/*
 * Event object pairing an ad id with a numeric type code.
 */
package com.cyvarix.publisher.c;

/**
 * 广告事件
 */
public class AdEvent {
    public String adId;
    public int type;

    public AdEvent(String adId, int type) {
        this.adId = adId;
        this.type = type;
    }
}
