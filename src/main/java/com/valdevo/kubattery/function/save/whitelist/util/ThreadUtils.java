/*
 * Shared posting helpers for one process-wide background HandlerThread and for the main looper.
 * The background thread starts once, in the static initializer, and keeps running. Callers post
 * Runnables to either handler, immediately or with a delay. When a non-empty tag is given, the
 * post goes through postMessage instead of a plain post.
 */
package com.valdevo.kubattery.function.save.whitelist.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valdevo.kubattery.util.Logger;

import java.lang.reflect.Method;

public class ThreadUtils {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final HandlerThread backgroundThread;
	private static final Handler backgroundHandler;

	static {
		// The thread must be started before its looper is requested; HandlerThread.getLooper waits
		// until the thread has prepared it.
		backgroundThread = new HandlerThread("common-thread");
		backgroundThread.start();
		backgroundHandler = new Handler(backgroundThread.getLooper());
	}

	/**
	 * Posts the runnable as a message whose obj is the given token, so it can be identified later;
	 * falls back to a plain delayed post when the hidden Handler method is unavailable.
	 */
	private static void postMessage(Handler handler, Runnable runnable, int delayMillis, Object obj) {
		try {
			Method method = Handler.class.getDeclaredMethod("getPostMessage", Runnable.class, Object.class);
			method.setAccessible(true);
			// Invoked with a null receiver, so this succeeds only for a static method. A null
			// result sends nothing, and the fallback below does not run.
			Object object = method.invoke(null, runnable, obj);
			if (object != null) {
				handler.sendMessageDelayed((Message) object, delayMillis);
			}
		} catch (Exception e) {
			Logger.verbose(e);
			e.printStackTrace();
			// Any reflection failure falls back to an untagged post with the same delay, so the
			// task still runs but carries no tag.
			handler.postDelayed(runnable, delayMillis);
		}
	}

	public static void postBackground(Runnable runnable) {
		postBackgroundWithTag(runnable, null);
	}

	public static void postBackgroundDelayed(Runnable runnable, int delayMillis) {
		postBackgroundDelayedWithTag(runnable, delayMillis, null);
	}

	/**
	 * A null or empty tag takes the plain postDelayed path.
	 */
	public static void postBackgroundDelayedWithTag(Runnable runnable, int delayMillis, String tag) {
		if (!TextUtils.isEmpty(tag)) {
			postMessage(backgroundHandler, runnable, delayMillis, tag);
		} else {
			backgroundHandler.postDelayed(runnable, delayMillis);
		}

	}

	public static void postBackgroundWithTag(Runnable runnable, String tag) {
		if (!TextUtils.isEmpty(tag)) {
			postMessage(backgroundHandler, runnable, 0, tag);
		} else {
			backgroundHandler.post(runnable);
		}
	}

	public static void postMain(Runnable runnable) {
		postMainWithTag(runnable, null);
	}

	public static void postMainWithTag(Runnable runnable, String tag) {
		if (!TextUtils.isEmpty(tag)) {
			postMessage(mainHandler, runnable, 0, tag);
		} else {
			mainHandler.post(runnable);
		}
	}

	public static void removeBackgroundCallbacks(Runnable runnable) {
		backgroundHandler.removeCallbacks(runnable);
	}

}
