/*
 * Records one usage entry. It fills ContentValues with the id, the time formatted by DateUtil, the
 * title and the URI, then inserts them through the app's content provider at the URI for the
 * user_recored table.
 */
package com.briteria.util.datasync;

import android.content.ContentValues;
import android.content.Context;

import com.briteria.rsn.base.db.BaseContentProvider;

import java.util.Date;

/**
 * Writes the usage record (table user_recored): what was opened ("T_"+docid for an article,
 * else a video/picture id), when ("yyyy-MM-dd HH:mm:ss"), its title and, for a video, its URI.
 */
public class DBUtil {

    public static void insert(Context context, Date time, String id, String title, String uri) {
        ContentValues cv = new ContentValues();
        cv.put("click_id", id);
        cv.put("click_time", DateUtil.dateTimeToStr(time, "yyyy-MM-dd HH:mm:ss"));
        cv.put("click_name", title);
        cv.put("v_uri", uri);
        context.getContentResolver().insert(BaseContentProvider.getUri("user_recored"), cv);
    }
}
