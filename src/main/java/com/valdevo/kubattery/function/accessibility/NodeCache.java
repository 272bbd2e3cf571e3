/*
 * Collects accessibility nodes that were obtained during searches but not handed back to callers,
 * so clearCache can recycle them together later. Each node is its own key, so adding an equal node
 * again keeps a single entry.
 */
package com.valdevo.kubattery.function.accessibility;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.HashMap;
import java.util.Map;

public class NodeCache {
	private final Map<AccessibilityNodeInfo, AccessibilityNodeInfo> cache = new HashMap<AccessibilityNodeInfo, AccessibilityNodeInfo>();

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static void recycleAll(Map<AccessibilityNodeInfo, AccessibilityNodeInfo> nodes) {
		if (nodes != null && nodes.size() != 0) {
			for (Map.Entry<AccessibilityNodeInfo, AccessibilityNodeInfo> item : nodes.entrySet()) {
				item.getValue().recycle();
			}
		}
	}

	public void clearCache() {
		// Recycling runs before clear, because the map holds the only references the cache has to
		// these nodes.
		recycleAll(cache);
		cache.clear();
	}

	public void addNode(AccessibilityNodeInfo nodeInfo) {
		if (nodeInfo != null) {
			cache.put(nodeInfo, nodeInfo);
		}
	}
}
