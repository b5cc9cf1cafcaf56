/*
 * Runs one login attempt as a loader. The constructor keeps the credentials and two preference
 * flags, and loadInBackground passes them to AccountManager.login off the main thread, so the
 * result Map reaches the loader's callbacks.
 */
package com.briteria.rsn.biz.pc.a;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.Map;

public class LoginLoader extends AsyncTaskLoader {
	private Context context;
	private String username;
	private String password;
	private boolean rememberPsw;
	private boolean autoLogin;

	public LoginLoader(Context context, String username, String password, boolean rememberPsw, boolean autoLogin) {
		super(context);
		this.context = context;
		this.username = username;
		this.password = password;
		this.rememberPsw = rememberPsw;
		this.autoLogin=autoLogin;
	}

	@SuppressWarnings("unchecked")
    public Map login() {
		return AccountManager.login(context, username, password, rememberPsw, autoLogin);
	}

	@Override
	public Object loadInBackground() {
		return login();
	}

}
