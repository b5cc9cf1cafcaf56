/*
 * Loader that changes one account's password on a background thread by calling
 * AccountManager.getModifyPasswordResult with the values given at construction. It does not start
 * itself: ModifyPasswordFragment creates it through restartLoader and then calls forceLoad.
 */
package com.briteria.rsn.biz.pc.a;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.Map;

/**
 * 
 * *******************************************************************************
 * <p>
 * 修改密码异步加载器
 * </p>
 * 
 * ******************************************************************************
 */
public class ModifyPasswordAsyncTaskLoader extends AsyncTaskLoader {

    private Context context;

    private String user_id;

    private String password;

    private String newPassword;

    public ModifyPasswordAsyncTaskLoader(Context context, String user_id, String password, String newPassword) {
        super(context);
        this.context = context;
        this.user_id = user_id;
        this.password = password;
        this.newPassword = newPassword;
    }

    public Map doInBackGround() {
        return AccountManager.getModifyPasswordResult(context, user_id, password, newPassword);
    }

    @Override
    public Object loadInBackground() {
        return doInBackGround();
    }
}
