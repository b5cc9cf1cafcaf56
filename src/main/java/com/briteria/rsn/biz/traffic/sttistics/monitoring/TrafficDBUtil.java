/*
 * Records and reads network traffic through a content provider, choosing the table by the name
 * given to BaseContentProvider.getUri. The WIFI and MOBILE tables get one new row per interval
 * sample, while TRAFFIC keeps one row per calendar day that is updated in place. Every lookup
 * matches rows on the first ten characters of addTime, which is the "yyyy-MM-dd" part of the
 * "yyyy-MM-dd HH:mm:ss" value written here, so writers and readers must keep that format. The
 * daily readers pick today's rows by the device clock and either sum them or list them.
 */
package com.briteria.rsn.biz.traffic.sttistics.monitoring;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.util.datasync.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TrafficDBUtil {
	
	/**
	 * Appends one WIFI sample with status 0, using bulkInsert with a one-element array. Samples
	 * are never merged: calls of (Tx 100, Rx 200) and (Tx 50, Rx 0) on the same day leave two
	 * rows, which getDayWIFI sums to 150 sent and 200 received.
	 */
	public static void addIntervalWIFI(Context ctx,long intervalTx,long intervalRx, Date date){
		ContentValues contentValules[] = new ContentValues[1];
		ContentValues contentValues = new ContentValues();
		Uri uri = BaseContentProvider
				.getUri("WIFI");
		String addTime = DateUtil.dateTimeToStr(date,
				"yyyy-MM-dd HH:mm:ss");
		contentValues.put("intervalTx", intervalTx);
		contentValues.put("intervalRx", intervalRx);
		contentValues.put("addTime", addTime);
		contentValues.put("status", 0);
		contentValules[0] = contentValues;
		ctx.getContentResolver().bulkInsert(uri, contentValules);
	}
	/**
	 * Writes today's totals: it looks for TRAFFIC rows whose date part matches the given date,
	 * updates the first one found by _ID, and inserts a new row when none exists. The stored
	 * counters are replaced, not added to, so a caller must pass totals for the whole day.
	 */
	public static void addTraffic(Context ctx,long dayWIFIRx,long dayWIFITx,long dayMOBILERx,long dayMOBILETx, Date date){
		ContentValues contentValules[] = new ContentValues[1];
		ContentValues contentValues = new ContentValues();
		Uri uri = BaseContentProvider
				.getUri("TRAFFIC");
		String addTime = DateUtil.dateTimeToStr(date,
				"yyyy-MM-dd HH:mm:ss");
		contentValues.put("dayWIFIRx", dayWIFIRx);
		contentValues.put("dayWIFITx", dayWIFITx);
		contentValues.put("dayMOBILERx", dayMOBILERx);
		contentValues.put("dayMOBILETx", dayMOBILETx);
		contentValues.put("addTime", addTime);
		contentValules[0] = contentValues;
		// addTime.substring(0, 10) keeps the date part, and SQL substr counts from 1, so
		// substr(addTime,1,10) selects the same ten characters from each stored row.
		Cursor cursor = ctx.getContentResolver().query(uri, null,
				"substr(addTime,1,10)=?",new String[] { addTime.substring(0, 10) }, null);
		// A null cursor is treated as "no row for this day", so a new row is inserted.
		if(cursor == null){
			ctx.getContentResolver().bulkInsert(uri, contentValules);
		}else{
			List<HashMap<String, String>> globalList = null;
	    	if(cursor != null){
	    		boolean existingData = cursor.moveToFirst();
	    		globalList = new ArrayList<HashMap<String, String>>();
	    		if(existingData){ 
	    			do{
	    				HashMap<String, String> hashMap = new HashMap<String, String>();
	    				// Only the _ID column is collected. If several rows share one date, only
	    				// the first of them is ever updated.
	    				hashMap.put(BaseColumns._ID, cursor.getString(cursor.getColumnIndex(BaseColumns._ID)));
	    				globalList.add(hashMap);
	    			}while(cursor.moveToNext());
	    		}
	    		if (cursor != null) cursor.close();
	    	}
	    	if(globalList.size() > 0){
	    		String id = globalList.get(0).get(BaseColumns._ID);
	    		// The update reuses the same values, including the new addTime, so the row's time
	    		// moves to the latest write while its date stays the same.
	    		ctx.getContentResolver().update(uri, contentValues, BaseColumns._ID+" = ?", new String[]{id});
	    	}else{
	    		ctx.getContentResolver().bulkInsert(uri, contentValules);
	    	}
		}
		
	}
	
	
	/**
	 * Same as addIntervalWIFI, but writes to the MOBILE table.
	 */
	public static void addIntervalMOBILE(Context ctx,long intervalTx,long intervalRx, Date date){
		ContentValues contentValules[] = new ContentValues[1];
		ContentValues contentValues = new ContentValues();
		Uri uri = BaseContentProvider
				.getUri("MOBILE");
		String addTime = DateUtil.dateTimeToStr(date,
				"yyyy-MM-dd HH:mm:ss");
		contentValues.put("intervalTx", intervalTx);
		contentValues.put("intervalRx", intervalRx);
		contentValues.put("addTime", addTime);
		contentValues.put("status", 0);
		contentValules[0] = contentValues;
		ctx.getContentResolver().bulkInsert(uri, contentValules);
	}
	
	/**
	 * Sums intervalTx and intervalRx over today's WIFI rows and returns them as Long values under
	 * "dayTxWIFI" and "dayRxWIFI". If both sums are zero it returns null; that covers no rows, a
	 * null cursor and rows that hold only zeros, so callers must check for null.
	 */
	public static HashMap getDayWIFI(Context ctx){
		Uri uri = BaseContentProvider.getUri("WIFI");
		long dayTxWIFI = 0;
		long dayRxWIFI = 0;
		// Today is formatted with the default time zone. This string must match the date prefix
		// that DateUtil wrote, or no rows are found.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String[] selectionArgs = new String[] { simpleDateFormat.format(new Date()) };
		Cursor cursor = ctx.getContentResolver().query(
				uri, null, "substr(addTime,1,10)=?",
				selectionArgs, null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				do{
					dayTxWIFI = dayTxWIFI + cursor.getLong(cursor.getColumnIndex("intervalTx"));
					dayRxWIFI = dayRxWIFI + cursor.getLong(cursor.getColumnIndex("intervalRx"));
				}while(cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
		}	
		HashMap map = new HashMap();
		if( dayTxWIFI==0 && dayRxWIFI == 0 ){
			map = null;
		}else{
			map.put("dayTxWIFI", dayTxWIFI);
			map.put("dayRxWIFI", dayRxWIFI);
		}
		return map;
	}
	
	/**
	 * Same summing as getDayWIFI, over the MOBILE table, with keys "dayTxMOBILE" and
	 * "dayRxMOBILE". It also returns null when both totals are zero.
	 */
	public static HashMap getDayMOBILE(Context ctx){ 
		Uri uri = BaseContentProvider.getUri("MOBILE");
		long dayTxMOBILE = 0;
		long dayRxMOBILE = 0;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String[] selectionArgs = new String[] { simpleDateFormat.format(new Date()) };
		Cursor cursor = ctx.getContentResolver().query(
				uri, null, "substr(addTime,1,10)=?",
				selectionArgs, null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				do{
					dayTxMOBILE = dayTxMOBILE + cursor.getLong(cursor.getColumnIndex("intervalTx"));
					dayRxMOBILE = dayRxMOBILE + cursor.getLong(cursor.getColumnIndex("intervalRx"));
				}while(cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
		}	
		HashMap map = new HashMap();
		if( dayTxMOBILE==0 && dayRxMOBILE == 0 ){
			map = null;
		}else{
			map.put("dayTxMOBILE", dayTxMOBILE);
			map.put("dayRxMOBILE", dayRxMOBILE);
		}

		return map;
	}
	
	/**
	 * Returns null only when the query yields no cursor, and an empty list when today has no row.
	 * Otherwise it holds one map per row with the four day counters as Long values; since
	 * addTraffic keeps one row per date, the list normally has at most one element.
	 */
	public static List getDayTraffic(Context ctx){ 
		Uri uri = BaseContentProvider.getUri("TRAFFIC");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String[] selectionArgs = new String[] { simpleDateFormat.format(new Date()) };
		Cursor cursor = ctx.getContentResolver().query(
				uri, null, "substr(addTime,1,10)=?",
				selectionArgs, null);
		List list = null;
		if(cursor != null){
			boolean resultExist = cursor.moveToFirst();
			list = new ArrayList();
			if(resultExist){
				do {
					HashMap map = new HashMap();
					map.put("dayWIFIRx", cursor.getLong(cursor.getColumnIndex("dayWIFIRx")));
					map.put("dayWIFITx", cursor.getLong(cursor.getColumnIndex("dayWIFITx")));
					map.put("dayMOBILERx", cursor.getLong(cursor.getColumnIndex("dayMOBILERx")));
					map.put("dayMOBILETx", cursor.getLong(cursor.getColumnIndex("dayMOBILETx")));
					list.add(map);
				}while(cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
		}
		
		return list;
	}
	
	
	public static List getWeekWIFI(Context ctx,int position) {
		List list = new ArrayList();
		
		return list;
	}
	public static List getWeekMOBILE(Context ctx,int position) {
		List list = new ArrayList();
		
		return list;
	}
	public static List getMonthWIFI(Context ctx,int position) {
		List list = new ArrayList();
		
		return list;
	}
	public static List getMonthMOBILE(Context ctx,int position) {
		List list = new ArrayList();
		
		return list;
	}
	
}
