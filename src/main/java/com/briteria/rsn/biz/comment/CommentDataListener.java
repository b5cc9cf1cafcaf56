/*
 * Callback for comments posted on this device; CommentEventBus calls it on the main thread.
 */
package com.briteria.rsn.biz.comment;

import java.util.Map;

/**
 * Told about a comment posted on this device, before the server lists it.
 */
public interface CommentDataListener {
    void addFakeComment(Map data);
}
