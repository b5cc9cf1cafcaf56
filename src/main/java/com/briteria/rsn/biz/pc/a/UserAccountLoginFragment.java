/*
 * Shows the account login form and drives a login through a LoginLoader. onViewCreated binds the
 * views and listeners, and two text watchers track the field lengths so the login button is
 * enabled only when both fields are non-empty. A button click, or initdata when the stored
 * auto-login and remember-password flags are both set, packs the credentials and flags into a
 * Bundle and restarts the loader. The loader's callbacks build a LoginLoader from that Bundle and
 * pass the result Map to handleResult, which either finishes the login or shows a toast chosen by
 * the result code. Between onCreate and onDestroy the fragment is registered with AccountManager,
 * which can supply a username through setUserName.
 */
package com.briteria.rsn.biz.pc.a;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.util.EventTracker;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.rsn.biz.main.MainActivity;
import com.briteria.rsn.biz.news.column.NewsColumnDao;
import com.briteria.rsn.biz.pc.event.AccountEvents;
import com.briteria.rsn.biz.pc.sync.SubscriptionSyncTask;
import com.briteria.rsn.biz.service.GetRecordTask;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.http.NetworkUtil;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.theme.Theme;

import java.util.Date;
import java.util.Map;

public class UserAccountLoginFragment extends ActionBarFragment implements AccountInputListener {

    /**
     * Every login uses this one id, so each restartLoader call replaces the earlier login loader
     * under that id rather than adding another.
     */
    private int loaderId = 0;
    private Button loginButton;
    private Button registerButton;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private InputMethodManager inputMethodManager;
    private ProgressDialog progressDialog;
    private CheckBox sslCheckBox;
    private CheckBox autoLogin;
    private CheckBox rememberPsw;

    /**
     * These hold the field lengths as last recorded by the watchers or setters.
     * updateLoginButtonState reads only these values, never the fields' text.
     */
    private int usernameLength = 0;
    private int passwordLength = 0;


    /**
     * Must run before setListeners, which uses the buttons and edit texts assigned here. The last
     * step asks the input method manager to force the soft keyboard up for the username field.
     */
    private void bindViews(View view) {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        usernameEdit = (EditText) view.findViewById(R.id.loginusername);
        passwordEdit = (EditText) view.findViewById(R.id.loginpassword);
        loginButton = (Button) view.findViewById(R.id.do_login_button);
        registerButton = (Button) view.findViewById(R.id.do_register_text);
        sslCheckBox = (CheckBox) view.findViewById(R.id.switch_ssl);
        rememberPsw = (CheckBox) view.findViewById(R.id.switch_ssl);
        autoLogin = (CheckBox) view.findViewById(R.id.switch_autologin);
        inputMethodManager.showSoftInput(usernameEdit, InputMethodManager.SHOW_FORCED);
    }

    @Override
    protected void applyTheme(Theme theme, View view) {
        super.applyTheme(theme, view);
        theme.setBackground((View) view.findViewById(R.id.loginRoot), R.color.base_main_bg_color);
        theme.setImageResource((ImageView) view.findViewById(R.id.user_icon), R.drawable.biz_pc_account_usr_icon);
        theme.setImageResource((ImageView) view.findViewById(R.id.pwd_icon), R.drawable.biz_pc_account_pwd_icon);
        theme.setBackground((View) view.findViewById(R.id.do_login_button), R.drawable.biz_pc_account_login_btn_selector);
        theme.setBackground((View) view.findViewById(R.id.do_register_text), R.drawable.biz_pc_account_register_btn_selector);

        theme.setTextColor((EditText) view.findViewById(R.id.loginpassword), R.color.biz_pc_profile_login_edit_color);
        theme.setTextColor((EditText) view.findViewById(R.id.loginusername), R.color.biz_pc_profile_login_edit_color);
        theme.setTextColor((Button) view.findViewById(R.id.do_register_text), R.color.biz_pc_profile_register_btn_color);
        theme.setTextColor((Button) view.findViewById(R.id.do_login_button), R.color.biz_pc_profile_login_btn_color);

        sslCheckBox.setButtonDrawable(theme.getDrawable(view.getContext(), R.drawable.biz_normal_checkbox_selector));
    }


    /**
     * Example: username "ab" with an empty password gives lengths 2 and 0, so the button is
     * disabled. Typing one password character makes them 2 and 1, which enables it.
     */
    private void updateLoginButtonState() {
        if ((usernameLength > 0) && (passwordLength > 0)) {
            loginButton.setEnabled(true);
        }else{
            loginButton.setEnabled(false);
        }
    }

    private View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            String username = usernameEdit.getText() == null ? "" : usernameEdit.getText().toString();
            username = username.trim();

