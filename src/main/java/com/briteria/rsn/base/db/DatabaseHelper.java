/*
 * Declares the schema of rsn.db as a list of CREATE TABLE statements that onCreate runs in order,
 * plus the set of table names BaseContentProvider accepts in its uris. Several tables share one
 * column list: the three news-column tables, the two menu tables, and WIFI and MOBILE. Every table
 * has an AUTOINCREMENT _id, which callers such as the favourites query use to order rows by
 * insertion.
 */
package com.briteria.rsn.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's own database behind BaseContentProvider: one table per name the code reads and
 * writes through the provider, with the columns its callers use.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The provider's database file; CitySQLiteOpenHelper keeps its own city.db apart from it.
     */
    public static final String DATABASE_NAME = "rsn.db";
    /**
     * onCreate runs only when rsn.db does not exist yet, so a table or column added here reaches
     * installed copies only through a higher version and matching onUpgrade work.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * Shared by top_columns, local_top_columns and more_columns; every value is text, num and
     * status included.
     */
    private static final String COLUMN_TABLE_COLUMNS =
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, tid TEXT, pid TEXT, tname TEXT, ename TEXT, icon TEXT,"
            + " headline TEXT, num TEXT, status TEXT)";

    /**
     * Shared by menu_list and more_menu_list; sort is the only INTEGER column besides _id.
     */
    private static final String MENU_TABLE_COLUMNS =
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id TEXT, title TEXT, tag TEXT, pic_resid TEXT,"
            + " choose TEXT, special TEXT, deletable TEXT, sort INTEGER)";

    /**
     * Shared by WIFI and MOBILE, with the interval counts as integers and addTime as text.
     */
    private static final String INTERVAL_TABLE_COLUMNS =
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, intervalTx INTEGER, intervalRx INTEGER, addTime TEXT,"
            + " status INTEGER)";

    /**
     * A table added here must also be named in TABLES below, or BaseContentProvider's tableOf
     * rejects every uri for it with IllegalArgumentException.
     */
    private static final String[] CREATE = {
            // Navigation menu: the tabs shown and the ones kept under "more".
            "CREATE TABLE menu_list " + MENU_TABLE_COLUMNS,
            "CREATE TABLE more_menu_list " + MENU_TABLE_COLUMNS,
            // News columns: subscribed (top), saved copy of the local set, and the catalogue.
            "CREATE TABLE top_columns " + COLUMN_TABLE_COLUMNS,
            "CREATE TABLE local_top_columns " + COLUMN_TABLE_COLUMNS,
            "CREATE TABLE more_columns " + COLUMN_TABLE_COLUMNS,
            // Cached article lists per column (also the message centre list).
            "CREATE TABLE news_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, news_col_id TEXT, news_doc_id TEXT,"
                    + " news_digest TEXT, news_img_src TEXT, news_is_first TEXT, news_is_hasimg TEXT, news_is_read TEXT,"
                    + " lmodify TEXT, partner TEXT, news_ptime TEXT, news_reply_count TEXT, news_special_id TEXT,"
                    + " news_index TEXT, news_special_tname TEXT, news_subtitle TEXT, NTES TEXT, TAG TEXT,"
                    + " news_title TEXT, news_url TEXT, news_is_load_more TEXT)",
            "CREATE TABLE article_read_status_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " article_read_doc_id TEXT, article_read_is_read TEXT, article_read_date TEXT)",
            // Cached video lists per column.
            "CREATE TABLE photo_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, photo_column TEXT,"
                    + " photo_clientcover TEXT, photo_clientcover_new TEXT, photo_setid TEXT, photo_imgsum TEXT,"
                    + " photo_imgsum2 TEXT, length TEXT, length2 TEXT, photo_setname TEXT, photo_date TEXT,"
                    + " photo_replynum TEXT, news_is_load_more TEXT)",
            // Favourites: 1 news, 2 picture set, 3 comment.
            "CREATE TABLE collect_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, collect_type INTEGER,"
                    + " collect_id TEXT, collect_title TEXT, collect_summary TEXT, collect_comment_num TEXT,"
                    + " collect_icon_url TEXT, collect_path TEXT, comment_boardid TEXT, comment_postid TEXT,"
                    + " image_set TEXT, image_pic_num TEXT, image_channel TEXT, create_at TEXT, is_delete TEXT)",
            // Usage record: what was opened and when ("yyyy-MM-dd HH:mm:ss").
            "CREATE TABLE user_recored (_id INTEGER PRIMARY KEY AUTOINCREMENT, click_id TEXT, click_time TEXT,"
                    + " click_name TEXT, v_uri TEXT)",
            // Unit address book: parts (units) and their sub-units.
            "CREATE TABLE PART (_id INTEGER PRIMARY KEY AUTOINCREMENT, ID TEXT, NAME TEXT NOT NULL, PARENTID TEXT,"
                    + " HASCHILD INTEGER, CONTACTCOUNT TEXT)",
            // Traffic statistics.
            "CREATE TABLE WIFI " + INTERVAL_TABLE_COLUMNS,
            "CREATE TABLE MOBILE " + INTERVAL_TABLE_COLUMNS,
            "CREATE TABLE TRAFFIC (_id INTEGER PRIMARY KEY AUTOINCREMENT, dayWIFIRx INTEGER, dayWIFITx INTEGER,"
                    + " dayMOBILERx INTEGER, dayMOBILETx INTEGER, addTime TEXT)",
    };

    /** Every table name above. */
    public static final Set<String> TABLES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "menu_list", "more_menu_list", "top_columns", "local_top_columns", "more_columns", "news_list",
            "article_read_status_list", "photo_list", "collect_table", "user_recored", "PART", "WIFI", "MOBILE",
            "TRAFFIC")));

    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper compares this version with the one stored in the file to decide whether
        // onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The statements run inside the transaction SQLiteOpenHelper opens for onCreate, so a
        // failing statement leaves no partial schema behind.
        for (String sql : CREATE) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one version exists so far.
    }
}
