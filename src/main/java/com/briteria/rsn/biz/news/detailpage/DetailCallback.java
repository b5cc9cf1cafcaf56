/*
 * Declares two detail-page callbacks, one for refreshing and one for clearing.
 */
package com.briteria.rsn.biz.news.detailpage;

interface DetailCallback {
	 
	void onRefresh();

    void onClear();
}
