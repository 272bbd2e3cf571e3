/*
 * Maps a provider name to the matching ad network's singleton.
 */
package com.cyvarix.publisher.e;

import com.cyvarix.publisher.admob.AdmobProvider;
import com.cyvarix.publisher.batmobi.BatmobiProvider;
import com.cyvarix.publisher.d.FbAdManager;

/**
 * 广告提供者工厂
 */
public class AdProviderFactory {

    /**
     * Matching is exact and case-sensitive. Any other name, or null, returns null, and "fb" also
     * yields null until FbAdManager.init() has run.
     */
    public static AdProvider getProvider(String name) {
        if ("fb".equals(name)) {
            return FbAdManager.getInstance();
        } else if ("admob".equals(name)) {
            return AdmobProvider.getInstance();
        } else if ("batmobi".equals(name)) {
            return BatmobiProvider.getInstance();
        }
        return null;
    }
}
