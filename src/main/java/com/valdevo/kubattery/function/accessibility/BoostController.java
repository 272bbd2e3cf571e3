/*
 * Process-wide queue that boosts a list of running apps one at a time through
 * BoostAccessibilityService and tracks when all their packages are gone. boostNext starts on the
 * head of the list without removing it; the head is removed only when a StringHolder event on the
 * EventBus carries its package name, and that handler then starts the next, so the queue advances
 * one confirmation at a time until empty. A separate set of pending package names shrinks through
 * onPackageRemoved, and a stat is reported when a removal leaves it empty.
 */
package com.valdevo.kubattery.function.accessibility;

import android.content.Context;
import android.os.Build;

import com.valdevo.battery.core.process.RunningAppInfo;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.rest.StatsReporter;
import com.valdevo.kubattery.function.accessibility.model.StringHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoostController {
	private static BoostController instance = null;
	private Context context;
	private volatile boolean boostActive = false;
	private List<RunningAppInfo> apps = new ArrayList<RunningAppInfo>();
	private HashSet<String> pendingPackages = new HashSet<>();
	private RunningAppInfo currentApp;

	private BoostController() {
		// Registering here lets the single instance receive onMessageEvent for its whole life.
		EventBus.getDefault().register(this);
	}

	public static BoostController getInstance() {
		if (instance == null) {
			instance = new BoostController();
		}

		return instance;
	}

	public static boolean isSupported() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? true : false;
	}

	public void setApps(Context context, List<RunningAppInfo> apps) {
		// Only the application context is kept, and later calls to boostNext and the report use
		// it.
		this.context = context.getApplicationContext();
		// Apps are appended to any still queued, while the pending set is rebuilt from this batch
		// alone.
		this.apps.addAll(apps);
		this.pendingPackages.clear();
		for (RunningAppInfo app : apps) {
			pendingPackages.add(app.packageName);
		}
	}

	public void removeApp(RunningAppInfo app) {
		this.apps.remove(app);
	}

	public void onPackageRemoved(String pack) {
		pendingPackages.remove(pack);
		if (pendingPackages.size() == 0) {
			// Report
			StatsReporter.report(context, 39);
		}
	}

	/**
	 * Enable/disable boost accessibility service
	 * @param enabled
	 */
	public void setBoostActive(boolean enabled) {
		// Below Jelly Bean the flag is forced false. The preference is only ever set to true here;
		// disabling leaves it as it was.
		enabled = enabled && isSupported();
		if (enabled != this.boostActive) {
			this.boostActive = enabled;
		}

		if (enabled) {
			// Remember that the accessibility service has been enabled
			SharedPrefs.getInstance().putBoolean(
					"accessibility_service_enabled", true);
		}
	}


	public int getAppCount() {
		return this.apps.size();
	}

	public void clearApps() {
		this.apps.clear();
	}

	/**
	 * Boost next
	 */
	public RunningAppInfo boostNext() {
		RunningAppInfo result = null;
		if (this.apps.size() > 0) {
			// Example: with [A, B] queued this boosts A and returns it; A stays at index 0 until
			// its confirmation removes it, so a second call before that boosts A again.
			result = currentApp = this.apps.get(0);
			BoostAccessibilityService.boostApp(context, this.currentApp);
		}

		return result;
	}

	public boolean isBoostActive() {
		return this.boostActive;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(StringHolder event) {
		// Events naming any package other than the current one are ignored.
		if (currentApp != null && currentApp.packageName.equals(event.value)) {
			removeApp(currentApp);
			boostNext();
		}
	}

}
