/*
 * Runs a loader that reads the saved message rows off the main thread. When it finishes, it marks
 * the fragment's local load done, groups the rows by day through MsgListGrouper, and hands them to
 * the fragment along with the has-more state based on the cache.
 */
package com.briteria.rsn.biz.pc.msg;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.briteria.rsn.base.db.BaseContentProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the message centre's saved rows (column T1350294190231 of news_list) before the server
 * answers, once per fragment.
 */
class MsgLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    /**
     * Must stay index-aligned with KEYS: the value of column i is stored under key i, turning
     * database column names into the keys MsgListGrouper reads, such as docid, ptime and lmodify.
     */
    private static final String[] COLUMNS = { "news_title", "news_doc_id", "news_img_src", "news_digest",
            "news_special_id", "NTES", "TAG", "news_reply_count", "lmodify", "news_ptime" };
    private static final String[] KEYS = { "title", "docid", "imgsrc", "digest", "specialID", "NTES", "TAG",
            "replyCount", "lmodify", "ptime" };

    private final MsgCenterListViewFragment fragment;

    MsgLoaderCallbacks(MsgCenterListViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The application context keeps the loader from holding the activity.
        return new LocalLoader(fragment.getActivity().getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Set before the empty check, so an empty table still counts as loaded.
        MsgCenterListViewFragment.setLocalLoaded(fragment, true);
        List list = (List) data;
        if (list != null && !list.isEmpty()) {
            MsgCenterListViewFragment.deliverItems(fragment, MsgListGrouper.merge(null, list));
            MsgCenterListViewFragment.updateHasMore(fragment, MsgCenterListViewFragment.checkCache(fragment));
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    static class LocalLoader extends AsyncTaskLoader {
        LocalLoader(Context context) {
            super(context);
        }

        @Override
        public Object loadInBackground() {
            List list = new ArrayList();
            Cursor cursor = getContext().getContentResolver().query(BaseContentProvider.getUri("news_list"), COLUMNS,
                    "news_col_id = ?", new String[] { "T1350294190231" }, "_id");
            while (cursor.moveToNext()) {
                Map item = new HashMap();
                for (int i = 0; i < COLUMNS.length; i++) {
                    item.put(KEYS[i], cursor.getString(i));
                }
                list.add(item);
            }
            cursor.close();
            return list;
        }
    }
}
