/*
 * Runs Runnables on the AsyncTask thread pool and keeps each running task under an integer id, so
 * it can be cancelled by that id. getInstance creates the single instance on first use. runTask
 * registers a task, and its onPostExecute drops the entry; cancelTask drops the entry and cancels
 * with interruption.
 */
package com.valdevo.battery.core.cleaner.util;

import android.os.AsyncTask;
import android.util.SparseArray;

public class TaskRunner {

    private static TaskRunner instance = null;

    private SparseArray<AsyncTask> tasks;

    private TaskRunner() {
        tasks = new SparseArray<>();
    }

    public static TaskRunner getInstance() {
        if (instance == null) {
            instance = new TaskRunner();
        }
        return instance;
    }

    public void cancelTask(int taskId) {
        AsyncTask task = tasks.get(taskId);
        if (task != null) {
            tasks.remove(taskId);
            // cancel(true) may interrupt the running Runnable; onPostExecute is then not called,
            // so the removal above is what clears the entry.
            task.cancel(true);
        }
    }

    public void runTask(final Runnable runnable, final int taskId) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                runnable.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                tasks.remove(taskId);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Putting a task under an id already in use replaces the earlier task, which cancelTask
        // can then no longer reach.
        tasks.put(taskId, task);
    }
}
