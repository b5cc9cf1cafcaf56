/*
 * Receives taps from CommentToolbar: opCode is the tapped item's view id, data is whatever showAt
 * was last given.
 */
package com.briteria.rsn.biz.comment;

/**
 * Told which item of the comment toolbar was tapped (the item's view id) with the toolbar's data.
 */
public interface CommentOperationListener {
    void onOperation(int opCode, Object data);
}
