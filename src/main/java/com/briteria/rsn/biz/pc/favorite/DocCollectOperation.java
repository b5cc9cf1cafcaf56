/*
 * Sends one doc favorite change straight to the server. Each method turns the bundle's docid and
 * create_at into a single "docid|create_at" entry, the format uploadDocs uses for stored rows. It
 * uploads that entry to the "docs" list with "ap" to add or "rm" to remove.
 */
package com.briteria.rsn.biz.pc.favorite;

import android.content.Context;
import android.os.Bundle;

import com.briteria.rsn.biz.pc.sync.SyncManager;

import java.util.ArrayList;
import java.util.List;

class DocCollectOperation implements FavoriteOperation {

	@Override
	public void addFavorite(Context context, Bundle bundle) {
		List<String> docs = new ArrayList<String>();
		String docId = bundle.getString("docid");
		String ts = bundle
				.getString("create_at");
		StringBuilder buffer = new StringBuilder();
		buffer.append(docId).append('|').append(ts);
		docId = buffer.toString();
		docs.add(docId);
		SyncManager.uploadUserList(context, "ap", "docs", docs);
	}

	@Override
	public void removeFavorite(Context context, Bundle bundle) {
		List<String> docs = new ArrayList<String>();
		String docId = bundle.getString("docid");
		String ts = bundle
				.getString("create_at");
		StringBuilder buffer = new StringBuilder();
		buffer.append(docId).append('|').append(ts);
		docId = buffer.toString();
		docs.add(docId);
		SyncManager.uploadUserList(context, "rm", "docs", docs);
	}

}
