/*
 * Answers a GET from the HttpManager body cache when RequestRecorder says the URL was answered
 * recently, and otherwise goes to the network. The path is: RequestRecorder gives the record time,
 * HttpManager.readCache reads the cached body, HttpUtil.get fetches, and HttpManager.writeCache
 * stores. This class never writes the record itself. A caller must call RequestRecorder.record
 * after checking the body, or the cache is never used.
 */
package com.briteria.util.http;

import android.content.Context;
import android.text.TextUtils;

/**
 * GET with a body cache: a body cached for url is reused while its request record
 * (RequestRecorder.record, made by the caller once the body proved usable) is younger than
 * maxAgeMillis; otherwise the body is fetched and cached.
 */
public class HttpLoader {

    public static String loadString(Context context, String url, long maxAgeMillis) {
        HttpManager manager = HttpManager.getInstance(context);
        long recorded = RequestRecorder.getRecordTime(context, url);
        // Example: maxAgeMillis is 60000 and the record is 30000 ms old, so the cached body is
        // used. A URL that was never recorded gives 0 and always fetches.
        boolean fresh = recorded > 0 && System.currentTimeMillis() - recorded < maxAgeMillis;
        if (fresh) {
            String cached = manager.readCache(url);
            // A fresh record with no cached file still falls through to the network.
            if (cached != null) {
                return cached;
            }
        }
        String body = HttpUtil.get(context, url);
        // Null (a failed request) and empty bodies are never cached. They are returned to the
        // caller as they are.
        if (!TextUtils.isEmpty(body)) {
            manager.writeCache(url, body);
        }
        return body;
    }
}
