/*
 * A single shared instance whose only job is to start AsyncTasks on
 * AsyncTask.THREAD_POOL_EXECUTOR. Tasks started through it can run at the same time, instead of
 * waiting in AsyncTask's one-by-one queue. The executor and executeOnExecutor exist only from API
 * level 11.
 */
package com.briteria.util.task;

import android.os.AsyncTask;

/** Runs AsyncTasks in parallel (instead of AsyncTask's single serial queue). */
public class TaskExecutor {

    private static TaskExecutor sInstance;

    public static synchronized TaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new TaskExecutor();
        }
        return sInstance;
    }

    public <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        // A task can be executed only once, so a second call with the same task throws, as
        // AsyncTask does.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
