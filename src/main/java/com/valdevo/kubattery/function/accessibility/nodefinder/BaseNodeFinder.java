/*
 * Default lookup for the Settings force-stop flow. It recognises the app details screen and the
 * confirm dialog from the event's class name. It finds the force-stop and confirm buttons by text,
 * loading the button labels at each call from the com.android.settings string resources named in
 * ForceStopTargets.
 */
package com.valdevo.kubattery.function.accessibility.nodefinder;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.valdevo.kubattery.function.accessibility.ForceStopTargets;
import com.valdevo.kubattery.function.accessibility.NodeCache;
import com.valdevo.kubattery.function.accessibility.NodeUtils;

public class BaseNodeFinder implements NodeFinder {

    /**
     * Both fields are protected so subclasses reuse them; service is passed into every NodeUtils
     * lookup.
     */
    protected Context context;
    protected NodeCache service;

    public BaseNodeFinder(Context context, NodeCache svc) {
        this.context = context;
        this.service = svc;
    }

    @Override
    public AccessibilityNodeInfo findForceStopButton(AccessibilityNodeInfo root) {
        return NodeUtils.findByTexts(root,
                NodeUtils.loadStrings(context, ForceStopTargets.forceStopTextNames, "com.android.settings"), service);
    }

    @Override
    public boolean isAppDetailsPage(AccessibilityEvent event) {
        // Exact class match: only the InstalledAppDetailsTop screen counts, and any other window
        // class gives false.
        return event.getClassName().equals("com.android.settings.applications.InstalledAppDetailsTop");
    }

    @Override
    public AccessibilityNodeInfo findConfirmButton(AccessibilityNodeInfo root) {
        return NodeUtils.findByTexts(root,
                NodeUtils.loadStrings(context, ForceStopTargets.confirmTextNames, "com.android.settings"), service);
    }

    @Override
    public boolean isConfirmPage(AccessibilityEvent event) {
        // The event's class name must be one of the dialog classes listed in ForceStopTargets.
        return ForceStopTargets.confirmDialogClasses.contains(event.getClassName());
    }
}
