/*
 * Loads one page of a document's latest comments through CommentApi2.loadComments with the
 * "latest" kind, so its results and codes are those of CommentApi2.
 */
package com.briteria.rsn.biz.comment;

import android.content.Context;

import java.util.Map;

/**
 * The latest comments of one document, newest first, one page at a time (see CommentApi2).
 */
public class LatestCommentLoader {

    public static Map loadLatestComments(Context context, String boardId, String docId, int offset, int pageSize) {
        return CommentApi2.loadComments(context, "latest", boardId, docId, offset, pageSize);
    }
}
