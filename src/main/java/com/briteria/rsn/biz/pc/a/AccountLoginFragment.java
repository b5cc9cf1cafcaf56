/*
 * Drives the account login screen: it collects a username and password, runs the login in a
 * LoginLoader and acts on its result map. onViewCreated wires views and listeners, and two
 * TextWatchers keep length counters that enable the login button only when both fields hold text.
 * A login click shows a progress dialog and restarts loader 0 with the inputs in a Bundle.
 * LoginLoaderCallbacks builds the loader and, when it finishes, either saves the account, starts
 * sync tasks and leaves the screen, or shows an error toast. The fragment listens to
 * AccountManager from onCreate to onDestroy and receives usernames through setUserName.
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

public class AccountLoginFragment extends ActionBarFragment implements AccountInputListener {

    private EditText usernameEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private Button registerButton;
    private CheckBox sslCheckBox;
    private CheckBox rememberPsw;
    private CheckBox autoLogin;
    /**
     * Every login reuses this ID, so restartLoader replaces any earlier login loader instead of
     * running several at once.
     */
    private int loaderId = 0;
    /**
     * Kept in step by the watchers and setUserName; updateLoginButton reads both counters.
     */
    private int usernameLength = 0;
    private int passwordLength = 0;
    /**
     * Shown on each login click and dismissed when the loader finishes or is reset.
     */
    private ProgressDialog prgDialog;
    private InputMethodManager inputMethodManager;
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String userName = null;
            if (usernameEditText.getText() == null) {
                userName = "";
            } else {
                userName = usernameEditText.getText().toString();
            }
            userName.trim();
            // Without a network no loader is started; only a toast is shown.
            if (!com.briteria.util.http.NetworkUtil.isNetworkAvailable(getActivity())) {
                MyToast.toastStringId(getActivity(), R.string.biz_account_login_failed_unavailable);
            } else {
                // Indeterminate and cancelable, so the user can close the dialog while the loader
                // keeps running.
                prgDialog = ProgressDialog.show(getActivity(), "", getActivity().getResources()
                        .getString(R.string.biz_account_login_loading), true, true);
                Bundle args = new Bundle();
                // The trimmed name is what reaches the loader; the password is sent untrimmed.
                args.putString("username", userName.trim());
                args.putString("password", passwordEditText.getText().toString());
                args.putBoolean("rememberPsw", rememberPsw.isChecked());
                args.putBoolean("autoLogin", autoLogin.isChecked());
                // forceLoad starts the new loader at once rather than waiting on the loader's own
                // start logic.
                getLoaderManager().restartLoader(loaderId, args, loaderCallbacks).forceLoad();
            }
        }
    };


    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the registration fragment inside a generic BaseActivity host.
            Intent intent = com.briteria.util.fragment.MyFragmentManager.getFragmentIntent(getActivity(),
                    MyAccountRegisterFragment.class.getName(), MyAccountRegisterFragment.class.getSimpleName(), null, null, BaseActivity.class);
            startActivity(intent);
        }
    };
    private com.briteria.rsn.biz.pc.a.AccountLoginFragment.LoginLoaderCallbacks loaderCallbacks = new com.briteria.rsn.biz.pc.a.AccountLoginFragment.LoginLoaderCallbacks(this);

    /**
     * Looks up every widget the other methods use; bindListeners and the click handlers would hit
     * null fields if this had not run first.
     */
    private void initViews(View view) {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        usernameEditText = (EditText) view.findViewById(R.id.loginusername);
        passwordEditText = (EditText) view.findViewById(R.id.loginpassword);
        loginButton = (Button) view.findViewById(R.id.do_login_button);
        registerButton = (Button) view.findViewById(R.id.do_register_text);
        sslCheckBox = (CheckBox) view.findViewById(R.id.switch_ssl);
        rememberPsw = (CheckBox) view.findViewById(R.id.switch_ssl);
        autoLogin = (CheckBox) view.findViewById(R.id.switch_autologin);

        // SHOW_FORCED asks for the keyboard to appear at once for the username field.
        inputMethodManager.showSoftInput(usernameEditText, InputMethodManager.SHOW_FORCED);
    }

    private void updateLoginButton() {
        // Both counters start at 0, so the button stays disabled until each field has text.
        if (usernameLength > 0 && passwordLength > 0) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    private void bindListeners() {
        loginButton.setOnClickListener(loginClickListener);
        registerButton.setOnClickListener(registerClickListener);
        // Called once here so the disabled state is set before any typing.
        updateLoginButton();
        usernameEditText.addTextChangedListener(new UsernameWatcher(this));
        passwordEditText.addTextChangedListener(new PasswordWatcher(this));
    }

    @Override
    protected void applyTheme(Theme theme, View view) {
        super.applyTheme(theme, view);
        theme.setBackground(view.findViewById(R.id.loginRoot), R.color.base_main_bg_color);

        theme.setImageResource((ImageView) view.findViewById(R.id.user_icon), R.drawable.biz_pc_account_usr_icon);
        theme.setImageResource((ImageView) view.findViewById(R.id.pwd_icon), R.drawable.biz_pc_account_pwd_icon);

        theme.setBackground(view.findViewById(R.id.do_login_button), R.drawable.biz_pc_account_login_btn_selector);
        theme.setBackground(view.findViewById(R.id.do_register_text), R.drawable.biz_pc_account_register_btn_selector);

        theme.setTextColor((EditText) view.findViewById(R.id.loginpassword), R.color.biz_pc_profile_login_edit_color);
        theme.setTextColor((EditText) view.findViewById(R.id.loginusername), R.color.biz_pc_profile_login_edit_color);

        theme.setTextColor((Button) view.findViewById(R.id.do_register_text), R.color.biz_pc_profile_register_btn_color);
        theme.setTextColor((Button) view.findViewById(R.id.do_login_button), R.color.biz_pc_profile_login_btn_color);

        // Reads sslCheckBox, so it depends on initViews having already run.
        sslCheckBox.setButtonDrawable(theme.getDrawable(view.getContext(), R.drawable.biz_normal_checkbox_selector));
    }

    @Override
    public void setUserName(String name) {
        // Ignored before the view exists or when the name is empty.
        if (usernameEditText == null || TextUtils.isEmpty(name)) {
            return;
        }
        usernameEditText.setText(name);
        // Stored directly so that entering a password afterwards can enable the button without any
        // username edit.
        usernameLength = name.length();
    }


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biz_account_accountlogin, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCreated();
        // Paired with removeListener in onDestroy so AccountManager holds no reference to a
        // destroyed fragment.
        AccountManager.addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        initdata();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountManager.removeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound first, then listeners, then the username field gets focus.
        initViews(view);
        bindListeners();
        usernameEditText.requestFocus();
        getActionBar().setTitle(R.string.biz_pc_account_netease_login);
        getActionBar().setShowBackDivider(true);
    }

    public void initdata() {
    }

    class UsernameWatcher implements TextWatcher {
        final AccountLoginFragment owner;
        private CharSequence previousText;

        UsernameWatcher(AccountLoginFragment fragment) {
            owner = fragment;
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            previousText = text;
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            usernameLength = previousText.length();
            updateLoginButton();
        }

    }

    class PasswordWatcher implements TextWatcher {
        final AccountLoginFragment owner;
        private CharSequence previousText;

        PasswordWatcher(AccountLoginFragment fragment) {
            owner = fragment;
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            previousText = text;
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            passwordLength = previousText.length();
            updateLoginButton();
        }

    }

    /**
     * A non-static inner class, so it reads the outer prgDialog directly and uses owner to reach
     * the hosting activity.
     */
    class LoginLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        final AccountLoginFragment owner;

        LoginLoaderCallbacks(AccountLoginFragment fragment) {
            owner = fragment;
        }

        /**
         * Routes the loader's result map by code: success saves the account and leaves the screen,
         * codes 3 and 8 show the wrong-credentials toast, and anything else shows the
         * network-failure toast.
         */
        public void handleLoginResult(Loader loader, Map data) {
            if (prgDialog != null && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            if (ResultUtils.isSuccess(data)) {
                Map map = (Map) ResultUtils.getData(data);
                // Records the login time in milliseconds under the key lt.
                MyPreferenceManager.writeLong(getActivity(), "lt", new Date().getTime());
                // The data map must hold Boolean values for rememberPsw and autoLogin; a missing
                // one throws on unboxing.
                AccountManager.saveAccount(owner.getActivity(),
                        (String) map.get("accountuid"),
                        (String) map.get("account"),
                        (String) map.get("nickname"),
                        (String) map.get("password"),
                        ((Boolean) map.get("rememberPsw")).booleanValue(),
                        ((Boolean) map.get("autoLogin")).booleanValue());

                AccountEvents.report(owner.getActivity(), "score_login_key");
                AccountEvents.report(owner.getActivity(), "score_login_first_key");
                NewsColumnDao.switchColumnMode(owner.getActivity(), true);

                SubscriptionSyncTask refreshTask = new SubscriptionSyncTask(owner.getActivity());
                // Both background tasks start without being awaited; the activity finishes right
                // after.
                refreshTask.execute(new Boolean(true));

                GetRecordTask recordTask = new GetRecordTask(getActivity(), (String) map.get("accountuid"));
                recordTask.execute();

                EventTracker.trackEvent(owner.getActivity(), "enter_login", "enter_login");


                Theme theme = getCurrentTheme();
                // Applying the opposite theme and then the current one re-applies the active
                // theme; the second call always matches the current mode.
                if (theme.isNightMode(getActivity())) {
                    theme.applyTheme(getActivity(), "default_theme");
                    theme.applyTheme(getActivity(), "night_theme");
                } else {
                    theme.applyTheme(getActivity(), "night_theme");
                    theme.applyTheme(getActivity(), "default_theme");
                }
                // A stored 0 makes the screen just close after resetting the flag to 1; any other
                // value, including the default 1, starts MainActivity before finishing.
                if (MyPreferenceManager.readInt(owner.getActivity(), "comment_unlogin", 1) == 0) {
                    MyPreferenceManager.writeInt(owner.getActivity(), "comment_unlogin", 1);
                    owner.getActivity().finish();
                    return;
                } else {
                    MainActivity.startMainActivity(getActivity());
                    owner.getActivity().finish();
                    return;
                }
            } else if (ResultUtils.getCode(data) == 3) {
                MyToast.toastStringId(owner.getActivity(), R.string.biz_account_login_failed_user_pass);
            } else if (ResultUtils.getCode(data) == 8) {
                Map map = (Map) ResultUtils.getData(data);
                MyToast.toastStringId(owner.getActivity(), R.string.biz_account_login_failed_user_pass);
            } else {
                MyToast.toastStringId(owner.getActivity(), R.string.biz_account_login_failed_network);
            }
        }

        @Override
        public Loader onCreateLoader(int arg0, Bundle bundle) {
            // Unpacks the Bundle built by the login click; getBoolean yields false for a missing
            // key.
            String username = bundle.getString("username");
            String userPwd = bundle.getString("password");
            Boolean isRemember = bundle.getBoolean("rememberPsw");
            Boolean isAuto = bundle.getBoolean("autoLogin");
            return new LoginLoader(owner.getActivity(), username, userPwd, isRemember, isAuto);
        }

        @Override
        public void onLoadFinished(Loader arg0, Object result) {
            // The result is cast to Map, so LoginLoader must deliver a result map.
            handleLoginResult(arg0, (Map) result);
        }

        @Override
        public void onLoaderReset(Loader arg0) {
            // Also dismisses the dialog when a loader is discarded without delivering, such as
            // when a new login restarts it.
            if (prgDialog != null && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
        }
    }

}
