/*
 * Accessibility service that forwards window events and start commands to a shared
 * AccessibilityController, or, while boost is enabled, answers every event with a global Back
 * action instead. Controller and mode are static, so boostApp and setMode work from outside the
 * service: the mode is stored even with no controller and is applied when onServiceConnected
 * builds one. Connecting creates a fresh NodeCache and controller, and unbinding tears the
 * controller's handler down through handleUnbind.
 */
package com.valdevo.kubattery.function.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import com.valdevo.battery.core.process.RunningAppInfo;
import com.valdevo.kubattery.function.accessibility.nodefinder.ForceStopTask;

@SuppressLint("NewApi")
public class BoostAccessibilityService extends AccessibilityService {
	private static AccessibilityController controller = null;
	private NodeCache nodeCache;
	private static boolean boostEnabled = false;
	private static int mode = 0;

	public static Intent createCommandIntent(Context context, int command) {
		Intent intent = new Intent(context, BoostAccessibilityService.class);
		// onStartCommand reads the command back under this same key.
		intent.putExtra("extra_key_command", command);
		return intent;
	}

	public static void setMode(int newMode) {
		BoostAccessibilityService.mode = newMode;
		if (controller != null) {
			controller.setMode(newMode);
		}
	}

	public static void boostApp(Context context, RunningAppInfo app) {
		// Mode 1 is the one that makes the controller route to its ForceStopTask, so it is set
		// before the start command is sent.
		setMode(1);
		ForceStopTask.sendStartCommand(context, app);
	}

	public static void setBoostEnabled(boolean enabled) {
		boostEnabled = enabled;
	}
	
	private void performGlobalActionIfSupported(int action) {
		// Global actions need API 16; below that, goBack does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			performGlobalAction(action);
		}
	}
	
    public void goBack() {
    	performGlobalActionIfSupported(GLOBAL_ACTION_BACK);
    }

	@Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
		// While enabled, events never reach the controller; each one only triggers Back.
		if (boostEnabled) {
			this.goBack();
			return;
		}
		
		if (controller != null) {
			controller.dispatchEvent(event);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onInterrupt() {

	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		nodeCache = new NodeCache();
		// This replaces any earlier controller, and its constructor marks boosting active again.
		controller = new AccessibilityController(nodeCache, this, mode);
		if (BoostAccessibilityService.boostEnabled) {
			goBack();
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A missing extra reads as 0; 65535 is handled here as a plain Back request and never
			// reaches the controller.
			int command = intent.getIntExtra("extra_key_command", 0);
			if (command == 65535) {
				goBack();
			} else if (controller != null) {
				controller.dispatchCommand(intent);
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (controller != null) {
			controller.handleUnbind(intent);
		}
		return super.onUnbind(intent);
	}
}
