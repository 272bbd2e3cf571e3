/*
 * Runs start intents one at a time, in arrival order, on a single background HandlerThread, in the
 * manner of the platform's IntentService. onCreate starts the thread and a handler on its looper.
 * Each start request becomes a Message carrying the intent, which the handler passes to the
 * subclass's onHandleIntent. Before the first intent is queued, onFirstStart runs once on the main
 * thread, and onDestroy quits the looper, which drops any messages still waiting.
 */
package com.business.scene.common;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

abstract public class CustomService extends Service {

    private volatile Looper looper;
    private volatile ServiceHandler handler;

    /**
     * This flag is per service instance, so a service that is destroyed and created again calls
     * onFirstStart again.
     */
    private boolean firstStart = true;

    private String name;

    public CustomService() {
        super();
    }

    public CustomService(String name) {
        super();
        this.name = name;

    }

    @WorkerThread
    abstract protected void onHandleIntent(@Nullable Intent intent);

    @MainThread
    abstract protected void onFirstStart(Intent intent);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // With the no-argument constructor, name is null and the thread is named
        // "CustomService[null]".
        HandlerThread thread = new HandlerThread("CustomService[" + name + "]");
        thread.start();

        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    @Override
    public void onDestroy() {
        looper.quit();
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        if (firstStart) {

            firstStart = false;
            onFirstStart(intent);
        }

        // The intent may be null here, so onHandleIntent must accept null.
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;

        handler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {

            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
        }
    }
}
