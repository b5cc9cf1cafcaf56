/*
 * Collects Bundles from any thread into one shared list and hands them, on a dedicated
 * HandlerThread, to CollectSync.handleOperation. enqueue starts the thread if it is not running,
 * adds the bundle and posts message 100. BatchHandler then drains the list and, once it stays
 * empty, calls stopIfIdle to quit the looper, so the next enqueue starts a fresh thread. The
 * pending list's monitor guards both the list and the start and stop decisions.
 */
package com.briteria.rsn.biz.pc.favorite;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;

public class CollectBatchQueue {
    /**
     * Bundles waiting to be handled. Every read and write of it, including BatchHandler's size
     * check, happens under this list's own lock.
     */
    private final LinkedList pending = new LinkedList();

    private static CollectBatchQueue instance;

    private volatile BatchHandler handler;

    private volatile Looper looper;

    /**
     * Only bit 0x01 is read or written, and it is set while a looper thread is live.
     */
    private volatile int runState;

    private Context appContext;

    private CollectBatchQueue(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static CollectBatchQueue getInstance(Context context) {
        synchronized (CollectBatchQueue.class) {
            if (null == instance) {
                instance = new CollectBatchQueue(context);
            }

            return instance;
        }
    }

    private void startLooper() {
        if (!isRunning()) {
            //init looper
            HandlerThread thread = new HandlerThread(CollectBatchQueue.class.getSimpleName());
            thread.start();
            markRunning();

            looper = thread.getLooper();
            handler = new BatchHandler(this, looper);
        }
    }

    /**
     * The check runs under the list's lock, so an enqueue cannot add a bundle between the empty
     * test and quitting the looper.
     */
    private void quitLooper() {
        synchronized (pending) {
        if (isRunning() && pending.isEmpty()) {
            looper.quit();
            markStopped();
        }
        }
    }

    public void enqueue(Bundle data) {
        synchronized (pending) {
        startLooper();
        handler.removeMessages(100);

        //add only if not already pending
        boolean isEmpty = true;
        // A bundle that is already waiting is not added a second time.
        for (Object o : pending) {
            // Bundles are compared by reference, so an equal but separate Bundle is still added.
            if (o == data) {
                isEmpty = false;
            }
        }

        if (isEmpty) {
            synchronized (pending) {
                pending.add(data);
            }
        }
        handler.sendEmptyMessage(100);
        }
    }

    private Context getContext() {
        return appContext;
    }

    private boolean isRunning() {
        return (runState & 0x01) == 0x01;
    }

    private void markRunning() {
        runState |= 0x01;
    }

    private void markStopped() {
        runState &= ~0x01;
    }


    static LinkedList getPending(CollectBatchQueue queue) {
        return queue.pending;
    }

    static void flushPending(CollectBatchQueue queue) {
        queue.drainPending();
    }

    /**
     * Copies and clears the list under the lock, then handles the bundles outside it, so enqueue
     * is not blocked while CollectSync works.
     */
    private void drainPending() {
        ArrayList<Bundle> showings = new ArrayList<Bundle>();
        synchronized (pending) {
            showings.addAll(pending);
            pending.clear();
        }

        int size = showings.size();
        for (int n = 0; n < size; n++) {
            Bundle bundle = showings.get(n);
            CollectSync.handleOperation(getContext(), bundle);
        }
    }

    static void stopIfIdle(CollectBatchQueue queue) {
        queue.quitLooper();
    }
}
