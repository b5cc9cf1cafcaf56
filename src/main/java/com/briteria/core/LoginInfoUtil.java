/*
 * Answers who is logged in: the account name from AccountManager when it reports a login and the
 * name is non-empty, otherwise null.
 */
package com.briteria.core;

import android.content.Context;
import android.text.TextUtils;

import com.briteria.rsn.biz.pc.a.AccountManager;

/** The logged-in user's login info: the account name, or null when nobody is logged in. */
public class LoginInfoUtil {
    public static Object getLoginInfo(Context context) {
        String account = AccountManager.getUserName(context);
        return AccountManager.isLogin(context) && !TextUtils.isEmpty(account) ? account : null;
    }
}
