/*
 * Keeps a process-wide map from each receiver to the actions it registered for, locked on that
 * map, and delivers sent intents to the matching receivers on the main thread. Registration takes
 * two calls in order: setActions on the shared instance, then register, which reads whatever
 * actions were set last.
 */
package com.business.scene.event.broadcast;

import android.content.Context;
import android.content.Intent;

import com.business.scene.thread.MainThreadHelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process broadcasts of the scene library: a receiver registers for actions, and a sent intent
 * reaches, on the main thread, every receiver registered for its action.
 */
public class BroadcastHub {
    private static final BroadcastHub INSTANCE = new BroadcastHub();
    /**
     * The LinkedHashMap keeps registration order, so receivers are called in the order they first
     * registered; registering again replaces a receiver's actions but keeps its place.
     */
    private static final Map<EventReceiver, List<String>> RECEIVERS = new LinkedHashMap<>();
    private String[] actions = new String[0];

    public static BroadcastHub getInstance() {
        return INSTANCE;
    }

    public BroadcastHub setActions(String[] actions) {
        this.actions = actions;
        return this;
    }

    public void register(EventReceiver receiver) {
        synchronized (RECEIVERS) {
            // Arrays.asList wraps the array without copying it, so changing the passed array later
            // changes this receiver's actions.
            RECEIVERS.put(receiver, Arrays.asList(actions));
        }
    }

    public static void unregister(EventReceiver receiver) {
        synchronized (RECEIVERS) {
            RECEIVERS.remove(receiver);
        }
    }

    public static void send(final Context context, final Intent intent) {
        MainThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                EventReceiver[] receivers;
                synchronized (RECEIVERS) {
                    // The keys are copied under the lock so a receiver can unregister during
                    // delivery; one removed after the copy gets null actions and is skipped.
                    receivers = RECEIVERS.keySet().toArray(new EventReceiver[0]);
                }
                for (EventReceiver receiver : receivers) {
                    List<String> actions = RECEIVERS.get(receiver);
                    // An intent whose action no receiver listed reaches nobody and raises no
                    // error.
                    if (actions != null && actions.contains(intent.getAction())) {
                        receiver.onReceive(context, intent);
                    }
                }
            }
        });
    }
}
