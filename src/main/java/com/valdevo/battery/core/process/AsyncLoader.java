package com.valdevo.battery.core.process;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * AsyncTask with the app's shared pool as EXECUTOR and a finished check.
 */
public abstract class AsyncLoader<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static final Executor EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;

    /**
     * True once onPostExecute or onCancelled has run, so the task may not be executed again.
     */
    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }
}
