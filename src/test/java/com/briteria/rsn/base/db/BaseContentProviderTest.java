/*
 * Exercises the app's content provider through a ContentResolver: plain, batch, silent and raw-SQL
 * URIs, selections built with Link, change notifications, and the read state kept by
 * ConfigChecker. Each test registers the provider afresh, inserts news rows built by a helper, and
 * checks the counts or column values it reads back through cursors.
 */
package com.briteria.rsn.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;


import com.briteria.rsn.base.util.ConfigChecker;
import com.briteria.util.db.Link;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseContentProviderTest {
    /**
     * A left join, so news rows with no read-status row still come back, with null read columns.
     * Its one placeholder is the column id, passed as the query's selection arguments.
     */
    private static final String JOIN = "select t1.*, t2.article_read_is_read, t2.article_read_date from news_list t1"
            + " left join article_read_status_list t2 on t1.news_doc_id=t2.article_read_doc_id where t1.news_col_id=?";
    private Context ctx;
    private ContentResolver cr;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Registers the provider under its authority so the resolver routes the provider's URIs to
        // it.
        Robolectric.setupContentProvider(BaseContentProvider.class, BaseContentProvider.AUTHORITY);
        cr = ctx.getContentResolver();
    }

    private static ContentValues news(String col, String doc) {
        ContentValues cv = new ContentValues();
        cv.put("news_col_id", col);
        cv.put("news_doc_id", doc);
        return cv;
    }

    /**
     * Counts the rows matching a selection, asking only for _id, and closes the cursor even when
     * getCount throws.
     */
    private int count(Uri uri, String where, String... args) {
        Cursor c = cr.query(uri, new String[]{"_id"}, where, args, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void bulkInsertLinkSelectionAndBatchDelete() {
        Uri uri = BaseContentProvider.getUri("news_list");
        assertEquals(3, cr.bulkInsert(uri, new ContentValues[]{news("c1", "d1"), news("c1", "d2"), news("c2", "d3")}));
        String where = new Link().add("news_col_id").and().add("news_doc_id").toString();
        assertEquals("news_col_id=? and news_doc_id=?", where);
        assertEquals(1, count(uri, where, "c1", "d2"));
        // Two of the three rows are in c1 (d1 and d2), so this removes 2 and leaves only d3.
        assertEquals(2, cr.delete(uri, new Link().add("news_col_id").toString(), new String[]{"c1"}));
        // a null selection clears the table and still reports how many rows went
        assertEquals(1, cr.delete(BaseContentProvider.getBatchUri("news_list"), null, null));
    }

    @Test
    public void rawSqlCursorSeesReadStateAndOnlyNotifyingWrites() {
        cr.insert(BaseContentProvider.getUri("news_list"), news("c1", "d1"));
        Cursor c = cr.query(BaseContentProvider.getSqlUri(JOIN), null, null, new String[]{"c1"}, null);
        final boolean[] changed = {false};
        c.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        // Written through the silent URI, so the observed cursor is not told about it. Idling the
        // looper runs any posted notification before the flag is read.
        cr.insert(BaseContentProvider.getSilentUri("news_list"), news("c1", "d2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(changed[0]);
        // Records d1 as read. Unlike the silent insert, this write notifies, so the observer
        // fires.
        ConfigChecker.check(ctx, null, "d1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changed[0]);
        c.close();

        c = cr.query(BaseContentProvider.getSqlUri(JOIN + " order by t1.news_doc_id"), null, null, new String[]{"c1"}, null);
        assertEquals(2, c.getCount());
        // Ordered by doc id, d1 comes first with is_read "1" and its read date. d2 comes second
        // with no read row, so its is_read is null.
        c.moveToFirst();
        String readDate = c.getString(c.getColumnIndexOrThrow("article_read_date"));
        assertEquals("1", c.getString(c.getColumnIndexOrThrow("article_read_is_read")));
        c.moveToNext();
        assertEquals(null, c.getString(c.getColumnIndexOrThrow("article_read_is_read")));
        c.close();
        assertTrue(ConfigChecker.check(ctx, "d1"));
        assertFalse(ConfigChecker.check(ctx, "d2"));
        // read, unless the article changed after the reading
        assertTrue(ConfigChecker.isArticleRead("1", "2000-01-01 00:00:00", readDate));
        assertFalse(ConfigChecker.isArticleRead("1", "2999-01-01 00:00:00", readDate));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownTableIsRefused() {
        cr.query(BaseContentProvider.getUri("no_such_table"), null, null, null, null);
    }
}
