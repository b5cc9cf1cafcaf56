/*
 * Fetches one page of a document's comment threads from the app server and wraps the outcome in a
 * ResultUtils result. loadHotComments and LatestCommentLoader each pass a list kind, which becomes
 * a URL path segment. loadComments does the HTTP get, turns the JSON into maps and checks the
 * server code. It then stamps the board id on the newest floor of each build that lacks one.
 */
package com.briteria.rsn.biz.comment;

import android.content.Context;
import android.text.TextUtils;

import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.sys.SystemInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment lists of one document from the app server: {"code":"1","b":[build, ...]}, each build a
 * map of floors "1".."n" (folded threads: "1", "2", NON-1, NON and "NON"). Returns a result whose
 * data is the list of builds; the newest floor of each build also gets the board id ("bi").
 * Codes: 0 ok, 1 server code not ok, 2 empty response, 3 bad JSON.
 */
public class CommentApi2 {

    public static Map loadHotComments(Context context, String boardId, String docId, int offset, int pageSize) {
        return loadComments(context, "hot", boardId, docId, offset, pageSize);
    }

    static Map loadComments(Context context, String kind, String boardId, String docId, int offset, int pageSize) {
        // Example: kind "hot", board "b1", doc "d9", offset 20 and size 10 give <update
        // url>/api/json/thread/hot/b1/d9?offset=20&limit=10.
        String url = String.format(SystemInfo.getUpdateUrl(context) + "/api/json/thread/%s/%s/%s?offset=%d&limit=%d",
                kind, boardId, docId, offset, pageSize);
        String content = HttpUtil.get(context, url);
        if (TextUtils.isEmpty(content)) {
            return ResultUtils.create(2, null);
        }
        Map result;
        try {
            result = MapUtils.fromJson(new JSONObject(content), true);
        } catch (JSONException e) {
            return ResultUtils.create(3, null);
        }
        String code = MapUtils.getString(result, "code");
        List builds = (List) MapUtils.get(result, "b");
        // Server codes "1" and "2" both pass. A missing "b" list is handled the same as a refused
        // code.
        if (!("1".equals(code) || "2".equals(code)) || builds == null) {
            return ResultUtils.create(1, null);
        }
        for (Object build : builds) {
            // The key is the count from CommentApi.getFloorCount as a string, so a build with
            // count 3 looks up floor "3". A "bi" already present is left as it is.
            Map lastFloor = (Map) MapUtils.get((Map) build, String.valueOf(CommentApi.getFloorCount((Map) build)));
            if (lastFloor != null && TextUtils.isEmpty(MapUtils.getString(lastFloor, "bi"))) {
                lastFloor.put("bi", boardId);
            }
        }
        return ResultUtils.create(0, builds);
    }
}
