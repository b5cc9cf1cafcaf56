/*
 * Keeps process-wide, per-document lists of comments posted here but not yet confirmed, plus the
 * listeners that are shown each new one. CommentReplyView calls postFakeComment when a reply is
 * sent and removeFakeComment when its post task ends. Screens read the pending list through
 * loadFakeComments. All state is static and guarded by the class lock; listener calls run on the
 * main looper outside that lock.
 */
package com.briteria.rsn.biz.comment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Comments posted on this device that the server may not list yet ("fake" comments), per
 * document, and the listeners shown them at once.
 */
public class CommentEventBus {
    /**
     * Kept in registration order; register refuses duplicates and objects that are not
     * CommentDataListener.
     */
    private static final List<CommentDataListener> listeners = new ArrayList<CommentDataListener>();
    private static final Map<String, List<Map>> fakes = new HashMap<String, List<Map>>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized void register(Object listener) {
        if (listener instanceof CommentDataListener && !listeners.contains(listener)) {
            listeners.add((CommentDataListener) listener);
        }
    }

    public static synchronized void unregister(Object listener) {
        listeners.remove(listener);
    }

    /** The pending local comments of the document, newest first; never null. */
    public static synchronized List loadFakeComments(Context context, String docId) {
        List<Map> list = fakes.get(docId);
        // Returns a new list each time, so callers can change it without touching the stored one.
        return list == null ? new ArrayList() : new ArrayList(list);
    }

    /** Keeps a just-posted comment and shows it to every listener (on the main thread). */
    static void postFakeComment(String docId, final Map build) {
        synchronized (CommentEventBus.class) {
            List<Map> list = fakes.get(docId);
            if (list == null) {
                list = new ArrayList<Map>();
                fakes.put(docId, list);
            }
            // Each entry is inserted at index 0, which keeps every list newest first.
            list.add(0, build);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<CommentDataListener> copy;
                // The listeners are copied under the lock and called outside it, so a listener
                // that registers or unregisters inside addFakeComment does not disturb the loop.
                synchronized (CommentEventBus.class) {
                    copy = new ArrayList<CommentDataListener>(listeners);
                }
                for (CommentDataListener listener : copy) {
                    listener.addFakeComment(build);
                }
            }
        });
    }

    /** Drops a local comment once the server has taken it (later loads list it) or refused it. */
    static synchronized void removeFakeComment(String docId, Map build) {
        List<Map> list = fakes.get(docId);
        if (list != null) {
            // List.remove drops the first entry equal to build; PostTask passes the same map
            // instance it was given.
            list.remove(build);
        }
    }
}
