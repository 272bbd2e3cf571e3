/*
 * Overrides both button lookups to try the Settings view ids first and fall back to the text
 * search inherited from BaseNodeFinder. The page checks are inherited unchanged.
 */
package com.valdevo.kubattery.function.accessibility.nodefinder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import com.valdevo.kubattery.function.accessibility.ForceStopTargets;
import com.valdevo.kubattery.function.accessibility.NodeCache;
import com.valdevo.kubattery.function.accessibility.NodeUtils;

@TargetApi(14)
public class NodeFinderApi14 extends BaseNodeFinder {

    public NodeFinderApi14(Context context, NodeCache svc) {
        super(context, svc);
    }

    @Override
    public AccessibilityNodeInfo findForceStopButton(AccessibilityNodeInfo root) {
        // Tried in order until one is non-null: the known id, then a text match, then the left
        // button inside the control buttons panel.
        AccessibilityNodeInfo node = NodeUtils.findById(root, ForceStopTargets.forceStopButtonId, service);
        if (node == null) {
            node = super.findForceStopButton(root);
        }
        if (node == null) {
            // Last resort: the left_button id is searched only inside the control buttons panel,
            // not across the whole window.
            AccessibilityNodeInfo ll = NodeUtils.findById(root, "com.android.settings:id/control_buttons_panel", service);
            if (ll != null) {
                node = NodeUtils.findById(ll, "com.android.settings:id/left_button", service);
            }
        }
        return node;
    }

    @SuppressLint("NewApi")
    @Override
    public AccessibilityNodeInfo findConfirmButton(AccessibilityNodeInfo root) {
        // The confirm id is tried first, then the confirm texts from the base class.
        AccessibilityNodeInfo node = NodeUtils.findById(root, ForceStopTargets.confirmButtonId, service);
        if (node == null) {
            node = super.findConfirmButton(root);
        }
        return node;
    }
}
