/*
 * Wraps a fresh AsyncTask around doInBackground and onPostExecute on every execute and keeps only
 * the latest one in task. cancel, isCancelled and isFinished all read that latest task and return
 * false before the first run. As AsyncTask requires, execute and executeOnExecutor are called from
 * the main thread.
 */
package com.valdevo.battery.core.process;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Works like an AsyncTask, but each execute runs a new AsyncTask, so a finished loader can be run
 * again.
 */
public abstract class AsyncLoader<Params, Progress, Result> {

    /**
     * The shared thread pool, for runs that may overlap, unlike execute's serial queue.
     */
    public static final Executor EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;

    private AsyncTask<Params, Progress, Result> task;

    protected abstract Result doInBackground(Params... params);

    /**
     * Runs on the main thread with the result of doInBackground, unless the loader was cancelled.
     */
    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void executeOnExecutor(Executor executor, Params... params) {
        // Replacing task leaves an earlier run unreachable: it keeps going and its onPostExecute
        // still fires.
        task = new AsyncTask<Params, Progress, Result>() {
            @Override
            protected Result doInBackground(Params... params) {
                // The varargs are passed through unchanged to the subclass's doInBackground on the
                // worker thread.
                return AsyncLoader.this.doInBackground(params);
            }

            @Override
            protected void onPostExecute(Result result) {
                AsyncLoader.this.onPostExecute(result);
            }
        };
        task.executeOnExecutor(executor, params);
    }

    /**
     * One run at a time, in order, like AsyncTask.execute.
     */
    @SafeVarargs
    public final void execute(Params... params) {
        executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return task != null && task.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return task != null && task.isCancelled();
    }

    /**
     * True once the last run has ended (done or cancelled).
     */
    public boolean isFinished() {
        return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
    }
}
