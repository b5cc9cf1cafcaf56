/*
 * Runs DealData.saveData off the main thread, using the context and uid given at construction; it
 * always returns null.
 */
package com.briteria.rsn.biz.service;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 上传记录异步类
 */

public class SaveRecordTask extends AsyncTask<String, Integer, String>{

	private Context context;
	private String uid;
	public SaveRecordTask(Context context,String uid) {
		this.context = context;
		this.uid=uid;
	}

	

	@Override
	protected String doInBackground(String... arg0) {
		
		
		DealData.saveData(context,uid);
		
		return null;
	}
	

	
}
