/*
 * Shows a web registration page inside a WebView and closes the hosting activity once the page
 * navigates to a URL that carries a username parameter. onViewCreated finds the views, sets the
 * WebView to run scripts without caching or saving form data or passwords, attaches
 * RegisterWebViewClient and then queues the page load. The client keeps each navigation inside the
 * WebView, hides the loading bar when a page finishes, and cancels loads that hit SSL errors. On
 * the success URL it saves the username through AccountManager before finishing the activity.
 */
package com.briteria.rsn.biz.pc.a;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.briteria.core.LoginInfoUtil;
import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.util.http.NetworkUtil;

/**
 * 
 * *******************************************************************************
 * <p>
 * NetEase URS 提供的注册功能的 WebView Fragment
 * ******************************************************************************
 */
public class AccountRegisterFragment extends ActionBarFragment {
    private WebView webView;

    private LinearLayout loadingBar;

    private void initViews(View view) {
        webView = (WebView) view.findViewById(R.id.registerWebview);
        loadingBar = (LinearLayout) view.findViewById(R.id.weibologin_loadingbar);
        // The bar starts visible and stays so until the first onPageFinished call hides it.
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new RegisterWebViewClient(this));
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biz_pc_account_accountwebviewregister, container, false);
    }

    public void goBackClick(View view) {
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Platform notifications are only disabled when LoginInfoUtil reports stored login info
        // and initViews has assigned the WebView.
        if (LoginInfoUtil.getLoginInfo(getActivity()) != null && webView != null) {
            WebView.disablePlatformNotifications();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        getActionBar().setTitle(R.string.biz_pc_account_netease_register);
        getActionBar().setShowBackDivider(true);
        // 配置webView
        webView.getSettings().setJavaScriptEnabled(true);// 支持js
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存:
        webView.getSettings().setSaveFormData(false);// 不保存表单数据
        webView.getSettings().setSavePassword(false);// 不保存密码
        webView.clearCache(true);// 清除缓存
        // 添加httpAuth认证
        String httpAuthUser = NetworkUtil.getHttpAuthUser(getActivity());
        // Credentials are only registered when NetworkUtil supplies a user value; otherwise the
        // page loads without them.
        if (httpAuthUser != null) {
            WebView.enablePlatformNotifications();
            webView.setHttpAuthUsernamePassword(httpAuthUser, "80", "", "");
        }
        // 添加client
        initWebViewClient();
        // 加载注册页面
        webView.post(new Runnable() {
            public void run() {
                webView.loadUrl("https://reg.163.com/reg/reg_mob2.jsp?product=newsclient");
            };
        });
    }

    class RegisterWebViewClient extends WebViewClient {

        final AccountRegisterFragment fragment;

        RegisterWebViewClient(AccountRegisterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this same view and returning true keeps links and redirects
            // inside this WebView instead of handing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Any exception while hiding the bar ends the method before the URL check, so no
            // username is saved for that page.
            try {
                AccountRegisterFragment.getLoadingBar(fragment).setVisibility(View.GONE);
                super.onPageFinished(view, url);
            } catch (Exception e) {
                return;
            }
            // 由于网页跳转时还可能跳转到其他页面，因此此处要判断是否为注册成功时的url
            if (url != null && url.contains("username=")) {
                // 获取username
                String username = NetworkUtil.extractParam(url, "username");
                // Only an empty extracted value is rejected, so a null from extractParam would
                // still pass on to saveUsername.
                if (!"".equals(username)) {
                    // 记录注册的用户名
                    AccountManager.saveUsername(username);
                    // 让acitvity finish
                    AccountRegisterFragment.getWebView(fragment).getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    fragment.getActivity().finish();
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            if (handler != null) {
                // Cancelling stops the load on any certificate error, so the page is not shown
                // over a connection that failed verification.
                handler.cancel();
            }
        }

    }

    /**
     * These static accessors let RegisterWebViewClient reach the fragment's private views through
     * the fragment reference it was given.
     */
    static WebView getWebView(final AccountRegisterFragment fragment) {
        return fragment.webView;
    }

    static LinearLayout getLoadingBar(final AccountRegisterFragment fragment) {
        return fragment.loadingBar;
    }

}
