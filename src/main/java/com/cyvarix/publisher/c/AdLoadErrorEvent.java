/*
 * Event object carrying the container, ad name, placement id and style of a failed native load.
 */
package com.cyvarix.publisher.c;

import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * A native ad failed to load: carries what showNative got, so AdManager can try the next placement.
 */
public class AdLoadErrorEvent {
    /**
     * The container is held weakly, so a queued event doesn't keep the view alive; get() may
     * return null by the time it is handled.
     */
    public WeakReference<ViewGroup> group;
    public String adName;
    public String placementId;
    public int style;

    public AdLoadErrorEvent(WeakReference<ViewGroup> group, String adName, String placementId, int style) {
        this.group = group;
        this.adName = adName;
        this.placementId = placementId;
        this.style = style;
    }
}
