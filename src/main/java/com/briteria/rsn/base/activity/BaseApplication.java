// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.rsn.base.activity;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.briteria.util.cache.CacheManager;

/** The app's Application: owns one background thread for small writes (cache files, DB). */
public class BaseApplication extends Application {
    /**
     * Created lazily by getLooper and never stopped here; every task runs on this one thread in
     * posting order.
     */
    private HandlerThread mWorker;
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // CacheManager is set up before any activity starts, because the Application's onCreate
        // runs first.
        CacheManager.init(this);
    }

    /** Runs task on the app's background thread; returns that thread's looper. */
    public synchronized Looper getLooper(Runnable task) {
        // Because the method is synchronized, concurrent first callers share one thread instead of
        // each starting their own.
        if (mWorker == null) {
            mWorker = new HandlerThread("app-worker");
            mWorker.start();
            mHandler = new Handler(mWorker.getLooper());
        }
        // A null task just returns the looper, starting the thread first if needed.
        if (task != null) {
            mHandler.post(task);
        }
        return mWorker.getLooper();
    }
}
