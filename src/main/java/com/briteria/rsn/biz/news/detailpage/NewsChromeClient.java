/*
 * Keeps WebChromeClient's default behaviour unchanged; the fragment argument is accepted but not
 * stored.
 */
package com.briteria.rsn.biz.news.detailpage;

import android.webkit.WebChromeClient;

/** Chrome client of the article page: the WebView's default behaviour is all the page needs. */
public class NewsChromeClient extends WebChromeClient {
    public NewsChromeClient(NewsPageFragment fragment) {
    }
}
