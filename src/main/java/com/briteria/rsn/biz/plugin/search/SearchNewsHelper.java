/*
 * Fetches news search results from the server as JSON and turns each item into a map. It also
 * reads and writes lists in a cache store keyed by the MD5 hex of a name string. requestSearchNews
 * backs SearchHistoryLoader's search and returns an empty list when the response is empty.
 * loadCachedList and saveCachedList derive the key the same way, so a list saved under a name is
 * read back under that name.
 */
package com.briteria.rsn.biz.plugin.search;

import android.content.Context;
import android.text.TextUtils;

import com.briteria.util.cache.CacheOptions;
import com.briteria.util.cache.CacheManager;
import com.briteria.util.cache.CacheStore;
import com.briteria.util.cache.CacheKeyUtil;
import com.briteria.util.charset.TextUtil;
import com.briteria.util.http.HttpLoader;
import com.briteria.util.http.RequestRecorder;
import com.briteria.util.sys.SystemInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNewsHelper {

	/**
	 * 在线检索文章列表
	 *
	 * @param context
	 *            上下文
	 * @param keyword
	 *            关键词
	 * @return 文章列表
	 */
	public static List requestSearchNews(Context context, String keyword) {
		ArrayList hashMapList = new ArrayList();
		Object[] args = new Object[2];
		try {
			String keyword_utf8 = URLEncoder.encode(keyword, "UTF-8");
			// The keyword is URL-encoded twice, so a space becomes + and then %2B in the query.
			keyword_utf8 = URLEncoder.encode(keyword_utf8, "UTF-8");
			String parentid = SystemInfo.getServerArea(context);
			args[0] = keyword_utf8;
			args[1] = "0086HN" + parentid;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If encoding failed, args keeps nulls and String.format writes each of them as the text
		// null.
		String urlStr = String
				.format(SystemInfo.getUpdateUrl(context)
						+ "/phone/post!search.action?search=%s&area=%s", args);
		String jsonString = HttpLoader.loadString(context, urlStr, 3000000);
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				if (jsonArray == null) {
					return hashMapList;
				}
				int length = jsonArray.length();
				for (int index = 0; index < length; index++) {
					// Each item becomes a map of title, ptime and docid; absent or null fields
					// become empty strings, and titles are also passed through TextUtil cleanup.
					JSONObject itemData = jsonArray.getJSONObject(index);
					HashMap map = new HashMap();
					String title = "";
					if (!itemData.isNull("title")) {
						title = itemData.getString("title").trim();
						title = TextUtil.replaceUrlText(title);
						title = TextUtil.normalizeText(title);
					}
					map.put("title", title);
					String ptime = "";
					if (!itemData.isNull("ptime")) {
						ptime = itemData.getString("ptime").trim();
					}
					map.put("ptime", ptime);
					String docid = "";
					if (!itemData.isNull("docid")) {
						docid = itemData.getString("docid").trim();
					}
					map.put("docid", docid);
					hashMapList.add(map);
				}
			} catch (JSONException e) {
				// A JSONException ends parsing, but items already added stay in the returned list.
				e.printStackTrace();
			}
			// The URL is recorded whenever a non-empty response arrived, even if parsing failed.
			RequestRecorder.record(context, urlStr);
		}
		return hashMapList;
	}

	public static List loadCachedList(String url, Context context) {
		CacheOptions options = new CacheOptions();
		CacheStore store = CacheManager.getStore(context, options);
		if (store != null) {
			String key = CacheKeyUtil.md5Hex(url);
			List list = (List) store.get(key);
			return list;
		}
		return null;
	}

	public static void saveCachedList(List objects, String url, Context context) {
		CacheOptions options = new CacheOptions();
		CacheStore store = CacheManager.getStore(context, options);
		if (store != null) {
			String key = CacheKeyUtil.md5Hex(url);
			store.put(key, objects);
		}
	}
}
