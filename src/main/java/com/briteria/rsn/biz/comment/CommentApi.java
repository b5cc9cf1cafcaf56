/*
 * Static helpers for comment threads on the update server. Each request method builds a URL from
 * SystemInfo.getUpdateUrl, uses HttpUtil to fetch or post, parses JSON with MapUtils.fromJson, and
 * wraps the outcome with ResultUtils.create. The status is 0 for success, 1 for a rejected or
 * malformed reply, 2 for an empty response and 3 for unparseable JSON. The remaining methods read
 * or mutate a thread's floor map, keyed "1".."n" with an optional "NON" count, and all find the
 * last floor through getFloorCount.
 */
package com.briteria.rsn.biz.comment;

import android.content.Context;
import android.text.TextUtils;

import com.briteria.util.data.ResultUtils;
import com.briteria.util.data.MapUtils;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.http.NetworkUtil;
import com.briteria.util.sys.SystemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentApi {

	/**
	 * Success needs code "1" and an integer "prcount", and the result data is that Integer. A
	 * missing or non-numeric count gives status 1.
	 */
	public static Map loadParticipantCount(Context context, String boardId, String postId){

		String URL = String.format(SystemInfo.getUpdateUrl(context) + "/api/json/thread/total/%s/%s", boardId, postId);
		String content = HttpUtil.get(context, URL);

		if(TextUtils.isEmpty(content)){
			return ResultUtils.create(2, null);
		}

		Map result = null;
		try {
			result = MapUtils.fromJson(new JSONObject(content), true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(result == null){
			return ResultUtils.create(3, null);
		}

		String code = MapUtils.getString(result, "code");
		if("1".equals(code)){
			String tmp = MapUtils.getString(result, "prcount");
			int count = 0;
			try {
				count = Integer.parseInt(tmp);
			} catch (Exception e) {
				return ResultUtils.create(1, null);
			}
			return ResultUtils.create(0, count);
		}

		return ResultUtils.create(1, null);
	}
	
	/**
	 * Queries the same endpoint as loadParticipantCount but reads "ptcount".
	 */
	public static Map loadPostCount(Context context, String boardId, String postId){

		String URL = String.format(SystemInfo.getUpdateUrl(context) + "/api/json/thread/total/%s/%s", boardId, postId);
		String content = HttpUtil.get(context, URL);

		if(TextUtils.isEmpty(content)){
			return ResultUtils.create(2, null);
		}

		Map result = null;
		try {
			result = MapUtils.fromJson(new JSONObject(content), true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(result == null){
			return ResultUtils.create(3, null);
		}

		String code = MapUtils.getString(result, "code");
		if("1".equals(code)){
			String tmp = MapUtils.getString(result, "ptcount");
			int count = 0;
			try {
				count = Integer.parseInt(tmp);
			} catch (Exception e) {
				return ResultUtils.create(1, null);
			}
			return ResultUtils.create(0, count);
		}

		return ResultUtils.create(1, null);

	}
	
	/**
	 * Codes "1" and "2" are both accepted. The floor map is the first element of list "b", and a
	 * postId with no first segment gives status 1.
	 */
	public static Map loadFloors(Context context, String boardId, String postId){

		String URL = String.format(SystemInfo.getUpdateUrl(context) + "/api/json/post/load/%s/%s", boardId, postId);
		String content = HttpUtil.get(context, URL);

		if(TextUtils.isEmpty(content)){
			return ResultUtils.create(2, null);
		}

		Map result = null;
		try {
			result = MapUtils.fromJson(new JSONObject(content), true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(result == null){
			return ResultUtils.create(3, null);
		}

		String code = MapUtils.getString(result, "code");
		if("2".equals(code) || "1".equals(code)){
			List a = (List) MapUtils.get(result, "b");
			Map map = null;
			// With an empty or missing list the map stays null, the loop stops at once, and status
			// 0 is returned with null data, which mergeExpandedFloors treats as a failure.
			if(a != null && !a.isEmpty()){
				map = (Map) a.get(0);
			}

			String prifix = getFirstSegment(postId);
			if(prifix != null){
				int position = 1;
				Map lastFloor = null;

				// tag every floor with the post prefix; the last one also keeps board and post ids
				do {
					Map floor = (Map) MapUtils.get(map, String.valueOf(position));
					if(floor == null){
						break;
					}

					floor.put("p", prifix);

					position++;
					lastFloor = floor;
				} while(true);

				if(lastFloor != null){
					// These ids let expandHiddenFloors refetch the same thread later.
					lastFloor.put("bi", boardId);
					lastFloor.put("pi", postId);
				}

				return ResultUtils.create(0, map);
			}
		}

		return ResultUtils.create(1, null);
	}

	/**
	 * Splits on "_": "A_B" gives "A" and "AB" gives "AB". A string of only underscores splits to
	 * an empty array and gives null.
	 */
	public static final String getFirstSegment(String postId){
		if(!TextUtils.isEmpty(postId)){
			String[] tmp = postId.split("_");
			if(tmp != null && tmp.length > 0){
				return tmp[0];
			}
		}
		return null;
	}

	/**
	 * "A_B_C" gives "B"; a value with no underscore gives null.
	 */
	public static final String getSecondSegment(String postId){
		if(!TextUtils.isEmpty(postId)){
			String[] tmp = postId.split("_");
			if(tmp != null && tmp.length > 1){
				return tmp[1];
			}
		}
		return null;
	}
	
	/**
	 * The quote field is sent only when non-empty, and nickname, ip and hidename are fixed values.
	 * Only reply code "1" counts as success, with null data.
	 */
	public static Map postDiscuss(Context context, String board, String threaded, String quote, String content, String userid){

		ArrayList args = new ArrayList();
		args.add(new BasicNameValuePair("board", board));
		args.add(new BasicNameValuePair("threaded", threaded));
		if (!TextUtils.isEmpty(quote)) {
			args.add(new BasicNameValuePair("quote", quote));
		}
		args.add(new BasicNameValuePair("body", content));
		args.add(new BasicNameValuePair("userid", userid));
		args.add(new BasicNameValuePair("nickname", "新闻客户端用户"));
		args.add(new BasicNameValuePair("ip", "0.0.0.0"));
		args.add(new BasicNameValuePair("hidename", "false"));

		String returnValue = HttpUtil.doPost(context, new StringBuilder(String.valueOf(SystemInfo.getUpdateUrl(context))).
				append("/phone/channel!saveDiscuss.action").toString(), args);

		if (TextUtils.isEmpty(returnValue)){
			return ResultUtils.create(2, null);
		}

		Map result = null;
		try {
			result = MapUtils.fromJson(new JSONObject(returnValue), true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(result == null){
			return ResultUtils.create(3, null);
		}

		String code = MapUtils.getString(result, "code");
		if("1".equals(code)){
			return ResultUtils.create(0, null);
		}

		return ResultUtils.create(1, null);
	}
	
	/**
	 * Sends the same form fields as postDiscuss to the mailbox endpoint.
	 */
	public static Map postMailboxMessage(Context context, String board, String threaded, String quote, String content, String userid){

		ArrayList args = new ArrayList();
		args.add(new BasicNameValuePair("board", board));
		args.add(new BasicNameValuePair("threaded", threaded));
		if (!TextUtils.isEmpty(quote)) {
			args.add(new BasicNameValuePair("quote", quote));
		}
		args.add(new BasicNameValuePair("body", content));
		args.add(new BasicNameValuePair("userid", userid));
		args.add(new BasicNameValuePair("nickname", "新闻客户端用户"));
		args.add(new BasicNameValuePair("ip", "0.0.0.0"));
		args.add(new BasicNameValuePair("hidename", "false"));

		String returnValue = HttpUtil.doPost(context, new StringBuilder(String.valueOf(SystemInfo.getUpdateUrl(context))).
				append("/phone/mailbox!sava.action").toString(), args);

		if (TextUtils.isEmpty(returnValue)){
			return ResultUtils.create(2, null);
		}
		
		Map result = null;
		try {
			result = MapUtils.fromJson(new JSONObject(returnValue), true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(result == null){
			return ResultUtils.create(3, null);
		}

		String code = MapUtils.getString(result, "code");
		if("1".equals(code)){
			return ResultUtils.create(0, null);
		}
		
		return ResultUtils.create(1, null);
	}
	
	/**
	 * The POST reply is ignored, so status 0 means a network was available when the request was
	 * sent; offline gives 1.
	 */
	public static Map upvoteComment(Context context, String bi, String pi) {

		Map result = null;

		if(NetworkUtil.isNetworkAvailable(context)){
			String url = String.format(SystemInfo.getUpdateUrl(context) + "/reply/upvote/%s/%s", bi, pi);
			HttpUtil.doPost(context, url, null);
			result = ResultUtils.create(0, null);
		}else{
			result = ResultUtils.create(1, null);
		}

		return result;
	}
	
	/**
	 * Floors added locally carry "fake_timestamp"; mergeExpandedFloors keeps such a last floor
	 * across a refetch.
	 */
	public static boolean hasFakeTimestamp(Map floor){
		String timestamp = MapUtils.getString(floor, "fake_timestamp");
		return !TextUtils.isEmpty(timestamp);
	}
	
	/**
	 * A missing or unparseable "v" counts as 0, so the first vote writes "1"; "v_enable" is then
	 * set to "false".
	 */
	public static void voteLastFloor(Map floors){

		int count = getFloorCount(floors);
		int votes = 0;
		Map map = null;
		if(count > 0){
			map = (Map) MapUtils.get(floors, String.valueOf(count));
			try {
				String tmp = (String) MapUtils.get(map, "v");
				votes = Integer.valueOf(tmp);
			} catch (Exception e) {
			}
		}

		if(map != null){
			map.put("v", String.valueOf(votes + 1));
			map.put("v_enable", "false");
		}
	}
	
	/**
	 * True whenever "v_enable" holds any non-empty string; a missing key or no last floor gives
	 * false.
	 */
	public static boolean isVoteEnabled(Map floors){
		int count = getFloorCount(floors);
		Map map = null;
		if(count > 0){
			map = (Map) MapUtils.get(floors, String.valueOf(count));
		}
		String tmp = MapUtils.getString(map, "v_enable");
		return TextUtils.isEmpty(tmp)? false : true;
	}
	
	public static boolean isLastFloorFake(Map floors){
		int count= getFloorCount(floors);
		Map map = null;
		if(count > 0){
			map = (Map) MapUtils.get(floors, String.valueOf(count));
		}
		return hasFakeTimestamp(map);
	}
	
	/**
	 * Any failure, including a non-String "v", is caught and leaves the count at 0.
	 */
	public static int getLastFloorVotes(Map floors) {
		int votes = 0;
		int count = getFloorCount(floors);
		if(count > 0){
			String tmp = null;
			try {
				Map target = (Map) MapUtils.get(floors, String.valueOf(count));
				tmp = (String) MapUtils.get(target, "v");
				votes = Integer.valueOf(tmp);
			} catch (Exception e) {
			}
		}
		return votes;
	}

	/**
	 * Returns -1 for a null or empty map. Otherwise a parseable "NON" wins and anything else falls
	 * back to the map size, which also counts keys like "NON" or "expanding". For example,
	 * {"1","2","NON"="9"} gives 9 and {"1","2","3"} gives 3.
	 */
	public static int getFloorCount(Map floors){
		int count = -1;
		if(floors != null && floors.size() != 0){
			String tmp = MapUtils.getString(floors, "NON");
			if(!TextUtils.isEmpty(tmp)){
				try {
					count = Integer.valueOf(tmp);
				} catch (Exception e) {
					count = floors.size();
				}
			}else{
				count = floors.size();
			}
		}
		return count;
	}
	
	public static boolean isNewsArticleUrl(String url){
		// Flag 2 is Pattern.CASE_INSENSITIVE. The pattern requires http, numeric path segments of
		// 2, 4 and 2 digits, a fixed-shape file name, an optional _N suffix and a .html ending,
		// and it is compiled on every call.
		Pattern p = Pattern.compile("^http://([^\\s]+).163.com/\\w*/*\\d{2}/\\d{4}/\\d{2}/[0-9A-Z]{8}00[0-9]{2}([0-9A-Z]{4}|sp|rt)(_\\d{1,2}){0,1}.html$", 2);
		return TextUtils.isEmpty(url)? false : p.matcher(url).matches();
	}
	
}
