/*
 * Runs CommentApi.upvoteComment for one post off the main thread. onPostExecute is not overridden,
 * so the returned value triggers nothing here.
 */
package com.briteria.rsn.biz.e.a;

import android.content.Context;
import android.os.AsyncTask;

import com.briteria.rsn.biz.comment.CommentApi;

/**
 * Sends one support ("+1") for a comment post in the background.
 */
class SupportTask extends AsyncTask<Object, Object, Object> {
    private final Context context;
    private final String boardId;
    private final String postId;

    SupportTask(Context context, String boardId, String postId) {
        // Application context, so the task keeps no activity alive.
        this.context = context.getApplicationContext();
        this.boardId = boardId;
        this.postId = postId;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return CommentApi.upvoteComment(context, boardId, postId);
    }
}
