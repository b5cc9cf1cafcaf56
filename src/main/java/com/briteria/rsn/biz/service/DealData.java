/*
 * Keeps the app's stored viewing counters and click records in step with a server through HTTP
 * form posts. getData downloads the server's totals into preferences and zeroes them when the
 * reply cannot be used. saveData first asks the server for its time, and only when that is later
 * than the last save time kept under "ot" does it send the unsent click records plus the TB
 * counters. After a successful upload it records the new save time and zeroes the TB counters;
 * after a rejected one it downloads the totals again, as getData does. Two static fields carry
 * state between steps: myuid is set by each public entry point before getJsonString reads it, and
 * vlist is filled by getRecordList just before getAllToJsonString reads it. Network and parse
 * errors in getData and saveData are printed and swallowed, so callers get no signal of failure.
 */
package com.briteria.rsn.biz.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.util.datasync.DateUtil;
import com.briteria.util.http.NetworkUtil;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SystemInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DealData {
	/**
	 * Click records read by getRecordList, each a map with a String click_id and a Long click_time
	 * in milliseconds; it is replaced on every read and consumed right after by
	 * getAllToJsonString.
	 */
	private static List vlist;
	/**
	 * Account uid from the last getData or saveData call; getJsonString and the retry in saveData
	 * read it instead of taking a parameter.
	 */
	private static String myuid;
	 
	//获取服务器的数据
	public static void getData(Context context,String uid) {
		try {
			myuid=uid;
			 String upurl=SystemInfo.getUpdateUrl(context)+"/phone/syndate!getdata.action";
			 HttpPost post = new HttpPost(upurl);
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				// The uid is sent as text; because of the string concatenation, a null uid goes
				// out as the word null.
				params.add(new BasicNameValuePair("uid", ""+uid));
				params.add(new BasicNameValuePair("type", "0"));
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
			    HttpResponse response = httpClient.execute(post);
				Log.e("getData","getData");
				// Any status other than 200 leaves every stored counter as it was; only a 200
				// reply can overwrite or reset them.
				if (response.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(response.getEntity(), "UTF-8");
					Log.e("result1",result);
					  
			        // jsonStringToMap1 returns null both for unparsable text and for a reply whose
			        // success is not 0, so the else branch below covers both cases.
			        Map map=jsonStringToMap1(result);
			        if(map!=null){
			         // The casts match the boxed types jsonStringToMap1 stores: getInt values as
			         // Integer and getLong values as Long.
			         int success=(Integer) map.get("success");
			        if(success==0){
			        	// Server totals replace the local ones; the "ot" written below is the
			        	// server's nt field, renamed in jsonStringToMap1, and becomes the baseline
			        	// saveData compares with the server time.
			        	MyPreferenceManager.writeLong(context, "tt", (Long) map.get("stl"));
			        	MyPreferenceManager.writeLong(context, "mt", (Long) map.get("mstl"));
			            //保存上次保存时间
			        	MyPreferenceManager.writeLong(context, "ot", (Long) map.get("ot"));
			            //avs
			        	MyPreferenceManager.writeLong(context, "AVS", (Long) map.get("vlen"));
			        	//mvs
			        	MyPreferenceManager.writeLong(context, "MVS", (Long) map.get("mvlen"));
			        	//tcount
			        	MyPreferenceManager.writeInt(context, "TCOUNT", (Integer) map.get("tc"));
			        	//mtcount
			        	MyPreferenceManager.writeInt(context, "TMCOUNT", (Integer) map.get("mtc"));
			        	
			        	
			            //清空tb
			        	MyPreferenceManager.writeInt(context, "TBCOUNT", 0);
			        	// TBCOUNT, tbt and TBVS feed the next upload through getJsonString, so
			        	// zeroing them here means only later activity is reported.
			        	MyPreferenceManager.writeLong(context, "tbt", 0);
			        	MyPreferenceManager.writeLong(context, "TBVS", 0);
			        	
					}
			        
			        
			        }else{
			        	
			        	 // With no usable reply every counter, ot and the TB counters are zeroed,
			        	 // so the next saveData treats every record after time 0 as unsent.
			        	 MyPreferenceManager.writeLong(context, "tt", 0);
			        	 MyPreferenceManager.writeLong(context, "mt", 0);
			        	 MyPreferenceManager.writeLong(context, "AVS", 0);
			        	 MyPreferenceManager.writeLong(context, "MVS", 0);
			        	 MyPreferenceManager.writeInt(context, "TCOUNT", 0);
			        	 MyPreferenceManager.writeInt(context, "TMCOUNT", 0);
			        	 MyPreferenceManager.writeLong(context, "ot", 0);
			        	 MyPreferenceManager.writeInt(context, "TBCOUNT", 0);
				         MyPreferenceManager.writeLong(context, "tbt", 0);
				         MyPreferenceManager.writeLong(context, "TBVS", 0);
			        	
			        	
			        }
				}
		} catch (Exception e) {
			// Errors are only printed, and preferences keep whatever was written before the
			// failure.
			e.printStackTrace();
		}

	}

	/**
	 * 保存数据
	 * 
	 * @param context
	 */
	public static void saveData(Context context,String uid) {

		// Without a network nothing is read or sent, and myuid keeps its earlier value.
		if (NetworkUtil.isNetworkAvailable(context)) {
			myuid=uid;
		    //获取最后一次保存的时间
			long ot=MyPreferenceManager.readLong(context, "ot", 0);

			// ot is read once, before any request, and compared below with the server time.
			try {
				//获取当前时间
				String upurl= SystemInfo.getUpdateUrl(context)+"/phone/syndate!getTime.action";
				HttpPost post = new HttpPost(upurl);
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				// The reply is expected to carry success and, when success is 0, a time that is
				// compared directly with ot, so both must use the same scale.
				params.add(new BasicNameValuePair("gettime", "0"));
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
			    HttpResponse  response = httpClient.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					
					String result = EntityUtils.toString(response.getEntity(), "UTF-8");
					  // jsonStringToMap2 adds time only when success is 0, so the Long cast below
					  // is reached only for a map that holds it.
					  Map maptime=jsonStringToMap2(result);
					  int success=(Integer) maptime.get("success");
					if(success==0){  
					long time=(Long) maptime.get("time");
					Log.e("------------------ot-------------",ot+"");
					Log.e("---------------time--------------",time+"");
				     // Upload happens only when the server time is later than the last save. With
				     // ot 1000 and time 5000 the records are sent; with time 1000 or less nothing
				     // happens until a later call.
				     if(time>ot){//需要发送数据
				    	 // Reads the records newer than ot, and the TB counters, into one
				    	 // JSON-like text.
				    	 String s=getAllToJsonString(context);//获取JSON数据
				    	 Log.e("0--------------s---------------------0",s);
				    	 upurl=SystemInfo.getUpdateUrl(context)+"/phone/syndate!setdata.action";
				    try{
					     post = new HttpPost(upurl);
						 params = new ArrayList<BasicNameValuePair>();
					     params.add(new BasicNameValuePair("JSONSTRING",s));
					     params.add(new BasicNameValuePair("type","0086HN"));
						 post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					     httpClient = new DefaultHttpClient();
				         response = httpClient.execute(post);
						// A non-200 reply to the upload changes nothing, so the same records and
						// counters are sent again on the next call whose server time is still
						// ahead of ot.
						if (response.getStatusLine().getStatusCode() == 200) {
						      result = EntityUtils.toString(response.getEntity(), "UTF-8");
						      Log.e("-------------result------------",result);
						      Map map=jsonStringToMap(result);
						int success1=(Integer) map.get("success");
						      if (success1==0) {//保存成功
						    	 	
						    	  // The server's oldsave value becomes the new ot, so
						    	  // getRecordList skips records up to that time on the next run;
						    	  // the TB counters are cleared because their values were just
						    	  // sent.
						    	  long ot1=(Long) jsonStringToMap(result).get("oldsave");
						    	  MyPreferenceManager.writeLong(context, "ot", ot1);
						          Log.e("---------ot--------",ot1+"");
						          //清空tb
						        	MyPreferenceManager.writeInt(context, "TBCOUNT", 0);
						        	MyPreferenceManager.writeLong(context, "tbt", 0);
						        	MyPreferenceManager.writeLong(context, "TBVS", 0);
							     
						      }else{//保存失败 ，再获取一次数据
						     
						    	  BaseContentProvider.getUri("user_recored");
						    	  
							    
							    	 // For a rejected upload, the same getdata request as in
							    	 // getData is sent with the myuid set at the top of this
							    	 // method, so local totals and ot come from the server
							    	 // instead.
							    	 String upurl1=SystemInfo.getUpdateUrl(context)+"/phone/syndate!getdata.action";
									 HttpPost post1 = new HttpPost(upurl1);
										List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();
										params1.add(new BasicNameValuePair("uid", ""+myuid));
										params1.add(new BasicNameValuePair("type", "0"));
										post1.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
										HttpClient httpClient1 = new DefaultHttpClient();
									    HttpResponse response1= httpClient1.execute(post1);
										if (response1.getStatusLine().getStatusCode() == 200) {
											String result1 = EntityUtils.toString(response1.getEntity(), "UTF-8");
											Log.e("---------resultfail----------",result1);
									        // Unlike getData, an unusable reply here ends in the
									        // catch below, so the stored counters are left as they
									        // are rather than zeroed.
									        Map map1=jsonStringToMap1(result1);
									        int success2=(Integer) map1.get("success");
									        if(success2==0){
									        	MyPreferenceManager.writeLong(context, "tt", (Long) map1.get("stl"));
									        	MyPreferenceManager.writeLong(context, "mt", (Long) map1.get("mstl"));
									        	//avs
									        	MyPreferenceManager.writeLong(context, "AVS", (Long) map1.get("vlen"));
									        	//mvs
									        	MyPreferenceManager.writeLong(context, "MVS", (Long) map1.get("mvlen"));
									        	//tcount
									        	MyPreferenceManager.writeInt(context, "TCOUNT", (Integer) map1.get("tc"));
									        	//mtcount
									        	MyPreferenceManager.writeInt(context, "TMCOUNT", (Integer) map1.get("mtc"));
									        	
									        
									        	//保存上次保存时间
									        	MyPreferenceManager.writeLong(context, "ot", (Long) map1.get("ot"));
									            //清空tb
									        	MyPreferenceManager.writeInt(context, "TBCOUNT", 0);
									        	MyPreferenceManager.writeLong(context, "tbt", 0);
									        	MyPreferenceManager.writeLong(context, "TBVS", 0);
									        	
									        
									        }
											
										}
						      
					      
						      
						      }
						}
			        
				     }//更新失败
						catch (Exception e) {
							// Errors in the upload or the retry are printed here; the outer catch
							// handles failures of the time request.
							e.printStackTrace();
						}  
				    	 
				    	 }
				     
				}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//Json转换为MAP  保存数据
	private static Map jsonStringToMap(String jsonString) {
	     // Parses the setdata reply: success always, plus oldsave as Long when success is 0, or
	     // reasion as Integer otherwise. Bad text or a missing key gives null.
	     Map map = null;
	    try {
	        JSONObject json = new JSONObject(jsonString);
	        if(json!=null){
	          map = new HashMap();
	          int success=json.getInt("success");
	          map.put("success", json.getInt("success"));
	          if(success==0){
	          map.put("oldsave", json.getLong("oldsave"));
	          }else{
	        	 map.put("reasion", json.getInt("reasion"));  
	          }
	        }
	    } catch (JSONException e) {
	        map = null;  
	    }  
	     
	    return map;  
	} 
	private static Map jsonStringToMap2(String jsonString) {
	     // Parses the getTime reply: success, plus time as Long only when success is 0. Bad text
	     // or a missing key gives null.
	     Map map = null;
	    try {
	        JSONObject json = new JSONObject(jsonString);
	        if(json!=null){
	          map = new HashMap();
	          int success=json.getInt("success");
	          map.put("success", json.getInt("success"));
	          if(success==0){
	          map.put("time", json.getLong("time"));
	          }
	        }
	    } catch (JSONException e) {
	        map = null;  
	    }  
	     
	    return map;  
	} 
	private static String getAllToJsonString(Context context) {
		// The result is the open object from getJsonString, followed by a vlist array and the
		// closing brace.
		String s = "";
		// getRecordList must run first so that vlist holds the records newer than ot when they are
		// written below.
		getRecordList(context);
		s = getJsonString(context);
		StringBuilder json = new StringBuilder(s);
		json.append(",vlist:[");
		// TBVS is attached to one record only: the first whose id starts with "V_". Because vlist
		// is ordered by click_time descending, that is the newest such record.
		long  AVS=MyPreferenceManager.readLong(context, "TBVS", 0);

		boolean temp = true;
		if (vlist != null && vlist.size() > 0) {
			for (int i = 0; i < vlist.size(); i++) {
				Map m = (Map) vlist.get(i);

				String id = (String) m.get("click_id");
				// Keys are unquoted and ids single-quoted, in the same style getJsonString uses.
				json.append("{id:'" + id + "'");
				// Example: with TBVS 30 and records V_9, P_4, V_2 in that order, V_9 gets tlen:30,
				// while P_4 and V_2 get tlen:0.
				if (id.startsWith("V_")) {
					if (temp) {
						temp = false;
						json.append(",tlen:" + AVS);
					} else {
						json.append(",tlen:0");
					}

				} else {
					json.append(",tlen:0");
				}
				long time = (Long) m.get("click_time");
				json.append(",time:" + time + "}");
				// Commas go only between entries, so an empty vlist yields vlist:[].
				if (i != vlist.size() - 1) {
					json.append(",");
				}
			}
		}
		// This brace closes the object that getJsonString opened.
		json.append("]");
		json.append("}");
		return json.toString();
	}

	// 读取上次保存之后的点击记录
	private static void getRecordList(Context context) {
		// 取出点击时间大于上次保存时间的记录
		String time = "";
		//获取最后一次保存到服务器的时间
		long ot=MyPreferenceManager.readLong(context, "ot", 0);
		// click_time is compared as text with ot formatted as yyyy-MM-dd HH:mm:ss, the same
		// pattern used below to parse the column; an ot of 0 gives the formatted epoch.
		Uri uploadRecord = BaseContentProvider.getUri("user_recored");
		time = longToDateString(ot);
		Cursor vCursor = context.getContentResolver().query(uploadRecord,
				null, "click_time > ?", new String[] { time }, " click_time desc");
		// vlist is replaced even when no cursor comes back, so records from an earlier run are not
		// sent again from here.
		vlist = new ArrayList();
		if (vCursor != null) {
			boolean hasVideo = vCursor.moveToFirst();
			List<Map> vCardIds = new ArrayList();
			if (hasVideo) {
				do {
					Map map2 = new HashMap();
					String id2 = vCursor.getString(vCursor
							.getColumnIndex("click_id"));

					map2.put(
							"click_id",
							vCursor.getString(vCursor
									.getColumnIndex("click_id")));
					// The stored text is parsed back to milliseconds, so each map holds the Long
					// that the upload writes as time.
					map2.put(
							"click_time",
							DateUtil.strToDate(
									vCursor.getString(vCursor
											.getColumnIndex("click_time")),
									"yyyy-MM-dd HH:mm:ss").getTime());
					vlist.add(map2);

				} while (vCursor.moveToNext());

			}

			if (vCursor != null) {
				vCursor.close();
			}
		}
	}
    //获取封装的基本数据 JSON数据
	private static String getJsonString(Context context) {
		
		   // Reads the TB counters that saveData clears after a successful upload, plus ot and the
		   // device clock, into the opening part of the upload text.
		   int TBCOUNT=MyPreferenceManager.readInt(context, "TBCOUNT", 0);
		   
		   long tbt=MyPreferenceManager.readLong(context, "tbt", 0);
		   long tbvs=MyPreferenceManager.readLong(context, "TBVS", 0);
		   long ot=MyPreferenceManager.readLong(context, "ot", 0);
		   //获取当前时间
		   long currenttime= new Date().getTime();
		   String json = "";
			// The object is left open for getAllToJsonString to complete. Example: uid 7, TBCOUNT
			// 3, TBVS 30, tbt 120, ot 1000 and a clock of 5000 give
			// {uid:7,tc:3,vc:30,stl:120,ot:1000,nt:5000.
			json += "{uid:"+myuid;
			json += ",tc:" + TBCOUNT;
			json += ",vc:" + tbvs;
			json += ",stl:" + tbt;
			json += ",ot:" + ot;
			json += ",nt:" + currenttime;
		
			
			return json;
	}

	/**
	 * Formats milliseconds since the epoch as yyyy-MM-dd HH:mm:ss text, the form that
	 * getRecordList compares click_time against.
	 */
	public static String longToDateString(long time) {
		// 把毫秒转换为 date
		Date date = new Date(time);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		String df = DateUtil.dateTimeToStr(date, "yyyy-MM-dd HH:mm:ss");
		return df;

	}
	 //Json转换为MAP 获取数据
	private static Map jsonStringToMap1(String jsonString) {
	     // Parses the getdata reply. The map is returned only when success is 0 and every key is
	     // present; otherwise the result is null, which getData treats as no data.
	     Map map = null;
	    try {
	        JSONObject json = new JSONObject(jsonString);
	        if(json!=null){
	          map = new HashMap();
	          int success=json.getInt("success");
	          map.put("success", json.getInt("success"));
	          if(success==0){
	        	  map.put("tc", json.getInt("tc"));
	        	  map.put("mtc", json.getInt("mtc"));
	              // The server's nt field is stored under the key "ot", which getData and saveData
	              // then save as the last save time.
	              map.put("ot", json.getLong("nt"));
	              map.put("stl", json.getLong("stl"));
	              map.put("mstl", json.getLong("mstl"));
	              map.put("vlen", json.getLong("vlen"));
	              map.put("mvlen", json.getLong("mvlen"));
	           
	          }else{
	        	  map = null;
	          }
	        }
	    } catch (JSONException e) {
	        map = null;  
	    }  
	     
	    return map;  
	} 
}
