/*
 * Helpers for driving another app's screens through accessibility: resolving that app's string
 * resources by name, opening an app's system details page, and finding nodes by text or view id.
 * The find methods put into the given NodeCache every node they touch except the one they return,
 * so the caller owns the returned node and must later clear the cache to recycle the rest. The
 * plural finders try each candidate in order and stop at the first hit.
 */
package com.valdevo.kubattery.function.accessibility;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

public class NodeUtils {

	/**
	 * Resolves the given string resource names in another package.
	 */
	public static List<String> loadStrings(Context context, List<String> keys, String pkgName) {
		List<String> strings = new ArrayList<String>();
		Context packageContext = getPackageContext(context, pkgName);
		// When no package context can be made, the result is an empty list, not null.
		if (packageContext == null) {
			return strings;
		}

		try {
			Resources packageRes = packageContext.getResources();
			// Names absent from the package, or resolving to empty text, are skipped; any
			// exception ends the loop and returns what was collected. Example: keys [x, y, z] with
			// y absent give the texts of x and z, in key order.
			for (String key : keys) {
				String text = getStringResource(packageRes, key, pkgName);
				if (!TextUtils.isEmpty(text)) {
					strings.add(text);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strings;
	}
	
	/**
	 * @param context The context.
	 * @param tag package name of the app
	 */
	@SuppressLint("InlinedApi")
	public static void openAppSettings(Context context, String tag) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package:" URI selects which app's details page opens.
		intent.setData(Uri.parse("package:" + tag));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// CLEAR_TOP is added only when starting from a non-Activity context.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		// A failed launch is only logged; the caller gets no signal.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Log.e("AccessibilityUtils", ex.toString());
		} catch (Exception e) {
			Log.e("AccessibilityUtils", e.toString());
		}
	}
	
	private static String getStringResource(Resources packageRes, 
			String keyName,
			String packageName) throws Resources.NotFoundException {
		// getIdentifier returns 0 when the package has no string of that name, which maps to null
		// here.
		int resId = packageRes.getIdentifier(keyName, "string", packageName);
		if (resId <= 0) {
			return null;

		} else {
			return packageRes.getString(resId);
		}
	}
	
	/**
	 * Returns a context for the given package, or null if it cannot be created.
	 */
	private static Context getPackageContext(Context ctx, String packageName) {
		Context settingsContext = null;

		// The caller's own package needs no new context.
		if (ctx.getPackageName().equals(packageName)) {
			settingsContext = ctx;

		} else {
			try {
				// If the package cannot be found or loaded, the exception is logged and null is
				// returned.
				settingsContext = ctx.createPackageContext(packageName,
						Context.CONTEXT_IGNORE_SECURITY);
			} catch (Exception e) {
				settingsContext = null;
				e.printStackTrace();
			}
		}

		return settingsContext;
	}

	/**
	 * Returns the first node matching any of the given texts.
	 */
	@SuppressLint("NewApi")
	public static AccessibilityNodeInfo findByTexts(AccessibilityNodeInfo nodeInfo,
			List<String> path,  NodeCache nodeCache) {
		if (nodeInfo == null) {
			return null;
		}
		
		AccessibilityNodeInfo target = null;
		
		// An empty list, or no text with a match, yields null.
		for (String text : path) {
			target = findByText(nodeInfo, text, nodeCache);
			if (target != null) {
				break;
			}
		}

		return target;
	}
	
	/**
	 * Returns the first node matching the text; the other matches are cached for recycling.
	 */
	@SuppressLint("NewApi")
	public static AccessibilityNodeInfo findByText(AccessibilityNodeInfo nodeInfo,
			String text, NodeCache nodeCache) {
		if (nodeInfo == null) {
			return null;
		}
		
		AccessibilityNodeInfo target = null;
		List<AccessibilityNodeInfo> nodeInfos = nodeInfo.findAccessibilityNodeInfosByText(text);
		Log.d("AccessibilityUtils", "findAccessibilityNodeInfoByText-> nodeInfos.sizeString():"+nodeInfos.size()+", "+text);

		// The root is cached too, so clearCache recycles it along with the other matches, even
		// though the caller passed it in.
		nodeCache.addNode(nodeInfo);

		if (nodeInfos == null || nodeInfos.size() == 0) {
			return null;
		}

		// The first match is taken out of the list so it is not cached; the caller receives it and
		// must recycle it. Example: with three matches, the first is returned and the other two
		// are cached.
		target = nodeInfos.remove(0);
		Log.d("AccessibilityUtils", "findAccessibilityNodeInfoByText-> target:"+target);
		for (AccessibilityNodeInfo nodeInfo2 : nodeInfos) {
			nodeCache.addNode(nodeInfo2);
			Log.d("AccessibilityUtils", "findAccessibilityNodeInfoByText-> nodeInfo:"+nodeInfo2);
		}

		return target;
	}

	/**
	 * Returns the first node matching any of the given view ids.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static AccessibilityNodeInfo findByIds(AccessibilityNodeInfo nodeInfo,
			List<String> path,  NodeCache nodeCache) {
		if (nodeInfo == null) {
			return null;
		}
		
		AccessibilityNodeInfo target = null;
		
		for (String text : path) {
			target = findById(nodeInfo, text, nodeCache);
			if (target != null) {
				break;
			}
		}

		return target;
	}
	
	/**
	 * Returns the first node matching the view id; the other matches are cached for recycling.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static AccessibilityNodeInfo findById(AccessibilityNodeInfo nodeInfo,
			String text, NodeCache nodeCache) {
		if (nodeInfo == null) {
			return null;
		}
		
		AccessibilityNodeInfo target = null;
		// Needs API 18; view ids must be in the full "package:id/name" form the platform matches
		// on.
		List<AccessibilityNodeInfo> nodeInfos = nodeInfo.findAccessibilityNodeInfosByViewId(text);

		// Ownership is the same as in findByText: the root and every unreturned match are cached.
		nodeCache.addNode(nodeInfo);

		Log.d("AccessibilityUtils", "findAccessibilityNodeInfoByViewId-> nodeInfos.sizeString():"+nodeInfos.size()+", "+text);

		if (nodeInfos == null || nodeInfos.size() == 0) {
			return null;
		}

		target = nodeInfos.remove(0);
		Log.d("AccessibilityUtils", "findAccessibilityNodeInfoByViewId-> target:"+target);
		for (AccessibilityNodeInfo nodeInfo2 : nodeInfos) {
			nodeCache.addNode(nodeInfo2);
			Log.d("AccessibilityUtils", "findAccessibilityNodeInfoByViewId-> nodeInfo:"+nodeInfo2);
		}

		return target;
	}
}
