/*
 * Plain holder of the values one comment load needs; the fields stay null or 0 until the caller
 * sets them.
 */
package com.briteria.rsn.biz.e.a;

/**
 * What TieCommentLoader loads: the hot (or top) list type, the latest list type, the page and the
 * document.
 */
class CommentLoadParams {
    String hotType;
    String pageMode;
    String latestType;
    String boardId;
    String docId;
    int pageSize;
    int offset;
}
