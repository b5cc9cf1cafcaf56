/*
 * Carries the parameters of one comment fetch: the load task reads category and docKey, while the
 * hot-comment task reads refreshFlag, replyBoard, docId and context.
 */
package com.briteria.rsn.biz.news.detailpage;

import android.content.Context;

class CommentRequest {
    final CommentListAdapter outer;
    CommentRequest(CommentListAdapter outer) {
        this.outer = outer;
    }

    String category;
	String docKey;

	boolean refreshFlag; //是否刷新(获取最热评论)
	String replyBoard;
	String docId;

	Context context;

	@Override
	public String toString() {
		return "mBoardid: " + replyBoard + " mDocid: " + docId + " isRefresh: " + refreshFlag;
	}
}
