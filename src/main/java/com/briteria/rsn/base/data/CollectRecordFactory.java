/*
 * Reads and writes favourites in collect_table through BaseContentProvider's notifying table uri,
 * so every change here reaches observers of that table. Rows are matched by a key that depends on
 * the type: the doc id for news (type 1) when one is present, otherwise the url. Removal only sets
 * the is_delete flag. query and findId skip flagged rows, while insertRecord also looks at flagged
 * ones, so adding a removed favourite again revives its row instead of creating a second one.
 */
package com.briteria.rsn.base.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.biz.pc.favorite.CollectPayload;
import com.briteria.util.file.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local favourites store: rows of collect_table. A removed favourite stays as a row with
 * is_delete "true" until CollectSync has told the server and pulled the list again.
 */
public class CollectRecordFactory {
    private static final String TABLE = "collect_table";
    private final Context context;

    public CollectRecordFactory(Context context) {
        // The application context is kept, so a factory built from an Activity does not hold on to
        // that Activity.
        this.context = context.getApplicationContext();
    }

    public static CollectRecord newRecord() {
        return new CollectRecord();
    }

    private ContentResolver resolver() {
        return context.getContentResolver();
    }

    /** The favourites of one type that are not removed, newest first; values keyed by column. */
    public List<Map<String, String>> query(int type) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // _id is an AUTOINCREMENT key, so descending _id puts the most recently inserted rows
        // first; a revived favourite keeps its old _id and with it its old place in the list.
        Cursor c = resolver().query(BaseContentProvider.getUri(TABLE), null,
                "collect_type=? AND (is_delete IS NULL OR is_delete<>'true')",
                new String[]{String.valueOf(type)}, "_id DESC");
        try {
            while (c.moveToNext()) {
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Every column, INTEGER ones included, is read as a string, so collect_type
                    // comes back as text such as "1".
                    row.put(c.getColumnName(i), c.getString(i));
                }
                list.add(row);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Row id of the favourite (news by doc id, others by url), or -1. */
    public int findId(CollectRecord record) {
        return find(record, false);
    }

    private int find(CollectRecord record, boolean withDeleted) {
        String where;
        String key;
        // Example: a news record (type 1) with docId "A1" queries collect_id=? AND collect_type=?
        // with ["A1", "1"]. A news record without a docId falls back to its url, and a record with
        // neither returns -1 without querying.
        if (record.type == 1 && !TextUtils.isEmpty(record.docId)) {
            where = "collect_id=?";
            key = record.docId;
        } else if (!TextUtils.isEmpty(record.url)) {
            where = "collect_path=?";
            key = record.url;
        } else {
            return -1;
        }
        where += " AND collect_type=?";
        // Only insertRecord passes true, so it can find a removed row with the same key and reuse
        // it.
        if (!withDeleted) {
            where += " AND (is_delete IS NULL OR is_delete<>'true')";
        }
        Cursor c = resolver().query(BaseContentProvider.getUri(TABLE), new String[]{"_id"}, where,
                new String[]{key, String.valueOf(record.type)}, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /** state 1 marks the favourite removed (sent as "rm" at the next sync), 0 restores it. */
    public void setRecordState(int id, int state) {
        ContentValues values = new ContentValues();
        // Any state other than 1 writes "false" and so restores the row.
        values.put("is_delete", state == 1 ? "true" : "false");
        resolver().update(BaseContentProvider.getUri(TABLE), values, "_id=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Adds a favourite (a removed one with the same key comes back). A comment favourite also
     * saves its floors under its url for the saved comment page. Returns null on failure.
     */
    public Uri insertRecord(CollectRecord record) {
        ContentValues values = new ContentValues();
        values.put("collect_type", record.type);
        values.put("collect_path", record.url);
        values.put("create_at", String.valueOf(System.currentTimeMillis()));
        values.put("is_delete", "false");
        // Comment favourites (type 3) never write collect_id, so find always matches them by url.
        // Their title is docTitle, or record.title when docTitle is empty.
        if (record.type == 3) {
            values.put("collect_title", TextUtils.isEmpty(record.docTitle) ? record.title : record.docTitle);
            values.put("collect_summary", record.title);
            values.put("comment_boardid", record.boardId);
            values.put("comment_postid", record.postId);
        } else {
            values.put("collect_id", record.docId);
            values.put("collect_title", record.title);
            values.put("collect_summary", record.desc);
            values.put("collect_comment_num", String.valueOf(record.replyCount));
        }
        // The floors file, named by the url, is written before the row, so it exists even when the
        // database write then fails.
        if (record.type == 3 && record.commentBuild != null && !TextUtils.isEmpty(record.url)) {
            CollectPayload payload = new CollectPayload();
            payload.setData(record.commentBuild);
            FileUtil.writeObject(context, payload, record.url);
        }
        Uri uri = BaseContentProvider.getUri(TABLE);
        // The lookup includes removed rows, so with is_delete set to "false" above, the update
        // brings a removed favourite back and refreshes its create_at.
        int id = find(record, true);
        if (id != -1) {
            return resolver().update(uri, values, "_id=?", new String[]{String.valueOf(id)}) > 0
                    ? Uri.withAppendedPath(uri, String.valueOf(id)) : null;
        }
        return resolver().insert(uri, values);
    }
}
