/*
 * Runs in the background and fetches a document's comments: the hot or top list when hotType is
 * set, the latest page when latestType is "latest", and locally stored fake comments. With both
 * lists, the results are keyed by hotType, "latest" and "fake" inside one result of code 0. A
 * latest-only request returns that result alone, with no fake list.
 */
package com.briteria.rsn.biz.e.a;

import android.content.Context;
import android.text.TextUtils;

import com.briteria.rsn.biz.comment.CommentApi;
import com.briteria.rsn.biz.comment.CommentApi2;
import com.briteria.rsn.biz.comment.CommentEventBus;
import com.briteria.rsn.biz.comment.LatestCommentLoader;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.fragment.TimeAsyncTaskLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TieCommentLoader extends TimeAsyncTaskLoader {
    
    private CommentLoadParams params;

    public TieCommentLoader(Context context, CommentLoadParams params) {
        super(context);
        this.params = params;
    }

    public Map loadData() {
        Map resultBuild = new HashMap();

        // A non-empty hotType selects the first list; more-loaders leave it unset so only the
        // latest page is fetched.
        boolean hasHotOrTopList = !TextUtils.isEmpty(params.hotType);
        Map tmpBuild = null;

        if (hasHotOrTopList) {
            Map sortedListBuild;
            if ("top".equals(params.hotType)) {
                // A top list is one floor build fetched by docId + "_" + pageMode; on success it
                // is wrapped in a one-element list so it has the same shape as a hot list.
                tmpBuild = CommentApi.loadFloors(getContext(), params.boardId, params.docId + "_" + params.pageMode);
                if (ResultUtils.isSuccess(tmpBuild)) {
                    List<Map> sortedList = new ArrayList<Map>();
                    sortedList.add((Map) ResultUtils.getData(tmpBuild));
                    sortedListBuild = ResultUtils.create(ResultUtils.getCode(tmpBuild), sortedList);
                } else {
                    sortedListBuild = tmpBuild;
                }
            } else {
                sortedListBuild = CommentApi2.loadHotComments(getContext(), params.boardId, params.docId,
                        params.offset, params.pageSize);
            }
            resultBuild.put(params.hotType, sortedListBuild);
        }

        boolean hasLatestList = "latest".equals(params.latestType);
        Map latestBuild = null;
        if (hasLatestList) {
            latestBuild = LatestCommentLoader.loadLatestComments(getContext(), params.boardId, params.docId,
                    params.offset, params.pageSize);
            // Latest-only requests return the raw result, whose data is the list the fragment
            // appends directly.
            if (!hasHotOrTopList) {
                return latestBuild;
            }

            resultBuild.put(params.latestType, latestBuild);
        }

        List fakeList = CommentEventBus.loadFakeComments(getContext(), params.docId);
        resultBuild.put("fake", fakeList);

        // The outer code is always 0, so the caller must check each inner result's success itself.
        tmpBuild = ResultUtils.create(0, resultBuild);

        return tmpBuild;
    }

    @Override
    public Object loadInBackground() {
        return loadData();
    }
}
