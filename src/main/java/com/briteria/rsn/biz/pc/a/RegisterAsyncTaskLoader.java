/*
 * Loader form of the register request. loadInBackground calls AccountManager.getRegisterResult on
 * the loader's worker thread with the values fixed at construction. MyAccountRegisterFragment
 * starts it with forceLoad and receives the map in its callbacks.
 */
package com.briteria.rsn.biz.pc.a;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.Map;

public class RegisterAsyncTaskLoader extends AsyncTaskLoader {
	 private Context context;
	 private String username;
	 private String password;
	 private String nickname;
	 private String districtPostCode;

	 public RegisterAsyncTaskLoader(Context context, String username,String nickname,
			 String password, String districtPostCode) {
		 super(context);
		 this.context = context;
	     this.username = username;
	     this.nickname = nickname;
	     this.password = password;
	     this.districtPostCode = districtPostCode;
	 }
	    
	 
	@Override
	public Object loadInBackground() {
		return doInBackGround();
	}
	
	/**
	 * 在后台执行的注册请求
	 * 
	 */
	 public Map doInBackGround() {
		 return AccountManager.getRegisterResult(context, username, nickname, password,districtPostCode);
	 }

	

}
