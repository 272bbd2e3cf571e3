/*
 * Contract that pairs each Settings screen check with the lookup of the button to press there;
 * ForceStopTask uses them in order: details page, force-stop button, confirm page, confirm button.
 */
package com.valdevo.kubattery.function.accessibility.nodefinder;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public interface NodeFinder {

    AccessibilityNodeInfo findForceStopButton(AccessibilityNodeInfo root);
    boolean isAppDetailsPage(AccessibilityEvent event);

    AccessibilityNodeInfo findConfirmButton(AccessibilityNodeInfo root);
    boolean isConfirmPage(AccessibilityEvent event);
}
