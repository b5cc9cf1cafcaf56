/*
 * Runs an account login off the main thread and, on success, records the login and starts the
 * follow-up work that depends on it. doInBackground calls AccountManager.login with the stored
 * credentials and flags. onPostExecute then passes the resulting map to handleLoginResult on the
 * main thread. A failed result leads to no action here.
 */
package com.briteria.rsn.biz.pc.a;

import android.content.Context;
import android.os.AsyncTask;

import com.briteria.rsn.base.util.EventTracker;
import com.briteria.rsn.biz.news.column.NewsColumnDao;
import com.briteria.rsn.biz.pc.event.AccountEvents;
import com.briteria.rsn.biz.pc.sync.SubscriptionSyncTask;
import com.briteria.rsn.biz.service.GetRecordTask;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.pref.MyPreferenceManager;

import java.util.Date;
import java.util.Map;

public class LoginAsyncTask extends AsyncTask<Object, Integer, Object> {

    private Context context;

    private String username;

    private String password;

    private boolean rememberPsw;

    private boolean autoLogin;

    public LoginAsyncTask(Context context, String username, String password, boolean rememberPsw, boolean autoLogin) {
        this.context = context;
        this.username = username;
        this.password = password;
        this.rememberPsw = rememberPsw;
        this.autoLogin = autoLogin;
    }

    /**
     * Public and blocking: it makes the login call on whichever thread calls it, which is the
     * worker thread when run through execute.
     */
    public Map performLogin() {
        return AccountManager.login(context, username, password, rememberPsw, autoLogin);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.performLogin();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The result is cast back to Map, so doInBackground must keep returning what performLogin
        // returns.
        this.handleLoginResult((Map) result);
    }

    public void handleLoginResult(Map map) {
        if (ResultUtils.isSuccess(map)) {
            // 用户登录成功，记录登录信息;
            Map data = (Map) ResultUtils.getData(map);

            // Stores the login time as epoch milliseconds under "lt" before the account data is
            // saved.
            MyPreferenceManager.writeLong(context, "lt", new Date().getTime());
            // Every saved field comes from the server's data map, not from the constructor
            // arguments; the two flags are cast to Boolean.
            AccountManager.saveAccount(context, (String) data.get("accountuid"), (String) data.get("account"),
                    (String) data.get("nickname"), (String) data.get("password"),
                    (Boolean) data.get("rememberPsw"), (Boolean) data.get("autoLogin"));

            // 报告事件
            AccountEvents.report(context, "score_login_key");
            // 报告首次登录
            AccountEvents.report(context, "score_login_first_key");

            // 切换mode
            NewsColumnDao.switchColumnMode(context, true);
            // 同步subscription
            SubscriptionSyncTask syncTask = new SubscriptionSyncTask(context);
            // The sync and the record fetch start as separate tasks and are not waited on; this
            // method returns before they finish.
            syncTask.execute(new Boolean[] { true });
            // 更新record
            GetRecordTask task = new GetRecordTask(context, (String) data.get("accountuid"));
            task.execute(new String[] {});

            // 统计登录事件
            EventTracker.trackEvent(context, "enter_login", "enter_login");
        }
    }

}
