/*
 * Maps content uris onto DatabaseHelper's tables and runs each operation on the helper's database.
 * Every table operation first resolves its table through tableOf, which accepts only names in
 * DatabaseHelper.TABLES, optionally behind a silent or batch prefix. Writes that change at least
 * one row call notifyChange, which skips silent uris and otherwise notifies the plain table uri.
 * Cursors registered on that uri, and raw SQL cursors registered on the authority root, are then
 * told to reload.
 */
package com.briteria.rsn.base.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * The app's content provider over DatabaseHelper's tables. Uris:
 * <ul>
 * <li>getUri(table): content://AUTHORITY/table – query, insert, bulkInsert, update, delete; writes
 * notify observers of the table (and of the raw SQL cursors).</li>
 * <li>getSilentUri(table): the same operations without notifying anyone.</li>
 * <li>getBatchUri(table): the same operations on the table, used by callers that clear a table
 * and refill it in one go.</li>
 * <li>getSqlUri(sql): query runs the given SELECT with the selectionArgs; its cursor is notified
 * by any write made through a notifying uri.</li>
 * </ul>
 */
public class BaseContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.briteria.rsn.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private static final String PATH_SILENT = "silent";
    private static final String PATH_BATCH = "batch";
    private static final String PATH_SQL = "sql";
    private static final String PARAM_SQL = "q";

    /**
     * Created in onCreate; SQLiteOpenHelper opens rsn.db lazily, on the first getReadableDatabase
     * or getWritableDatabase call.
     */
    private DatabaseHelper dbHelper;

    public static Uri getUri(String table) {
        return CONTENT_URI.buildUpon().appendPath(table).build();
    }

    public static Uri getSilentUri(String table) {
        return CONTENT_URI.buildUpon().appendPath(PATH_SILENT).appendPath(table).build();
    }

    public static Uri getBatchUri(String table) {
        return CONTENT_URI.buildUpon().appendPath(PATH_BATCH).appendPath(table).build();
    }

    public static Uri getSqlUri(String sql) {
        return CONTENT_URI.buildUpon().appendPath(PATH_SQL).appendQueryParameter(PARAM_SQL, sql).build();
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /** The table a uri names; IllegalArgumentException for anything else. */
    private static String tableOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String table = null;
        // Example: getSilentUri("news_list") has the segments ["silent", "news_list"] and resolves
        // to news_list. An sql uri has the single segment "sql", which is not in TABLES, so
        // inserting, updating or deleting through it throws.
        if (segments.size() == 1) {
            table = segments.get(0);
        } else if (segments.size() == 2
                && (PATH_SILENT.equals(segments.get(0)) || PATH_BATCH.equals(segments.get(0)))) {
            table = segments.get(1);
        }
        if (table == null || !DatabaseHelper.TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    private static boolean isSql(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() == 1 && PATH_SQL.equals(segments.get(0));
    }

    private void notifyChange(Uri uri, String table) {
        // Batch uris pass this check and notify like plain ones; the notification always goes to
        // getUri(table), never to the silent or batch form.
        if (PATH_SILENT.equals(uri.getPathSegments().get(0))) {
            return;
        }
        getContext().getContentResolver().notifyChange(getUri(table), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        if (isSql(uri)) {
            String sql = uri.getQueryParameter(PARAM_SQL);
            // rawQuery ignores projection, selection and sortOrder; only selectionArgs bind to the
            // ? marks in the sql. Cursor notification uris also cover their descendants, so a
            // change notified on any table uri reaches a cursor registered on the authority root.
            cursor = db.rawQuery(sql, selectionArgs);
            // Raw SQL may join any tables: watch them all.
            cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        } else {
            String table = tableOf(uri);
            cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), getUri(table));
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableOf(uri);
        long id = dbHelper.getWritableDatabase().insert(table, null, values);
        // A negative id means the insert failed: null is returned and nobody is notified.
        if (id < 0) {
            return null;
        }
        notifyChange(uri, table);
        return ContentUris.withAppendedId(getUri(table), id);
    }

    /** Inserts all rows in one transaction and notifies once; returns how many were inserted. */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = tableOf(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                // A row that fails to insert is skipped rather than ending the transaction, so
                // count may be lower than values.length while the rows that worked are still
                // committed.
                if (db.insert(table, null, cv) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(uri, table);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        int count = dbHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri, table);
        }
        return count;
    }

    /** Deletes the matching rows (all rows for a null selection) and returns how many went. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        // Passing "1" instead of null makes SQLite delete every row and still report how many were
        // deleted.
        int count = dbHelper.getWritableDatabase().delete(table, selection != null ? selection : "1", selectionArgs);
        if (count > 0) {
            notifyChange(uri, table);
        }
        return count;
    }
}
