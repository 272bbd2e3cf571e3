/*
 * Abstract base for the handlers AccessibilityController dispatches to; it holds only shared
 * state, and subclasses supply the start, command, event, stop, unbind and release steps. Of
 * these, the controller calls only onCommand, onEvent and onUnbind.
 */
package com.valdevo.kubattery.function.accessibility;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;

public abstract class AccessibilityHandler {
	protected NodeCache nodeCache;
	protected boolean running = false;
	protected boolean paused = false;
	/**
	 * A Handler built with no looper binds to the looper of the thread that constructs the
	 * subclass.
	 */
	protected final Handler handler = new Handler();
	protected String label;
	protected Context context = null;

	public AccessibilityHandler(NodeCache nodeCache, Context context) {
		this.nodeCache = nodeCache;
		this.context = context;
	}

	protected abstract void start();
	
	protected abstract void onCommand(Intent intent);

	protected abstract void onEvent(AccessibilityEvent event);

	protected abstract void stop();

	protected abstract void onUnbind(Intent intent);
	
	protected abstract void release();
}
