/*
 * Screen for changing the signed-in account's password. onClick checks the network and the three
 * input fields, shows a progress dialog and restarts loader 0 with the account id and both
 * passwords. ModifyTask builds a ModifyPasswordAsyncTaskLoader from those arguments. When the
 * loader delivers, finishModify dismisses the dialog and either closes the activity on success or
 * shows a message chosen from the result code and reason. The progressDialog field is shared
 * between the click handler that opens it and the callbacks that close it.
 */
package com.briteria.rsn.biz.pc.a;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.http.NetworkUtil;
import com.briteria.util.pref.MyPreferenceManager;

import java.util.Map;

/**
 * *******************************************************************************
 * <p>
 * 描述 修改密码页面;
 * </p>
 * ******************************************************************************
 */
public class ModifyPasswordFragment extends ActionBarFragment implements View.OnClickListener {

    private EditText edt_modify_password;

    private EditText edt_modify_modify_password;

    private EditText edt_comfirm_modify_password;

    private Button btn_comfirm_modify;

    private ProgressDialog progressDialog;

    private LoaderManager.LoaderCallbacks modifyTask;

    public ModifyPasswordFragment() {
        // The callbacks are built once, in the constructor, so every restartLoader call reuses the
        // same object.
        modifyTask = new ModifyTask(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 初始化。
        initview(view);
        getActionBar().setTitle(R.string.biz_pc_account_netease_modify);
        getActionBar().setShowBackDivider(true);
    }

    /**
     * 加载这个页面的布局文件
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biz_modify_layout, container, false);
    }

    /**
     * 初始化控件
     * 
     * @param view
     */
    private void initview(View view) {
        edt_modify_password = (EditText) view.findViewById(R.id.edt_modify_password);
        edt_modify_modify_password = (EditText) view.findViewById(R.id.edt_modify_modify_password);
        edt_comfirm_modify_password = (EditText) view.findViewById(R.id.edt_comfirm_modify_password);
        btn_comfirm_modify = (Button) view.findViewById(R.id.btn_comfirm_modify);
        btn_comfirm_modify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comfirm_modify:
                String password = edt_modify_password.getText().toString();
                String newPassword = edt_modify_modify_password.getText().toString();
                String comfirmNewPassword = edt_comfirm_modify_password.getText().toString();
                // Checks run in order: network first, then a non-empty current password, then
                // matching new and confirmation values; the first failing check decides the toast.
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    if (password != null && !"".equals(password)) {
                        // Two empty new-password fields are equal and pass this check.
                        if (newPassword != null && comfirmNewPassword != null
                                && newPassword.equals(comfirmNewPassword)) {
                            // 显示圆形加载条。
                            progressDialog = ProgressDialog.show(getActivity(), "",
                                    getActivity().getResources().getString(R.string.biz_account_modify_loading), true,
                                    true);
                            // 调用异步加载器。
                            Bundle args = new Bundle();
                            // The account id is read from preferences with "" as default, so a
                            // missing id is sent as an empty string.
                            args.putString("accountuid", MyPreferenceManager
                                    .readString(getActivity(), "accountuid", ""));
                            args.putString("password", password);
                            args.putString("newPassword", newPassword);
                            // restartLoader with id 0 replaces any earlier loader of that id with
                            // one built from these args, and forceLoad is needed because the
                            // loader does not start on its own.
                            getLoaderManager().restartLoader(0, args, modifyTask).forceLoad();
                        } else {
                            // 两次输入的新密码不一致。
                            MyToast.toastStringId(getActivity(), R.string.biz_account_modify_failed_unavailable);
                        }
                    } else {
                        MyToast.toastString(getActivity(), "请输入登录密码");
                    }
                } else {
                    MyToast.toastStringId(getActivity(), R.string.biz_account_modify_failed_user_net);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 返回点击事件。
     * 
     * @param view
     */
    public void goBackClick(View view) {
        getActivity().finish();
    }

    /**
     * 内部类，修改密码异步加载类。
     * 
     */
    private class ModifyTask implements LoaderManager.LoaderCallbacks {

        final ModifyPasswordFragment fragment;

        ModifyTask(ModifyPasswordFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // Reads the keys written in onClick, so the names on both sides must match exactly.
            String accountuid = args.getString("accountuid");
            String password = args.getString("password");
            String newPassword = args.getString("newPassword");
            return new ModifyPasswordAsyncTaskLoader(fragment.getActivity(), accountuid, password, newPassword);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The loader result is cast to Map before handling.
            finishModify(loader, (Map) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // The dialog is also dismissed when the loader is reset, so it does not stay up if the
            // reset comes before a result.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /**
         * Success closes the activity. Code 1 means the server answered with a failure whose
         * reason picks the message, and any other code shows the network failure toast.
         */
        public void finishModify(Loader loader, Map map) {
            // 信息加载完毕，关闭加载条。
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // 判断是否修改成功。
            if (ResultUtils.isSuccess(map)) {
                // 密码修改成功，关闭当前页面。
                MyToast.toastStringId(fragment.getActivity(), R.string.biz_accout_modify_success);
                getActivity().finish();
            } else if (ResultUtils.getCode(map) == 1) {// 服务器连通。

                Map data = (Map) ResultUtils.getData(map);
                // 初始化一个变量表明错误的具体原因
                int reasion = 0;
                // reasion stays 0 when data is null or empty; 0 falls to the default branch, so no
                // message is shown for it.
                if (data != null && !data.isEmpty()) {
                    // 原因为0说明没有返回具体原因。
                    reasion = (Integer) data.get("reasion");
                }

                // Example: a code 1 result with data reasion=2 clears all three fields and shows
                // the user-is-null toast; reasion 1 only shows a toast and keeps the input.
                switch (reasion) {
                    case 1:
                        // 用户已存在
                        MyToast.toastStringId(fragment.getActivity(),
                                R.string.biz_account_modify_failed_user_userisexist);
                        break;
                    case 2:
                        // 初始化输入框，让他重新输入密码。
                        edt_modify_password.setText("");
                        edt_modify_modify_password.setText("");
                        edt_comfirm_modify_password.setText("");
                        MyToast.toastStringId(fragment.getActivity(),
                                R.string.biz_account_modify_failed_user_userisnull);
                        break;
                    default:
                        break;
                }
            } else {
                MyToast.toastStringId(fragment.getActivity(), R.string.biz_account_login_failed_network);
            }
        }

    }

    /**
     * Static accessors give code that holds a fragment reference access to its progress dialog;
     * setProgressDialog returns the dialog it stored.
     */
    static ProgressDialog getProgressDialog(ModifyPasswordFragment fragment) {
        return fragment.progressDialog;
    }

    static ProgressDialog setProgressDialog(ModifyPasswordFragment fragment, ProgressDialog progress) {
        fragment.progressDialog = progress;
        return progress;
    }

}
