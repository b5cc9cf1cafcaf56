package com.briteria.rsn.biz.news.detailpage;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the article page: passes the page script's console output to the log.
 */
public class NewsChromeClient extends WebChromeClient {
    public NewsChromeClient(NewsPageFragment fragment) {
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Log.d("newspage", message.message() + " (" + message.lineNumber() + ")");
        return true;
    }
}
