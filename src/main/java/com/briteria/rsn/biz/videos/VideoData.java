/*
 * Fetches one page of video entries for a column over HTTP and caches entries in the photo_list
 * table through the content provider. loadPage and loadPageIfValid turn a start index into a page
 * number and build a URL for either a static HTML page or the query action. They pass the response
 * to parseList, which returns a ResultUtils map: code 0 with the item list, 2 for an empty
 * response, or 3 when the response is not a usable JSON array. saveVideos and deleteColumn share
 * the news_is_load_more flag: rows added by a load-more save carry it, and deleteColumn removes
 * just those rows.
 */
package com.briteria.rsn.biz.videos;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.briteria.rsn.base.activity.BaseApplication;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.util.db.Link;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.sys.SystemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoData {
	public static Map loadPage(Context context, String photoId, String columnId, String channelId, int startIndex, int count) {
		// Integer division with a fixed page size of five: startIndex 0 gives page 1, 10 gives
		// page 3, and 15 gives page 4, the first page fetched from the query action.
		int pageNo = startIndex / 5 + 1;
		String url = null;
		// The first three pages are static HTML, later pages come from the query action
		if(pageNo <= 3){
			// Columns "100" and "12" each have their own static path that adds the server area,
			// while other columns use only columnId and the page number; columnId must not be null
			// here, since equals is called on it.
			if(columnId.equals("100")){
				url = new StringBuilder(String.valueOf(SystemInfo.getUpdateUrl(context)))
			      .append("/html/data/TD946CA083B65CD66/0086HN")
			      .append(SystemInfo.getServerArea(context)).append("/").append(pageNo).append(".html").toString();
			}else if(columnId.equals("12")){
				url = new StringBuilder(String.valueOf(SystemInfo.getUpdateUrl(context)))
			      .append("/html/data/TD946CA083B65CD66/").append(columnId).append("/")
			      .append("0086HN").append(SystemInfo.getServerArea(context)).append("/").append(pageNo).append(".html").toString();
			}else{
				url = new StringBuilder(String.valueOf(SystemInfo.getUpdateUrl(context)))
			      .append("/html/data/TD946CA083B65CD66/").append(columnId).append("/").append(pageNo).append(".html").toString();
			}
		}else{
			// String.format fills filter_EQI_classType with columnId and page.pageNo with pageNo,
			// in that order, for example page 4 for startIndex 15.
			url = String.format(new StringBuilder(String.valueOf(SystemInfo.getUpdateUrl(context)))
					.append("/phone/video.action?filter_EQI_classType=%s&page.pageNo=%s&area=0086HN")
					.append(SystemInfo.getServerArea(context)).toString(), columnId, pageNo);
		}
		
		Log.e("video-url---->>", url);
		String result = HttpUtil.get(context, url);
	    return parseList(result, columnId);
	}

	/**
	 * Turns the raw response into a ResultUtils map: code 2 with no data when the response is null
	 * or empty, code 3 when it cannot be parsed as a JSON array or converted to a List, and code 0
	 * with the list otherwise.
	 */
	private static Map parseList(String result, String columnId) {
		Map map = null;
		if(TextUtils.isEmpty(result)){
			map = ResultUtils.create(2, null);
		}else{
			List videoList = null;
			try{
				// The top-level array is wrapped in an object keyed by columnId so that
				// MapUtils.fromJson receives an object, and the same key reads the converted list
				// back.
				JSONObject obj = new JSONObject();
				JSONArray array = new JSONArray(result);
				obj.put(columnId, array);
				videoList = (List)MapUtils.get(MapUtils.fromJson(obj), columnId);
			}catch(Exception e){
				videoList = null;
			}
			
			if (videoList == null) {
		        map = ResultUtils.create(3, null);
		    } else {
		        map = ResultUtils.create(0, videoList);
		    }
		}
	    
	    return map;
	}

	/**
	 * Removes only the rows of this column that were saved by a load-more pass and leaves rows
	 * from a full refresh in place; a null or empty columnId does nothing.
	 */
	public static void deleteColumn(Context context, String columnId) {
        if (TextUtils.isEmpty(columnId)) {
            return;
        }
        Uri uri;
        Link link;
        ContentResolver resolver;
        uri = BaseContentProvider.getUri("photo_list");
        link = new Link();
        link.add("photo_column").and().add("news_is_load_more");
        // The argument order must match the selection built above: the column id first, then the
        // flag value "1" that saveVideos writes for load-more rows.
        String[] args = {columnId, "1"};
        resolver = context.getContentResolver();
        resolver.delete(uri, link.toString(), args);
    }
	
	/**
	 * Writes a list of item maps into photo_list for columnId. With deleteAll, the column's rows
	 * are cleared first and every item with a set id is inserted. Without it, each item is checked
	 * against existing rows, and only unseen set ids are inserted, marked with news_is_load_more.
	 * A null or empty list, or an empty columnId, leaves the table untouched, so an empty result
	 * does not clear the cache.
	 */
	public static void saveVideos(Context context, String columnId, List list, boolean deleteAll) {
        if (TextUtils.isEmpty(columnId) || list == null || list.isEmpty()) {
            return;
        }
        
        BaseApplication app = (BaseApplication) context.getApplicationContext();
        Uri uri;
        ContentResolver resolver;
        
        if (deleteAll) {
            Uri deleteUri = null;
            Link deleteLink = null;
            String[] deleteArgs = null;
            deleteUri = BaseContentProvider.getUri("photo_list");
            deleteLink = new Link();
            // The selection is on the column alone, so both refreshed rows and load-more rows of
            // the column are removed.
            deleteLink.add("photo_column");
            deleteArgs = new String[] {
                    columnId
            };
            
            resolver = app.getContentResolver();
            resolver.delete(deleteUri, deleteLink.toString(), deleteArgs);
        }
        
        String selection = null;
        // Slot 0 holds the column id for every item, and slot 1 is overwritten with each item's
        // set id inside the loop.
        String[] selectionArgs = new String[2];
        String[] projection = new String[] {
            "_id"
        };
        Cursor cursor;
        Link link;
        List<ContentValues> newVideos = new ArrayList<ContentValues>();
        boolean hasNewVideo;
        ContentValues values;
        
        uri = BaseContentProvider.getUri("photo_list");
        link = new Link();
        link.add("photo_column").and().add("photo_setid");
        selection = link.toString();
        
        selectionArgs[0] = columnId;
        
        for (Object dataObj : list) {
            Map data = (Map) dataObj;
            selectionArgs[1] = MapUtils.getString(data, "setid");
            cursor = null;
            hasNewVideo = true;
            
            // Items without a set id are skipped, because the set id is the key used to detect
            // rows already stored and to open the video from the list.
            if (TextUtils.isEmpty(selectionArgs[1])) {
                continue;
            }
            // After deleteAll the column is empty, so the lookup is skipped and cursor stays null,
            // which keeps hasNewVideo true.
            if (!deleteAll) {
                resolver = app.getContentResolver();
                cursor = resolver.query(uri, projection, selection, selectionArgs,
                        null);
            }
            if (cursor != null) {
                // Any existing row with the same column and set id marks the item as already
                // stored, so it is not inserted again.
                hasNewVideo = cursor.getCount() > 0 ? false : true;
                cursor.close();
            }
            if (hasNewVideo) {
                values = new ContentValues();
                values.put("photo_column", columnId);
                values.put("photo_clientcover",
                        MapUtils.getString(data, "cover"));
                values.put("photo_clientcover_new",
                        MapUtils.getString(data, "clientcover"));
                values.put("photo_setid",
                        MapUtils.getString(data, "setid"));
                values.put("photo_imgsum",
                        MapUtils.getString(data, "seturl"));
                values.put("photo_imgsum2",
                        MapUtils.getString(data, "seturl2"));
                values.put("length",
                        MapUtils.getString(data, "length"));
                values.put("length2",
                        MapUtils.getString(data, "length2"));
                values.put("photo_setname",
                        MapUtils.getString(data, "setname"));
                values.put("photo_date",
                        MapUtils.getString(data, "datetime"));
                values.put("photo_replynum",
                        MapUtils.getString(data, "replynum"));
                // Only incremental saves are flagged, which lets deleteColumn drop them on the
                // next first cache load while keeping the refreshed page.
                if (!deleteAll) {
                    values.put("news_is_load_more", "1");
                }
                newVideos.add(values);
            }
            
        }
        // All new rows go into the table in one bulkInsert after the loop, and no insert call is
        // made when there are none.
        if (newVideos.size() > 0) {
            resolver = app.getContentResolver();
            resolver.bulkInsert(uri, newVideos.toArray(new ContentValues[newVideos.size()]));
        }
	}

	 /**
	  * Uses the same page and URL logic as loadPage, but returns null without any request when
	  * photoId is empty. VideoLoader uses it for load-more, passing the set id of the last cached
	  * row as photoId.
	  */
	 public static Map loadPageIfValid(Context context, String photoId, String columnId, String channelId,
	            int startIndex, int count) {
		 int pageNo = startIndex / 5 + 1;
		 Map map = null;
		if (TextUtils.isEmpty(photoId)) {
	        map = null;
	    }else if(pageNo <= 3){
	    	String url = null;
			if(columnId.equals("100")){
				url = new StringBuilder(String.valueOf(SystemInfo.getUpdateUrl(context)))
			      .append("/html/data/TD946CA083B65CD66/0086HN")
			      .append(SystemInfo.getServerArea(context)).append("/").append(pageNo).append(".html").toString();
			}else if(columnId.equals("12")){
				url = new StringBuilder(String.valueOf(SystemInfo.getUpdateUrl(context)))
			      .append("/html/data/TD946CA083B65CD66/").append(columnId).append("/")
			      .append("0086HN").append(SystemInfo.getServerArea(context)).append("/").append(pageNo).append(".html").toString();
			}else{
				url = new StringBuilder(String.valueOf(SystemInfo.getUpdateUrl(context)))
			      .append("/html/data/TD946CA083B65CD66/").append(columnId).append("/").append(pageNo).append(".html").toString();
			}
			Log.e("video-url---->>", url);
			String result = HttpUtil.get(context, url);
		    map = parseList(result, columnId);
	    }else{
	    	Log.e("video-url---->>", String.format(new StringBuilder(String.valueOf(SystemInfo.getUpdateUrl(context)))
					.append("/phone/video.action?filter_EQI_classType=%s&page.pageNo=%s&area=0086HN")
					.append(SystemInfo.getServerArea(context)).toString(), columnId, pageNo));
			// Pages from 4 onward come from the query action, as in loadPage, with columnId and
			// pageNo filling the two slots.
			String result = HttpUtil.get(context, String.format(new StringBuilder(String.valueOf(SystemInfo.getUpdateUrl(context)))
					.append("/phone/video.action?filter_EQI_classType=%s&page.pageNo=%s&area=0086HN")
					.append(SystemInfo.getServerArea(context)).toString(), columnId, pageNo));
			
		    map = parseList(result, columnId);
	    }
	    return map;
	 }
}
