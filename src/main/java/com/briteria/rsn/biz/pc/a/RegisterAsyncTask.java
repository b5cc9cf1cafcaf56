/*
 * Sends the register request on an AsyncTask worker thread, then on the main thread records the
 * outcome in the "isRegister" preference and, for a success or a handled reason code, saves the
 * account through AccountManager.
 */
package com.briteria.rsn.biz.pc.a;

import android.content.Context;
import android.os.AsyncTask;

import com.briteria.util.data.ResultUtils;
import com.briteria.util.pref.MyPreferenceManager;

import java.util.Map;

public class RegisterAsyncTask extends AsyncTask<Object, Integer, Object> {
    private Context context;
    private String username;
    private String password;
    private String nickname;
    private String districtPostCode;

    /**
     * Arguments come in the order username, nickname, password, districtPostCode, which differs
     * from the field order.
     */
    public RegisterAsyncTask(Context context, String username, String nickname, String password, String districtPostCode) {
        this.context = context;
        this.username = username;
        this.password = password;
        this.nickname = nickname;
        this.districtPostCode = districtPostCode;
    }

    public Map doInBackGround() {
        return AccountManager.getRegisterResult(context, username, nickname, password, districtPostCode);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackGround();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        handleResult((Map) result);
    }

    public void handleResult(Map result) {
        if (ResultUtils.isSuccess(result)) {
            // Success saves the account with "accountuid" from the data map and the values that
            // were submitted.
            Map data = (Map) ResultUtils.getData(result);
            // 是否注册过
            MyPreferenceManager.writeBoolean(context, "isRegister", true);
            AccountManager.saveAccount(context, (String) data.get("accountuid"), username, nickname, password, true, true);

        }
        else if (ResultUtils.getCode(result) == 1) {
            Map errMap = (Map) ResultUtils.getData(result);
            // Defaults to 0 for a null or empty map. Reason 0 takes nickname and password from
            // errMap, reason 1 keeps the submitted ones, and both mark "isRegister" true.
            int reasion = (errMap == null || errMap.isEmpty()) ? 0 : (Integer) errMap.get("reasion");
            // 错误码判断
            switch (reasion) {
                case 0:
                    MyPreferenceManager.writeBoolean(context, "isRegister", true);
                    AccountManager.saveAccount(context, (String) errMap.get("accountuid"), username, (String) errMap.get("nickname"), (String) errMap.get("password"), true, true);
                    break;
                case 1:
                    AccountManager.saveAccount(context, (String) errMap.get("accountuid"), username, nickname, password, true, true);
                    MyPreferenceManager.writeBoolean(context, "isRegister", true);
                    break;
                default:
                    break;
            }
        }
        else {
            // Any other code marks the device as not registered.
            MyPreferenceManager.writeBoolean(context, "isRegister", false);
        }
    }

}
