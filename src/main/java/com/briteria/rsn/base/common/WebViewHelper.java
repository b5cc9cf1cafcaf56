/*
 * Null-checked wrapper around WebView.loadUrl: a null view or a null url makes the call do
 * nothing.
 */
package com.briteria.rsn.base.common;

import android.webkit.WebView;

/** Loads pages and "javascript:" calls into a WebView, skipping a view that is gone. */
public class WebViewHelper {

    public static void loadUrl(WebView webView, String url) {
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }
}
