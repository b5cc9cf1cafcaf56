package com.briteria.util.task;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs AsyncTasks in parallel on a shared pool (instead of AsyncTask's single serial queue). */
public class TaskExecutor {

    private static TaskExecutor sInstance;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static synchronized TaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new TaskExecutor();
        }
        return sInstance;
    }

    public <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(pool, params);
    }
}