            // Without a network the loader is not started and only a toast is shown.
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                // The dialog is indeterminate and cancelable. It is dismissed in handleResult or
                // onLoaderReset.
                progressDialog = ProgressDialog.show(getActivity(), "",
                        getActivity().getResources().getString(R.string.biz_account_login_loading), true, true);
                Bundle args = new Bundle();
                args.putString("username", usernameEdit.getText().toString());
                args.putString("password", passwordEdit.getText().toString());
                args.putBoolean("rememberPsw", rememberPsw.isChecked());
                args.putBoolean("autoLogin", autoLogin.isChecked());
                // restartLoader builds a fresh LoginLoader from args through onCreateLoader.
                // forceLoad is needed because LoginLoader does not override onStartLoading, so
                // without it loadInBackground would not run.
                getLoaderManager().restartLoader(loaderId, args, loaderCallbacks).forceLoad();
            } else {
                MyToast.toastStringId(getActivity(), R.string.biz_account_login_failed_unavailable);
            }
        }
    };

    private View.OnClickListener registerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Opens the registration fragment in a BaseActivity intent built by MyFragmentManager.
            Intent intent = MyFragmentManager.getFragmentIntent(getActivity(), MyAccountRegisterFragment.class.getName(), "MyAccountRegisterFragment", null,
                    null, BaseActivity.class);
            startActivity(intent);
        }

    };

    private LoaderManager.LoaderCallbacks loaderCallbacks = new LoginLoaderCallbacks();

    /**
     * Keeps the sequence passed to beforeTextChanged, then in onTextChanged takes its length as
     * the username length and re-evaluates the button.
     */
    private class UsernameWatcher implements TextWatcher {
        private CharSequence temp;

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            usernameLength = temp.length();
            updateLoginButtonState();
        }

    }

    /**
     * Works the same way as UsernameWatcher but updates passwordLength.
     */
    private class PasswordWatcher implements TextWatcher {
        private CharSequence temp;

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            passwordLength = temp.length();
            updateLoginButtonState();
        }
    }

    /**
     * The button state is evaluated once before the watchers are attached. It therefore starts
     * from the current lengths, 0 unless they were already set, instead of waiting for the first
     * edit.
     */
    private void setListeners() {
        loginButton.setOnClickListener(loginClickListener);
        registerButton.setOnClickListener(registerClickListener);
        updateLoginButtonState();
        usernameEdit.addTextChangedListener(new UsernameWatcher());
        passwordEdit.addTextChangedListener(new PasswordWatcher());
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biz_account_accountlogin, container, false);
    }


    /**
     * Called through AccountInputListener. The null check covers a call that arrives after
     * onCreate registered the listener but before onViewCreated bound usernameEdit, and empty
     * names are ignored.
     */
    @Override
    public void setUserName(String account) {
        if (usernameEdit != null && (!TextUtils.isEmpty(account))) {
            usernameEdit.setText(account);
            usernameLength = account.length();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCreated();
        // Registration here is paired with removal in onDestroy, so AccountManager stops calling
        // setUserName once the fragment is gone.
        AccountManager.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountManager.removeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        setListeners();
        usernameEdit.requestFocus();
        getActionBar().setTitle(R.string.biz_pc_account_netease_login);
        getActionBar().setShowBackDivider(true);
    }

    /**
     * Restores saved login state from preferences, and the stored account fills the username. If
     * both auto-login and remember-password are set, a login starts at once with the stored
     * credentials. If only remember-password is set, the stored password is filled in and its box
     * is checked; otherwise both boxes are cleared.
     */
    public void initdata() {
        String account = MyPreferenceManager.readString(getActivity(), "account", null);
        if (account != null) {
            usernameEdit.setText(account);
            usernameLength = account.length();
        }
        boolean rememberPswCheck = MyPreferenceManager.readBoolean(getActivity(), "rememberPsw", false);
        boolean autoLoginCheck = MyPreferenceManager.readBoolean(getActivity(), "autoLogin", false);
        String password = MyPreferenceManager.readString(getActivity(), "password", null);
        // Auto-login needs both flags: auto-login alone falls through to the last branch, where it
        // is cleared.
        if (autoLoginCheck && rememberPswCheck) {
            progressDialog = ProgressDialog.show(getActivity(), "",
                    getActivity().getResources().getString(R.string.biz_account_login_loading), true, true);
            Bundle args = new Bundle();
            args.putString("username", account);
            args.putString("password", password);
            args.putBoolean("rememberPsw", rememberPswCheck);
            args.putBoolean("autoLogin", autoLoginCheck);
            getLoaderManager().restartLoader(loaderId, args, loaderCallbacks).forceLoad();
        } else if (rememberPswCheck) {
            // This branch reads password.length(), so it expects a password to be stored whenever
            // remember-password is true.
            passwordEdit.setText(password);
            passwordLength = password.length();
            rememberPsw.setChecked(rememberPswCheck);
        } else {
            rememberPsw.setChecked(false);
            autoLogin.setChecked(false);
        }

    }

    /**
     * Connects LoaderManager to LoginLoader. The Bundle keys written by the click listener and by
     * initdata must match the keys read in onCreateLoader.
     */
    class LoginLoaderCallbacks implements LoaderManager.LoaderCallbacks<Map> {

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            String username = args.getString("username");
            String password = args.getString("password");
            boolean rememberPsw = args.getBoolean("rememberPsw");
            boolean autoLogin = args.getBoolean("autoLogin");
            LoginLoader loginLoader = new LoginLoader(getActivity(), username, password, rememberPsw, autoLogin);
            return loginLoader;
        }

        @Override
        public void onLoadFinished(Loader loader, Map result) {
            handleResult(loader, result);
        }

        /**
         * Closes the progress dialog if the loader is discarded before it delivers a result.
         */
        @Override
        public void onLoaderReset(Loader loader) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /**
         * First dismisses any showing progress dialog, then branches on the result. Success
         * finishes the login, codes 3 and 8 get their own toasts, and any other outcome shows the
         * network-failure string.
         */
        public void handleResult(Loader loader, Map result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (ResultUtils.isSuccess(result)) {
                // The data Map must hold String accountuid, account, nickname and password, plus
                // Boolean rememberPsw and autoLogin. A missing Boolean makes the unboxing throw.
                Map context = (Map) ResultUtils.getData(result);
                // Stores the login time as epoch milliseconds under "lt".
                MyPreferenceManager.writeLong(getActivity(), "lt", new Date().getTime());
                AccountManager.saveAccount(getActivity(), (String) context.get("accountuid"), (String) context.get("account"),
                        (String) context.get("nickname"), (String) context.get("password"),
                        ((Boolean) context.get("rememberPsw")).booleanValue(), ((Boolean) context.get("autoLogin")).booleanValue());


                //存储分数登录信息
                AccountEvents.report(getActivity(), "score_login_key");
                AccountEvents.report(getActivity(), "score_login_first_key");

                // After the account is saved, the column mode is switched, subscription sync is
                // executed with true, and the records for the returned accountuid are requested.
                NewsColumnDao.switchColumnMode(getActivity(), true);
                //开启同步
                SubscriptionSyncTask syncT = new SubscriptionSyncTask(getActivity());
                syncT.execute(true);
                //获取登录用户的records
                GetRecordTask getRecordTask = new GetRecordTask(getActivity(), (String) context.get("accountuid"));
                getRecordTask.execute();

                EventTracker.trackEvent(getActivity(), "enter_login", "enter_login");


                //重新应用当前主题
                Theme theme = getCurrentTheme();
                // Switching to the other theme and then back leaves the active theme unchanged but
                // applied again: night mode ends on night_theme and day mode ends on
                // default_theme.
                if (theme.isNightMode(getActivity())) {
                    theme.applyTheme(getActivity(), "default_theme");
                    theme.applyTheme(getActivity(), "night_theme");
                } else {
                    theme.applyTheme(getActivity(), "night_theme");
                    theme.applyTheme(getActivity(), "default_theme");
                }
                MyPreferenceManager.writeBoolean(getActivity(), "mainrecord", true);
                // The main activity is started before this activity finishes, so the user lands
                // there after login.
                MainActivity.startMainActivity(getActivity());
                getActivity().finish();
            } else if (ResultUtils.getCode(result) == 3) {
                MyToast.toastStringId(getActivity(), R.string.biz_account_login_failed_user_pass);
            } else if (ResultUtils.getCode(result) == 8) {
                Map map = (Map) ResultUtils.getData(result);
                Integer reasion = (Integer) map.get("reasion");
                // Reasons 1, 2 and 3 each pick a toast, and any other reason value shows nothing.
                // A missing "reasion" key makes intValue throw.
                switch (reasion.intValue()) {
                    case 1:
                        MyToast.toastStringId(getActivity(), R.string.biz_account_login_failed_user_notexist);
                        break;
                    case 2:
                        MyToast.toastStringId(getActivity(), R.string.biz_account_login_failed_user_pass);
                        break;
                    case 3:
                        MyToast.toastStringId(getActivity(), R.string.biz_account_login_failed_user_statue);
                        break;
                }
            } else {
                MyToast.toastStringId(getActivity(), R.string.biz_account_login_failed_network);
            }

        }
    }

}
