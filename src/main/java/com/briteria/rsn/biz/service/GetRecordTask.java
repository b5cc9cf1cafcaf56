/*
 * Runs DealData.getData off the main thread, using the context and uid given at construction;
 * doInBackground always returns null.
 */
package com.briteria.rsn.biz.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * 获取服务器记录的异步类
 */

public class GetRecordTask extends AsyncTask<String, Integer, String>{

	private Context context;
	private String uid;
	
	public GetRecordTask(Context context,String uid) {
		this.context = context;
		this.uid=uid;
	}

	

	@Override
	protected String doInBackground(String... arg0) {
        Log.e("getData","doInBackground");
            DealData.getData(context,uid);
		
		return null;
	}
	

	
}
