/*
 * Loader that fetches the full detail for one document id on a background thread through
 * NewsDetailParser.loadDetail, using the "full" mode string.
 */
package com.briteria.rsn.biz.news.detailpage;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.briteria.util.http.NetworkUtil;

import java.util.Map;

public class ReadDocDataFromNet extends AsyncTaskLoader {
    private Context context;
    private String mDocId;

    public ReadDocDataFromNet(Context context, String docId) {
        super(context);
        this.context = context;
        this.mDocId = docId;
    }

    protected Map loadFromNet() {
        // With no network it returns null without making a request, so callers must treat null as
        // no data.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return null;
        }
        Map map = NewsDetailParser.loadDetail(this.context, this.mDocId, "full");
        return map;
    }

    @Override
    public Object loadInBackground() {
        return loadFromNet();
    }
}
