/*
 * Picks one NodeFinder by platform level at construction and forwards every call to it unchanged,
 * so ForceStopTask never deals with the concrete finder.
 */
package com.valdevo.kubattery.function.accessibility.nodefinder;

import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.valdevo.kubattery.function.accessibility.NodeCache;

public class NodeFinderProxy {

    /**
     * Fixed for the proxy's lifetime; the SDK check runs once, in the constructor.
     */
    private final NodeFinder finder;
    private final NodeCache service;

    public NodeFinderProxy(Context context, NodeCache svc) {
        this.service = svc;
        // SDK 18 and above get the id-first finder; lower levels get text matching only.
        if (Build.VERSION.SDK_INT >= 18) {
            finder = new NodeFinderApi14(context, service);
        } else {
            finder = new BaseNodeFinder(context, service);
        }
    }

    public AccessibilityNodeInfo findForceStopButton(AccessibilityNodeInfo root) {
        return finder.findForceStopButton(root);
    }

    public boolean isAppDetailsPage(AccessibilityEvent event) {
        return finder.isAppDetailsPage(event);
    }


    public AccessibilityNodeInfo findConfirmButton(AccessibilityNodeInfo root) {
        return finder.findConfirmButton(root);
    }

    public boolean isConfirmPage(AccessibilityEvent event) {
        return finder.isConfirmPage(event);
    }
}
