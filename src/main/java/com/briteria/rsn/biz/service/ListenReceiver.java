package com.briteria.rsn.biz.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ListenReceiver extends BroadcastReceiver {
	public static final String SvrId = "RARNU.SERVICE.DEMO";
	public static int count=1;
	@Override
	public void onReceive(Context context, Intent intent) {	
		String temp=intent.getStringExtra("message");
		// Only a "message" extra equal to "exist" starts ListenAppRunService. A broadcast without
		// that extra is ignored here.
		if("exist".equals(temp)){
			Log.e("ListenReceiver","启动服务");
			Intent intent1service=new Intent(context, ListenAppRunService.class);
			context.startService(intent1service);
		}
	
	  

	}

}
