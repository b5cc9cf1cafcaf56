/*
 * On each handled intent, scans the running processes for one whose name contains the app package
 * and that is either a different process or at least visible; if none matches, flag is set to
 * false.
 */
package com.briteria.rsn.biz.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class DealDataService extends IntentService {
	private boolean flag = true;//是否运行 
	private ActivityManager mActivityManager; 
	private static final String TAG = "BackgroundService"; 
	private NotificationManager notificationManager;



	public DealDataService() {
		super("ListenAppRunService");

	}
	   	 
	@Override 
	public void onCreate(){ 
		super.onCreate();  
		Log.e(TAG, "监听服务启动");  
		mActivityManager  = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); 
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

	} 

	@Override
	protected void onHandleIntent(Intent intent) {
		List<ActivityManager.RunningAppProcessInfo> listOfProcesses = mActivityManager.getRunningAppProcesses();  
		boolean isAppRun = false;  
		for (ActivityManager.RunningAppProcessInfo process : listOfProcesses) {  

			// The process running this service counts only when its importance is
			// IMPORTANCE_VISIBLE or a smaller, more important value, so the service alone does not
			// mark the app as running.
			if (process.processName.contains("com.briteria.rsn")
					&& (process.pid != android.os.Process.myPid()
					|| process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {  
				Log.e(TAG, "程序运行中");  
				isAppRun = true;  
			} 
		}  

		if (!isAppRun) {  
			flag = false; 
			Log.e(TAG, "程序已退出");  
		       
		}  
	}

	
}
