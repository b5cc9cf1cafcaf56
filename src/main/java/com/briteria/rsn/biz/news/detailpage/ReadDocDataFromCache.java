/*
 * Loader that reads the cached detail content for one document id on a background thread and
 * returns the Map from NewsDetailUtils.loadCachedContent.
 */
package com.briteria.rsn.biz.news.detailpage;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.Map;

public class ReadDocDataFromCache extends AsyncTaskLoader {
    private Context context;
    private String mDocId;

    public ReadDocDataFromCache(Context context, String docId) {
        super(context);
        this.context = context;
        this.mDocId = docId;
    }

    protected Map loadFromCache() {
        return NewsDetailUtils.loadCachedContent(context, mDocId);
    }

    @Override
    public Object loadInBackground() {
        return loadFromCache();
    }
}
