/*
 * When an account is logged in, reads the stored account uid and starts a SaveRecordTask to upload
 * click records; otherwise the intent does nothing.
 */
package com.briteria.rsn.biz.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.util.pref.MyPreferenceManager;

public class ListenAppRunService extends IntentService { 



    public ListenAppRunService() {
		super("ListenAppRunService");
 
	}
	   	 
	@Override 
	public void onCreate(){ 
		super.onCreate();  
		 
		 
	}  

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.e("ListenAppRunService","ListenAppRunService"); 
		boolean isLoggedIn=AccountManager.isLogin(this);
		if(isLoggedIn){//如果登陆了
			Log.e("onHandleIntent","ListenAppRunService"); 
			// An empty string is the default when no uid is stored, and it is still passed on to
			// the upload.
			String uid=MyPreferenceManager.readString(this, "accountuid", "");
			 SaveRecordTask saveRecordTask = new SaveRecordTask(this,uid);
			 saveRecordTask.execute();	
			
		}
		
		
		
	}



	
}
