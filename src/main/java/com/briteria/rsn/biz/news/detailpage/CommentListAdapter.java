/*
 * Drives the comment section of a news detail page shown in a WebView, fetching comments on
 * background AsyncTasks and handing them to page JavaScript. loadHotComments runs HotCommentTask,
 * whose result goes through UiHandler message 100 into applyHotComments, which stores it as
 * commentList and calls getHotBody with the count. getHotCommentJson reads that stored list, so it
 * needs applyHotComments to have run first. requestComments runs CommentLoadTask, which fetches
 * and parses a CommentData and passes the comments and page to getWholeCommentBuildingData. Each
 * parseComments call appends the offset it used to offsets, which getOffset reads back.
 */
package com.briteria.rsn.biz.news.detailpage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.briteria.rsn.base.common.WebViewHelper;
import com.briteria.rsn.biz.comment.CommentApi2;
import com.briteria.util.charset.CharsetUtils;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultData;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.sys.SystemInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListAdapter {
	private Context appContext;
	private NewsMetaData pageInfo;
	
	/**
	 * Null until applyHotComments runs; after that, element 0 is the "top" ResultData whose value
	 * is the list of hot comment maps.
	 */
	private List commentList;
	
	private CommentLoadTask loadTask;
	private UiHandler uiHandler = new UiHandler();
	
	private WebView webView;
	private final String STATE_ONE = "1";
	private final String STATE_TWO = "2";
	/**
	 * Last start value read by parseComments; it carries over between calls, so a call without a
	 * usable "NON" value reuses the previous offset.
	 */
	private int offset = 0;
	/**
	 * One entry per parseComments call, in call order, so getOffset takes a call index, not a
	 * comment index.
	 */
	private List<Integer> offsets = new ArrayList<Integer>();
	
	public int getHeaderCount() { return 2; }
	
	public int getViewTypeCount() { return 2; }
	
	public int getItemViewType(int position) { return 0;  }
	
	public CommentListAdapter(Context context, WebView webView, NewsMetaData threadinfo) {
		// Keeps the application context rather than the one passed in; this is the context later
		// carried by hot-comment requests.
		this.appContext = context.getApplicationContext();
		this.webView = webView;
		this.pageInfo = threadinfo;
	}

	public int getPageSize() { return 10; }

	public void refresh() {
		
	}

	public int getItemCountStart() {
		return 0;
	}

	public String getItemTitle(int position) {
		return null;
	}

	/**
	 * Takes the position-th map of the stored hot list, rewrites the "t" time of the first comment
	 * found in it, converts the map to JSON and flattens it with parseComments. The time is
	 * rewritten in the stored map itself. Throws if commentList is still null or position is out
	 * of range.
	 */
	public String getHotCommentJson(int position) {
		JSONObject obj = new JSONObject();
		String timeStr = "";
		
		Map tempResult = (Map)(((List)((ResultData) commentList.get(0)).value).get(position));
	    
		// 只转换第一个条目的时间
		Iterator iterator = tempResult.keySet().iterator();
		if (iterator.hasNext()) {
        	String commentid = (String)iterator.next();
        	Map acomment = (Map)tempResult.get(commentid);
        	timeStr = MapUtils.getString(acomment, "t");
        	acomment.put("t", CharsetUtils.getRefrashTimeStr(timeStr));
        }
				
		obj = MapUtils.toJsonObject(tempResult);
		
		//以上构造json串
		JSONArray jsonArray = new JSONArray();
		jsonArray = parseComments(obj);
		return jsonArray.toString();
	}
	
	//根据评论的json串, 解析得到评论JSONArray
	public JSONArray parseComments(JSONObject obj) {
		JSONArray ret = new JSONArray();
		if (obj != null) {
			String start = "";

			try {
				if (obj.has("NON")) { start = obj.getString("NON"); }

				int temp = 0;
				
				if(!TextUtils.isEmpty(start)) {
					
					offset = CharsetUtils.toInt(start);
					
					if(offset > 0) {
						temp = offset -2-2;
					}
				}
				
				// Appended even when no start value was given, so it then records the previous
				// offset, or 0 on the first call.
				offsets.add(new Integer(offset));
				
				for(int i=obj.length();i>0;i--) {
					if(i>2) {
						if (obj.has(String.valueOf(i+temp))) {
							ret.put(obj.getJSONObject(String.valueOf(i+temp)));
						}
					} else {
						if (obj.has(String.valueOf(i))) {
							ret.put(obj.getJSONObject(String.valueOf(i)));
						}
					}
				}

			} catch (Exception e) { e.printStackTrace();}
		}
		return ret;
	}

	/**
	 * Built by the field initializer with the no-argument Handler constructor, so it is bound to
	 * the Looper of the thread that creates the adapter; only message 100 has an effect.
	 */
	class UiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Object lists = msg.obj;
			switch (msg.what) {
			case 100:
				applyHotComments(lists);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The page's docId is passed as the category, so it becomes the middle part of the load URL.
	 */
	public void requestComments(String docKey) { loadComments(pageInfo.docId, docKey); }

	/**
	 * Replaces commentList even when the new list is empty, but calls getHotBody only when the
	 * first list has items; the count goes in as a quoted string.
	 */
	private void applyHotComments(Object hotComments){
		commentList = (List)hotComments;

		if (commentList != null && !commentList.isEmpty()) {//getHotBody
			if(!((List)((ResultData) commentList.get(0)).value).isEmpty()){
				int total = ((List)((ResultData) commentList.get(0)).value).size();
				if (total > 0) {
					WebViewHelper.loadUrl(webView,"javascript:getHotBody('" + total+ "')");
				}
			}
		}
	}

	private HotCommentTask commentTask;
	/**
	 * Each call creates a new task and overwrites commentTask; the request carries replyBoard from
	 * pageInfo.content plus docId and the application context.
	 */
	public void loadHotComments(int position) {
		
		commentTask = new HotCommentTask();
		CommentRequest request = new CommentRequest(this);
		request.refreshFlag = true;
		request.replyBoard = (String) pageInfo.content.get("replyBoard");
		request.docId = pageInfo.docId;
		request.context = appContext;

		commentTask.execute(request);
	}
	
	/**
	 * Throws IndexOutOfBoundsException when position is not below the number of parseComments
	 * calls made so far.
	 */
	public int getOffset(int position) {
		return offsets.get(position);
	}

 	public int getFooterCount() { return 0; }

	class HotCommentTask extends AsyncTask<CommentRequest, Integer, List<ResultData>> {
		@Override
		protected List<ResultData> doInBackground(CommentRequest... params) {
			List<ResultData> result = null;
			Map commentsMap;
			int hotPage = 5;

			if (params != null && params.length != 0 && params[0] != null) {
				CommentRequest request = params[0];

				String boardId = request.replyBoard;
				String docId = request.docId;
				Context context = request.context;

				result = new ArrayList<ResultData>();
				// Without refreshFlag the result stays an empty list, which onPostExecute ignores
				// because it needs exactly one element.
				if (request.refreshFlag) {
					commentsMap = CommentApi2.loadHotComments(context, boardId, docId, 0, hotPage);
					List hotCommentsList = null;
					if (ResultUtils.isSuccess(commentsMap)) {
						hotCommentsList = (List) ResultUtils.getData(commentsMap);
					}

					// A failed call or missing data becomes an empty list, so result still holds
					// one element. The UI step then clears commentList's contents without calling
					// getHotBody.
					if (hotCommentsList == null) {
						hotCommentsList = new ArrayList();
					}

					result.add(ResultData.create("top", hotCommentsList));
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(final List<ResultData> comments) {
			super.onPostExecute(comments);
			if (this.isCancelled()) {}
			else {
				if (comments.size() == 1) {
					// Goes through uiHandler instead of calling applyHotComments directly.
					final Message msg = uiHandler.obtainMessage(100);
					msg.obj = comments;
					uiHandler.sendMessage(msg);
				}
			}
		}
	}

	private void loadComments(String category, String docKey) {
		CommentRequest request = new CommentRequest(this);
		request.category = category;
		request.docKey = docKey;

		loadTask = new CommentLoadTask();
		loadTask.execute(request);
	}

	public void onCommentsLoaded(final String lists, final String version) {}

	private static String escapeJsString(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
					|| c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public class CommentLoadTask extends AsyncTask<CommentRequest, Integer, CommentData> {
		
		private String buildUrl(String uriTemplate, CommentRequest request) {
			// Fills the three %s of the template in order. For example, category "abc" and docKey
			// "k1" give .../load/video_bbs/abc_k1.
			String p[] = new String[] { "video_bbs", request.category, request.docKey };
			return String.format(uriTemplate, p);
		}
		
		@Override
		protected CommentData doInBackground(CommentRequest... params) {
			String url = SystemInfo.getUpdateUrl(appContext) + "/api/json/post/load/%s/%s_%s";
			
			if(params[0] == null) {
		    	return null;
			}
			
			url = buildUrl(url, params[0]);
			if(TextUtils.isEmpty(url)) {
				return null;
			}
			
			CommentData commentData = new CommentData();
			String webdateStr = HttpUtil.get(appContext, url);
			// An empty response returns null, which applyComments ignores. A JSON parse failure
			// still returns a default CommentData whose empty resultCode matches neither state, so
			// nothing reaches the page.
			if (TextUtils.isEmpty(webdateStr)) {
				return null;
			} else {
				try {
					JSONObject indexObj = new JSONObject(webdateStr);
			        commentData.parse(indexObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
			return commentData;
		}

		@Override
		protected void onPostExecute(final CommentData commentData) {
			super.onPostExecute(commentData);
			applyComments(commentData);
		}
		
	
		protected void applyComments(final CommentData commentData) {
			if (commentData != null) {
				// Only result codes "1" and "2" push comments to the page.
				if (commentData.resultCode.equals(STATE_ONE) || commentData.resultCode.equals(STATE_TWO)) {
						//调用js方法
				    	WebViewHelper.loadUrl(webView, "javascript:getWholeCommentBuildingData('" + escapeJsString(commentData.comments.toString()) + "','" + escapeJsString(commentData.page) +"')");
				}
			}

		}
	}

	/**
	 * Defaults are non-null, so applyComments can call equals and toString on an unparsed
	 * instance.
	 */
	class CommentData {
		public JSONArray comments;
		public String userName;
		public String time;
		public String page;
		public int version;
		public String resultCode;

		CommentData() {
			comments = new JSONArray();
			userName = "";
			time = "";
			page = "";
			resultCode = "";
		}
		
		public void parse(JSONObject obj) {
			try {
				if (obj != null) {
					if (obj.has("v")) { version = obj.getInt("v"); }
					if (obj.has("u")) { userName = obj.getString("u"); }
					if (obj.has("t")) { time = obj.getString("t"); }
					if (obj.has("p")) { page = obj.getString("p"); }
					if (obj.has("code")) { resultCode = obj.getString("code");	}
					if (obj.has("b")) {
						// Only the first object of the "b" array is used. Its keys from its length
						// down to "1" are added in descending order, and a missing key throws,
						// keeping the entries added so far.
						obj = obj.getJSONArray("b").getJSONObject(0);
						
						for (int i = obj.length(); i > 0; i--) {
					        comments.put(obj.getJSONObject(String.valueOf(i)));
					    }
					}
				}
			} catch (JSONException e) {	e.printStackTrace(); }
		}
	}
	
}
