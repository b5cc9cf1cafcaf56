/*
 * Turns a column's JSON into an ordered list of ResultData groups, each pairing a header map with
 * a list of item maps: the column header comes first, then "topicsplus" groups, then "topics"
 * groups placed by their optional index. fetchUrlData gets that JSON over HTTP, and getResultMap
 * wraps the parsed list with a status code. saveList and loadList move the list into and out of a
 * CacheStore through NewsListData, keyed by column id, and SaveListTask runs the save off the UI
 * thread. bindTag styles a tag label. handleItemClick opens the page for a tapped item and updates
 * preference counters and a history record along the way.
 */
package com.briteria.rsn.biz.newscache;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.util.ConfigChecker;
import com.briteria.rsn.biz.news.detailpage.NewsPageActivity;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.rsn.biz.plugin.video.VideoPlayActivity;
import com.briteria.rsn.biz.plugin.video.VideoPlayFragment;
import com.briteria.util.cache.CacheOptions;
import com.briteria.util.cache.CacheManager;
import com.briteria.util.cache.CacheStore;
import com.briteria.util.data.ResultData;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.datasync.DBUtil;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListUtil {
	/**
	 * shortListCount is computed once when the class loads (26 - 2 = 24), so a later change to
	 * maxListCount does not update it.
	 */
	public static int maxListCount = 26;
	public static int shortListCount = NewsListUtil.maxListCount - 2;
	
	/**
	 * Returns null when content or cid is empty, or when content is not a JSON object; the root
	 * must hold an object under the key cid. A JSONException met after the list is created ends
	 * parsing and returns the groups added so far.
	 */
	public static List parseColumn(Context context, String content, String cid)
	  {
		ArrayList result =null;
		if((TextUtils.isEmpty(content))||(TextUtils.isEmpty(cid))){
			return null;
		}
	    if (TextUtils.isEmpty(content))
	    	return null;
	    try
	    {
	      JSONObject root = new JSONObject(content);
	        
	        JSONObject column = root.getJSONObject(cid);
	        if(column==null)
	        	return null;
	        result = new ArrayList();
	        
	        //add header
	        Map header = parseDoc(context,column,"");
	        header.put("headerinfo", "1");
            List headerItems = new ArrayList();
            if(header!=null){
            	result.add(ResultData.create(header, headerItems));
            }
            
          //解析topicPlus数组
	        int k;
	        // Each topicsplus group passes its own type to parseDocs, so docs without a "type"
	        // field inherit it; a group is dropped when it has no "docs" key, an empty array, or
	        // no parsed docs.
	        if (column.has("topicsplus")) {
	          JSONArray jsona = column.getJSONArray("topicsplus");
	          if ((jsona != null)&&(jsona.length()>0)) {
	            for (k = 0; k < jsona.length(); k++){
	        	  JSONObject activity = jsona.getJSONObject(k);
		          if(activity==null){
		        	  continue;
		          }
		        
	              Map plusTopic = parseDoc(context,activity,"");
                  String type = MapUtils.getString(plusTopic, "type");
                  if (!activity.has("docs"))
                	  continue;
                  JSONArray doc = activity.getJSONArray("docs");
                  if ((doc == null) || (doc.length() <= 0))
                    continue;

                  List plusDocs = parseDocs(context,doc,type);
                  if ((plusDocs == null) || (plusDocs.size() <= 0))
                    continue;
                  result.add(ResultData.create(plusTopic, plusDocs));
	            }
	          }
	        }
	        
	          //解析"topics"
	        if (column.has("topics")) {
	            // Topics follow the same skip rules as topicsplus groups, but are appended after
	            // them unless they give an index.
	            JSONArray topics = column.getJSONArray("topics");
	            if (topics == null)
	              return result;
	            Map topic;
	            for (int j = 0; j < topics.length(); j++) {	 
	              JSONObject topicJson = topics.getJSONObject(j);
	              topic = parseDoc(context,topicJson,"");
	              String type = MapUtils.getString(topic, "type");
	              
	              if (!topicJson.has("docs"))
	                continue;
	              JSONArray topicDocs = topicJson.getJSONArray("docs");
	              if ((topicDocs == null) || (topicDocs.length() <= 0))
	                continue;
	              List docs = parseDocs(context,topicDocs,type);
	              if ((docs == null) || (docs.size() <= 0))
	                continue;
	              
	              // An index counts the header as position 0 and inserts before the group
	              // currently there. For example, with the header and two plus groups (size 3),
	              // index 1 makes the topic second, while index 3 or more appends it at the end.
	              if(topic.get("index")!=null){
	            	  // parseDoc stores "index" as an Integer, so this unboxing cast holds.
	            	  int index = (Integer) topic.get("index");
	            	  if(index<result.size()){	            		  
	            		  result.add(index, ResultData.create(topic, docs));
	            	  }else{	            		
	            		  try{
	            		  result.add(ResultData.create(topic, docs));
	            		  }catch (Exception e){
	            			  e.printStackTrace();
	            		  }
	            	  }
	              }else
	            	  result.add(ResultData.create(topic, docs));
	            }
	        }
	     
	    }catch (JSONException e)
	    {
	    	e.printStackTrace();
	    }
	      return result;
	  }
	
	/**
	 * Parses every element with strType as the fallback type and keeps the non-null maps; an empty
	 * array yields an empty list, and only a null array yields null.
	 */
	public static List<Map<String, Object>> parseDocs(Context context, JSONArray jsonArray, String strType)
	  {
		if(jsonArray==null)
			return null;
		List list = new ArrayList();
		Map doc =null;
		for(int i=0;i<jsonArray.length();i++){
			JSONObject json;
			try {
				json = jsonArray.getJSONObject(i);
				doc = parseDoc(context, json, strType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(doc!=null){
				list.add(doc);
			}
		}
		return list;
	}

	  public static void saveListInBackground(Context context, List list, String columnId)
	  {
		  // The task copies the list when it is constructed, so later changes to the caller's list
		  // do not reach the saved snapshot; the item objects themselves are shared.
		  new SaveListTask(context,columnId,list).execute();
	  }
	  
	  static class SaveListTask extends AsyncTask {
		  private List items = new ArrayList();
		  private String columnId;
		  /**
		   * Holds the application context rather than the caller's, since the task can outlive the
		   * screen that started it.
		   */
		  private Context appContext;
		
		public SaveListTask(Context context, String id,List list){
			  columnId=id;
			  appContext = context.getApplicationContext();
			  items.addAll(list);
		  }

		@Override
		protected Object doInBackground(Object... params) {
			NewsListUtil.saveList(appContext,items,columnId);
			return null;
		}
		
	}

	public static void bindText(TextView textview, String tagString) {
		textview.setText(tagString);
	}

	/**
	 * Hides the label for a null or empty tag. "专题" gets its own text colour and background, "视频"
	 * a background, and "独家" the description colour and no background. "photoset" is shown as a
	 * localized string on the generic tag background, and any other tag shows its text unchanged.
	 * Tags other than "专题" and "独家" keep whatever text colour the view already had.
	 */
	public static void bindTag(TextView textview, String tagString, Context context) {
		if(TextUtils.isEmpty(tagString)){
			textview.setVisibility(View.GONE);
		}else{
			textview.setVisibility(View.VISIBLE);
			int bgId =0;
			if(tagString.equals("专题")){
				textview.setTextColor(context.getResources().getColor(R.color.base_list_tag_color));
				bgId = R.drawable.biz_news_list_tag_special_bg;
				bindText(textview, tagString);
			}else if(tagString.equals("视频")){
				bgId = R.drawable.biz_news_list_tag_video_bg;
				bindText(textview, tagString);
				
			}else if(tagString.equals("独家") && !tagString.equalsIgnoreCase("LIVE")){
				textview.setTextColor(context.getResources().getColor(R.color.base_list_desc_color));
				bindText(textview, tagString);
				bgId = 0;
			}else if(tagString.equals("photoset")){
				bgId = R.drawable.biz_news_list_tag_bg;
				bindText(textview, context.getString(R.string.biz_news_list_photoset_tag));
			}else{
				bindText(textview, tagString);
			}
			// A zero bgId means no background was chosen, so a background left from an earlier
			// bind of a reused view is cleared.
			if(bgId!=0)
				try{
					textview.setBackgroundResource(bgId);
				}catch(Exception e){
					e.printStackTrace();
				}
			else
				textview.setBackgroundDrawable(null);
		}	
	}

	/**
	 * Picks the endpoint by column id: "0" is the home page, an "P_" prefix is a person query and
	 * an "S_" prefix is an event query, with the prefix cut off, so "S_12" sends sid=12. The area
	 * comes from SystemInfo. The request runs on the calling thread, and its text goes through
	 * getResultMap.
	 */
	public static Map fetchUrlData(Context context, String columnId) {
		String url = null;
		if(columnId.equals("0")){
				url = SystemInfo.getUpdateUrl(context)+"/html/data/T1B8797F52E1E7731/0086HN"+SystemInfo.getServerArea(context)+"/home.html";
		}else if(columnId.startsWith("P_")){
			url = SystemInfo.getUpdateUrl(context)+"/phone/person!info.action?area=0086HN"+SystemInfo.getServerArea(context)+"&pid=";
			url+= columnId.substring(2);
		}else if(columnId.startsWith("S_")){
			url = SystemInfo.getUpdateUrl(context)+"/phone/event!info.action?area=0086HN"+SystemInfo.getServerArea(context)+"&sid=";
			url+= columnId.substring(2);
		}	
		Log.e("url--->>>",url);
		String json = HttpUtil.get(context, url);
		return getResultMap(context,json,columnId);
	}

	/**
	 * Copies only the listed keys, so fields absent from the JSON are absent from the map rather
	 * than null. Media paths are made absolute with the server URL: cover, mp4_url, mp4_url2,
	 * length and length2 also get "/remoteedu/", banner gets the bare server URL, and imgsrc is
	 * prefixed only when non-empty. Returns null for a null object; a failing getter stops
	 * copying, and the keys read so far are returned.
	 */
	public static Map<String, Object> parseDoc( Context context, JSONObject jsonObject, String strType)
	  {
	    HashMap map = new HashMap();
	    if (jsonObject == null)
	    	return null;
		try{
	      if (jsonObject.has("docid"))
	        map.put("docid", jsonObject.getString("docid"));
	      
	      if (jsonObject.has("replyCount"))
	        map.put("replyCount", Integer.valueOf(jsonObject.getInt("replyCount")));
	      
	      if (jsonObject.has("title"))
	        map.put("title", jsonObject.getString("title"));
	      
	      if (jsonObject.has("lmodify"))
	        map.put("lmodify", jsonObject.getString("lmodify"));
	      
	      if (jsonObject.has("imgsrc")){
	    	  String urlStr = jsonObject.getString("imgsrc");	    		  
	    	  if((urlStr!=null)&&(!urlStr.equals(""))){
	    		  urlStr = SystemInfo.getServerUrl(context)+urlStr;
	    	  }
	    	  map.put("imgsrc", urlStr);
	      }
	      
	      if (jsonObject.has("digest"))
	        map.put("digest", jsonObject.getString("digest"));
	      
	      if (jsonObject.has("ptime"))
	        map.put("ptime", jsonObject.getString("ptime"));
	      
	      if (jsonObject.has("url"))
	        map.put("url", jsonObject.getString("url"));
	      
	      if (jsonObject.has("postid"))
	        map.put("postid", jsonObject.getString("postid"));
	      
	      if (jsonObject.has("desc"))
	          map.put("desc", jsonObject.getString("desc"));
	      
	      if (jsonObject.has("datetime"))
	          map.put("datetime", jsonObject.getString("datetime"));
	      
	      if (jsonObject.has("cover"))
	        map.put("cover", SystemInfo.getServerUrl(context)+"/remoteedu/"+jsonObject.getString("cover"));
	      
	      if (jsonObject.has("setid"))
	          map.put("setid", jsonObject.getString("setid"));
	      
	      if (jsonObject.has("mp4_url"))
	        map.put("mp4_url", SystemInfo.getServerUrl(context)+"/remoteedu/"+jsonObject.getString("mp4_url"));
	      
	      if (jsonObject.has("mp4_url2"))
		        map.put("mp4_url2", SystemInfo.getServerUrl(context)+"/remoteedu/"+jsonObject.getString("mp4_url2"));
	      
	      if (jsonObject.has("length"))
	        map.put("length",SystemInfo.getServerUrl(context)+"/remoteedu/"+ jsonObject.getString("length"));

	      if (jsonObject.has("length2"))
	          map.put("length2",SystemInfo.getServerUrl(context)+"/remoteedu/"+ jsonObject.getString("length2"));
	      
	      if (jsonObject.has("vurl"))
	          map.put("vurl", jsonObject.getString("vurl"));
	      
	      if (jsonObject.has("vid"))
	          map.put("vid", jsonObject.getString("vid"));
	      
	      if (jsonObject.has("sname"))
	        map.put("sname", jsonObject.getString("sname"));
	      
	      //专题
	      if(jsonObject.has("specialID"))
	    	  map.put("specialID", jsonObject.getString("specialID"));
	      if (jsonObject.has("banner"))
	        map.put("banner", SystemInfo.getServerUrl(context)+jsonObject.getString("banner"));
	      
	      if (jsonObject.has("sdocid"))
	          map.put("sdocid", jsonObject.getString("sdocid"));
	      
	      if (jsonObject.has("channelid"))
	        map.put("channelid", jsonObject.getString("channelid"));
	      
	      if (jsonObject.has("tag"))
	        map.put("tag", jsonObject.getString("tag"));
	      //新闻图
	    if (jsonObject.has("photoset"))
	        map.put("photoset", jsonObject.getString("photoset"));
	   //设置类型
	    if (jsonObject.has("type"))
	        map.put("type", jsonObject.getString("type"));
	    else if(!TextUtils.isEmpty(strType))
	        map.put("type", strType);  
	    //定位
	    if (jsonObject.has("index"))
	        map.put("index", Integer.valueOf(jsonObject.getInt("index")));
	    if (jsonObject.has("tname"))
	    	  map.put("tname", jsonObject.getString("tname"));
	    if (jsonObject.has("ptime"))
	    	  map.put("ptime", jsonObject.getString("ptime"));
	      
	    }
	    catch (Exception e)
	{
		e.printStackTrace();
	    }
	    return map;
	  }

	/**
	 * chatListCount is the reply count as text and description is the digest; any failure while
	 * building or starting the intent is caught and printed, so the tap then does nothing.
	 */
	public static void openNewsPage(String docid, Context context, String chatListCount,String description) {
		try{
		Intent intent = NewsPageActivity.createNewsIntent(context,docid,null,null,null,chatListCount,description);
		context.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
			
	}
	
	/**
	 * Packs both stream URLs and the id under uri, uri2 and phote_setid, and starts
	 * VideoPlayActivity hosting VideoPlayFragment through MyFragmentManager.
	 */
	private static void openVideoPage(String url, String url2, Context context, String phote_setid) {
		Bundle b = new Bundle();
		b.putString("uri", url);
		b.putString("uri2", url2);
		b.putString("phote_setid", phote_setid);
		Intent i = MyFragmentManager.getFragmentIntent(context, VideoPlayFragment.class.getName(), "VideoPlayFragment", b, null , VideoPlayActivity.class);
		context.startActivity(i);
	}
	
	/**
	 * docid becomes the columnId of the special list; handleItemClick passes it with an "S_"
	 * prefix, the form that fetchUrlData maps to the event query.
	 */
	public static void openSpecialPage(String title, String docid, Context context){
		
		Bundle b = new Bundle();
		b.putString("columnId", docid);
		b.putString("columnName", title);
		Intent i = MyFragmentManager.getFragmentIntent(context, SpecilaNewsListFragment.class.getName(), "SpecialFragment", b, null , BaseActivity.class);
		context.startActivity(i);
	}

	/**
	 * Status codes: 2 when nothing was fetched, 3 when parsing gave null or no groups, and 0 with
	 * the list otherwise. Since parseColumn adds the header group once the column is found, a
	 * found column gives code 0.
	 */
	private static Map getResultMap(Context context, String strContent, String columnId) {
		Map resultMap = null;
		if(TextUtils.isEmpty(strContent)){
			resultMap = ResultUtils.create(2, null);
		}else{
			List list = parseColumn(context,strContent,columnId);
		    if ((list == null) || (list.size() == 0)){
		    	resultMap = ResultUtils.create(3, null);
		    }
			else{
				resultMap = ResultUtils.create(0, list);
			}
		}
		return resultMap;
	}
	
	/**
	 * Dispatches on type, and unknown types do nothing. News and video taps are counted only for
	 * logged-in users, while photoset taps bump PCOUNT for everyone.
	 */
	public static void handleItemClick(Map map, String type, Context context){
		
		if(type.equals("imgnews")||type.equals("news")){
			String docId =  (String)map.get("docid");
			// String concatenation turns a missing reply count into the text "null" instead of
			// throwing.
			String temp = map.get("replyCount")+ "";
			String title =  (String)map.get("title");
			String digest =  (String)map.get("digest");
			boolean isLogin = AccountManager.isLogin(context);
			// Each logged-in news open increments three counters and records a history row keyed
			// "T_" plus the doc id before the page opens.
			if(isLogin){
				MyPreferenceManager.writeInt(context, "TCOUNT", MyPreferenceManager.readInt(context, "TCOUNT", 0)+1);
	        	MyPreferenceManager.writeInt(context, "TMCOUNT", MyPreferenceManager.readInt(context, "TMCOUNT", 0)+1);
	        	MyPreferenceManager.writeInt(context, "TBCOUNT", MyPreferenceManager.readInt(context, "TBCOUNT", 0)+1);
	        	DBUtil.insert(context, new java.util.Date(), "T_"+docId, title, null);
			}
        	if(!TextUtils.isEmpty(docId)){
        		openNewsPage(docId, context, temp, digest);
		}
	    }else if(type.equals("special")){
	    	String docid = (String) map.get("docid");
	    	// The "S_" prefix makes fetchUrlData request the event endpoint when the special page
	    	// loads this column.
	    	docid = "S_"+docid;
	    	String title =  (String)map.get("title");
	    	if(!TextUtils.isEmpty(docid)){
	    		openSpecialPage(title, docid, context);
	    	}
	    }else if(type.equals("photoset")){
	    	//从map中获取photoID的channelid和setid
	    	String channelid = (String) MapUtils.get(map,"channelid");
	    	String setid = (String) MapUtils.get(map,"setid");
	    	MyPreferenceManager.writeInt(context, "PCOUNT", MyPreferenceManager.readInt(context, "PCOUNT", 0)+1);
        	if(!TextUtils.isEmpty(channelid) && !TextUtils.isEmpty(setid)){
        		// The photoset opens as a special list whose title is the channel id and whose
        		// column id is the set id.
        		openSpecialPage(channelid, setid, context);
		}
	    }else if(type.equals("video")){
	    	String uri = MapUtils.getString( map, "mp4_url");
			String uri2 = MapUtils.getString( map, "mp4_url2");
			String phote_setid = MapUtils.getString( map, "vid");
			// Nothing happens without an mp4_url; a logged-in open also increments VCOUNT and
			// records "V_" plus the vid together with the stream URL.
			if(!TextUtils.isEmpty(uri)){
				boolean isLogin = AccountManager.isLogin(context);
				if(isLogin){
					MyPreferenceManager.writeInt(context, "VCOUNT", MyPreferenceManager.readInt(context, "VCOUNT", 0)+1);
					String vid = MapUtils.getString(map, "vid");
					String title = MapUtils.getString(map, "title");
					vid = "V_"+vid;
					DBUtil.insert(context, new java.util.Date(), vid, title, uri);
				}
				openVideoPage(uri, uri2,  context, phote_setid);		
			}			
	    }
	}

	
	/**
	 * Flattens each ResultData into position j of a NewsListData, its data as the header map and
	 * its value as the item list, and stores the result under columnId. Nothing is stored for a
	 * null or empty list, a missing store or an empty columnId; each element must be a ResultData,
	 * or the cast throws.
	 */
	public static void saveList(Context context, List list, String columnId)
	{
	  if ((list == null) || (list.isEmpty()))
	    return;
	  CacheStore store = CacheManager.getStore(context, new CacheOptions());
	  if ((store == null) || (TextUtils.isEmpty(columnId)))
	    return;
	  NewsListData listData = new NewsListData();
	  int count = list.size();
	  listData.setCount(count);
	  for (int j = 0; j < count; j++)
	  {
	    ResultData data = (ResultData)list.get(j);
	    listData.putItemMap(j, (Map)data.data);
	    listData.putItemList(j, (List)data.value);
	  }
	  store.put(columnId, listData);
	}


	/**
	 * Rebuilds the groups in saved order from positions 0 to count-1, so the result matches what
	 * saveList stored. Returns null when no store is available or nothing is cached for columnId.
	 */
	public static List loadList(Context context, String columnId)
	  {
	    ArrayList result = null;
	    CacheStore store = CacheManager.getStore(context, new CacheOptions());
	    if (store == null)
	      return result;
	    NewsListData listData = (NewsListData)store.get(columnId);
	    if (listData == null)
	      return result;
	    result = new ArrayList();
	    int count = listData.getCount();
	    for (int j = 0; j < count; j++)
	      result.add(ResultData.create(listData.getItemMap(j), listData.getItemList(j)));
	    return result;
	  }
	
	/**
	 * Whether a column is available is decided entirely by ConfigChecker for this id.
	 */
	public static boolean isAvailable(Context context, String columnId){
		
		return ConfigChecker.check(context, columnId);
	}
	
}
