/*
 * Records and reads per-article read flags in article_read_status_list through the provider's
 * notifying uri. It also decides from a flag and two timestamps whether a list row shows as read.
 */
package com.briteria.rsn.base.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.briteria.rsn.base.db.BaseContentProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Read state of articles, kept in the table article_read_status_list. */
public class ConfigChecker {

    private static final String TABLE = "article_read_status_list";

    /** Marks the article docId as read now (tid is not needed). */
    public static void check(Context context, String tid, String docId) {
        if (context == null || TextUtils.isEmpty(docId)) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("article_read_doc_id", docId);
        cv.put("article_read_is_read", "1");
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        cv.put("article_read_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // Updates first and inserts only when no row matched, so repeated reads of one article
        // refresh the date on its existing row rather than adding rows.
        int updated = resolver.update(BaseContentProvider.getUri(TABLE), cv, "article_read_doc_id=?", new String[]{docId});
        if (updated == 0) {
            resolver.insert(BaseContentProvider.getUri(TABLE), cv);
        }
    }

    /** True when the article docId has been read. */
    public static boolean check(Context context, String docId) {
        if (context == null || TextUtils.isEmpty(docId)) {
            return false;
        }
        Cursor c = context.getContentResolver().query(BaseContentProvider.getUri(TABLE), new String[]{"_id"},
                "article_read_doc_id=? and article_read_is_read=?", new String[]{docId, "1"}, null);
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /**
     * True when a list row counts as read: it is marked read and was not modified after the
     * reading (both times "yyyy-MM-dd HH:mm:ss"; a missing lmodify counts as unmodified).
     */
    public static boolean isArticleRead(String isRead, String lmodify, String readDate) {
        if (!"1".equals(isRead)) {
            return false;
        }
        if (TextUtils.isEmpty(lmodify) || TextUtils.isEmpty(readDate)) {
            return true;
        }
        // Both strings use the same zero-padded format, so text order equals time order. A read at
        // 09:05:00 sorts after a change at 08:59:59 on the same day, so the row stays read; equal
        // times also count as read.
        return readDate.compareTo(lmodify) >= 0;
    }
}
