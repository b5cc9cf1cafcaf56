/*
 * Runs a news search on a loader background thread and, when history is enabled in
 * SearchNewsFragment, records the keyword in a cached list of recent search words before returning
 * the results map. loadInBackground delegates to loadResults, which calls SearchNewsHelper for
 * both the network request and the history cache, so the search finishes before the history is
 * written.
 */
package com.briteria.rsn.biz.plugin.search;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.briteria.util.data.ResultUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchHistoryLoader extends AsyncTaskLoader {
	private String keyword;
	private Context context;

	public SearchHistoryLoader(Context context, String keyword) {
		super(context);
		this.keyword = keyword;
		this.context = context;
	}

	@Override
	public Object loadInBackground() {
		return loadResults();
	}

	public Map loadResults() {
		List list = SearchNewsHelper.requestSearchNews(context, keyword);
		if (SearchNewsFragment.isHistoryEnabled()) {
			saveHistory(keyword);
		}
		return ResultUtils.create(0, list);
	}

	/**
	 *
	 * @param keyword
	 *            搜索词语
	 */
	protected void saveHistory(String keyword) {
		List source = SearchNewsHelper.loadCachedList(
				"search_history_word_tag_file", context);
		if (source == null) {
			source = new ArrayList();
		}
		int i = source.size();
		ArrayList targets = new ArrayList();
		// The new keyword goes at index 0, and the duplicate check below skips index 0, so this
		// copy is always kept.
		targets.add(keyword);
		for (int i1 = 0; i1 < i; i1++) {
			targets.add(source.get(i1));
		}
		int i1 = targets.size();
		int t = i1;
		// Drop older occurrences of the keyword, keeping the newest at the front
		for (int i2 = 0; i2 < t; i2++) {
			if (((String) targets.get(i2)).equals(keyword) && i2 > 0) {
				targets.remove(i2);
				t--;
			}
		}
		int k = targets.size();
		// Keep at most 10 history entries
		if (k > 10) {
			// Index 10 is removed once for each surplus entry, which shrinks the list to 10; with
			// 12 entries k is 12 and index 10 is removed twice.
			for (int n = 10; n < k; n++) {
				targets.remove(10);
			}
		}
		SearchNewsHelper.saveCachedList(targets,
				"search_history_word_tag_file", context);
	}

	@Override
	protected void onStartLoading() {
	}

	@Override
	protected void onStopLoading() {
		super.onStopLoading();
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
	}
}
