/*
 * Keeps the app's navigation menu in two content-provider tables: "menu_list" holds the items
 * shown and "more_menu_list" holds the rest. It also turns the shown rows into MenuItem objects
 * and fragment tabs. Seeding reads parallel resource arrays into maps (readInitData) and writes
 * them split by their checked flag (reflashMenuTable); initData does this only when the shown
 * table is missing or empty. createMenu reads "menu_list" back, removeMenuItem and addMenuItem
 * move one row between the tables by tag, and changeMenus rewrites the shown table from an edited
 * list. Every write stores "deletable" as the opposite of "special".
 */
package com.briteria.rsn.base.view.menu;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.briteria.rsn.R;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.biz.minister.emial.MinisterEmailFragment;
import com.briteria.rsn.phone.main.Communist;
import com.briteria.rsn.phone.main.News;
import com.briteria.rsn.phone.main.Person;
import com.briteria.rsn.phone.main.Specials;
import com.briteria.rsn.phone.main.Userecord;
import com.briteria.rsn.phone.main.Videos;
import com.briteria.rsn.phone.main.Vote;
import com.briteria.util.db.Link;
import com.briteria.util.data.MapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * This class contains a concrete data information of a menu.
 */
public class MenuData {

    /**
     * Icon for each default menu entry, matched by index to the resource arrays in readInitData,
     * so its order must follow theirs.
     */
    private static final int nav_tab_pics[] = {R.drawable.btn_unit_open,
            R.drawable.btn_redstar_video,
            R.drawable.btn_hotspecial,
            R.drawable.btn_communist,
            R.drawable.btn_vote,
            R.drawable.btn_userecord,
            R.drawable.btn_advanced_typical,
            R.drawable.btn_dept_email,
            R.drawable.btn_qunz_sy,
            R.drawable.btn_cadre_work,
            R.drawable.btn_party_build,
            R.drawable.btn_buildself,
            R.drawable.btn_seach_found,
            R.drawable.btn_open_report,
            R.drawable.btn_go_0737,
            R.drawable.btn_study_zoom,
            R.drawable.btn_village_trade,
            R.drawable.btn_gcd_mobile_report,
            R.drawable.btn_add_menu,
    };

    /**
     * Seeds the menu tables from resources only when "menu_list" gives no cursor or has no rows,
     * so an existing, edited menu is left untouched.
     */
    static public void initData(Context mContext) {

        Uri MENU_CONTENT_URI = BaseContentProvider.getUri("menu_list");

        ContentResolver mReslver = mContext.getContentResolver();
        Cursor cursor = mReslver.query(MENU_CONTENT_URI, null, null, null, null);
        boolean flag = false;
        if (cursor == null) {
            flag = true;
        } else if (cursor.getCount() == 0) {
            flag = true;
        }
        if (flag) {
            reflashMenuData(mContext);
        }
        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Resets both tables to the resource defaults; any user arrangement is lost because
     * reflashMenuTable clears both tables first.
     */
    static public void reflashMenuData(Context context) {
        List<HashMap<String, Object>> datas = readInitData(context);
        reflashMenuTable(context, datas);
    }

    /**
     * Builds one map per name in biz_menus_column_name_array, using the keys reflashMenuTable
     * reads (cid, tname, tag, icon, _is_check, _is_special).
     */
    static public List<HashMap<String, Object>> readInitData(Context context) {

        List<HashMap<String, Object>> initData = new ArrayList<HashMap<String, Object>>();

        Resources res = context.getResources();
        String[] column_names = res.getStringArray(R.array.biz_menus_column_name_array);
        String[] column_ids = res.getStringArray(R.array.biz_menus_column_id_array);
        String[] column_enames = res.getStringArray(R.array.biz_menus_column_ename_array);
        int[] column_checks = res.getIntArray(R.array.biz_menus_column_checked_array);
        int[] column_specials = res.getIntArray(R.array.biz_menus_column_special_array);

        // The names array sets the count. The id, ename, checked and special arrays and
        // nav_tab_pics are read at the same index, so each needs at least that many entries.
        for (int i = 0, n = column_names.length; i < n; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("cid", column_ids[i]);
            map.put("tname", column_names[i]);
            map.put("tag", column_enames[i]);
            map.put("icon", nav_tab_pics[i]);
            map.put("_is_check", column_checks[i]);
            map.put("_is_special", column_specials[i]);
            initData.add(map);
        }

        return initData;

    }

    /**
     * 刷新菜单
     */
    static public void reflashMenuTable(Context mContext, List<HashMap<String, Object>> datas) {
        // Replaces both tables with datas: a map goes to "menu_list" when its _is_check is 1 and
        // to "more_menu_list" otherwise.
        Uri MENU_CONTENT_URI = BaseContentProvider.getUri("menu_list");

        ContentResolver mReslver = mContext.getContentResolver();
        mReslver.delete(MENU_CONTENT_URI, null, null);

        Uri MORE_MENU_CONTENT_URI = BaseContentProvider.getUri("more_menu_list");
        mReslver.delete(MORE_MENU_CONTENT_URI, null, null);
        // Both tables are cleared before this check, so null or empty datas leaves the menu empty
        // rather than unchanged.
        if (datas == null || datas.isEmpty()) {
            return;
        }
        ArrayList<ContentValues> values = new ArrayList<ContentValues>();
        ArrayList<ContentValues> morevalues = new ArrayList<ContentValues>();
        // Each table gets its own sort sequence starting at 0. For checks 1,0,1,0 the two shown
        // rows get sort 0 and 1, and the two extra rows also get 0 and 1, keeping list order
        // within each table.
        int num = 0;
        int morenum = 0;
        for (Map<String, Object> m : datas) {
            ContentValues cv = new ContentValues();
            cv.put("channel_id", MapUtils.getString(m, "cid"));
            cv.put("title", MapUtils.getString(m, "tname"));
            cv.put("tag", MapUtils.getString(m, "tag"));
            // createMenu parses pic_resid with Integer.parseInt, so this string must hold the
            // drawable id in decimal.
            cv.put("pic_resid", MapUtils.getString(m, "icon"));
            cv.put("choose", MapUtils.getString(m, "_is_check"));
            // Only the exact string "1" counts as special, and a special item is stored as not
            // deletable.
            if (MapUtils.getString(m, "_is_special").equals("1")) {
                cv.put("special", "1");
                cv.put("deletable", "0");
            } else {
                cv.put("special", "0");
                cv.put("deletable", "1");
            }

            // The split uses the integer value of _is_check; the string copy written to "choose"
            // plays no part in the routing.
            if (MapUtils.getInt(m, "_is_check", 0) == 1) {
                cv.put("sort", String.valueOf(num++));
                values.add(cv);
            } else {
                cv.put("sort", String.valueOf(morenum++));
                morevalues.add(cv);
            }
        }
        // bulkInsert is skipped for a table that received no rows.
        if (values.size() > 0) {
            mReslver.bulkInsert(MENU_CONTENT_URI, values.toArray(new ContentValues[values.size()]));
        }
        if (morevalues.size() > 0) {
            mReslver.bulkInsert(MORE_MENU_CONTENT_URI, morevalues.toArray(new ContentValues[morevalues.size()]));
        }
    }

    /**
     * 获取默认菜单数据
     */
    public static String getDefaultMenuData(Context context) {
        // Reads the asset default_menus.json whole, sized by available(), as UTF-8 text. Returns
        // null when opening or reading throws IOException, after printing the stack trace.
        String json = null;
        try {
            InputStream is = context.getAssets().open("default_menus.json");

            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            json = new String(buffer, "UTF-8");
            is.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * 创建菜单
     */
    static public void createMenu(Context context, List<MenuItem> boxes, IMenuAction tabManager, String pTag) {
        // Appends one MenuItem per "menu_list" row to boxes, in the order the provider returns
        // them. Registers a fragment with tabManager for every row, or only for the row whose tag
        // equals pTag when pTag is non-null.
        Uri MENU_CONTENT_URI = BaseContentProvider.getUri("menu_list");

        Cursor cursor = context.getContentResolver().query(MENU_CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    MenuItem box = new MenuItem();
                    box.setImgId(Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex("pic_resid"))));
                    box.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    String tag = cursor.getString(cursor.getColumnIndex("tag"));
                    box.setTag(tag);
                    box.setChannel(cursor.getString(cursor
                            .getColumnIndex("channel_id")));
                    // Same special/deletable rule as the writes in this class, so the item's flags
                    // match what was stored.
                    if (cursor.getString(cursor.getColumnIndex("special"))
                            .equals("1")) {
                        box.setSpecial(true);
                        box.setDeletable(false);// 必须
                    } else {
                        box.setSpecial(false);
                        box.setDeletable(true);// 可删
                    }

                    // Each row is added to boxes before the pTag filter, so boxes gets the full
                    // menu even when tabManager receives a single item.
                    boxes.add(box);

                    if (pTag != null && !pTag.equals(tag)) {
                        continue;
                    }

                    // Known tags map to fixed fragment classes. "home" and any unmatched tag both
                    // open News with the row's channel_id as columnChannel, so a new channel row
                    // needs no new branch here.
                    if (tag.equals("home")) {
                        Bundle b0 = new Bundle();
                        b0.putString("columnChannel", cursor.getString(cursor
                                .getColumnIndex("channel_id")));
                        tabManager.addMenuItem("home", News.class, b0);// 主页FRAGMENT
                    } else if (tag.equals("videos"))
                        tabManager.addMenuItem("videos", Videos.class, null);// 视频FRAGMENT
                    else if (tag.equals("person")) {
                        tabManager.addMenuItem("person", Person.class, null);// 个人FRAGMENT
                    } else if (tag.equals("vote")) {
                        tabManager.addMenuItem("vote", Vote.class, null);
                    } else if (tag.equals("specials")) {
                        tabManager.addMenuItem("specials", Specials.class, null);// 专题FRAGMENT
                    } else if (tag.equals("deptemail")) {
                        tabManager.addMenuItem("deptemail", MinisterEmailFragment.class, null);
                    } else if (tag.equals("userecord")) {
                        tabManager.addMenuItem("userecord", Userecord.class, null);
                    } else if (tag.equals("cooperate")) {
                        tabManager.addMenuItem("cooperate", com.briteria.rsn.phone.main.Cooperate.class, null);
                    } else if (tag.equals("trade")) {
                        tabManager.addMenuItem("trade", com.briteria.rsn.phone.main.Trade.class, null);
                    } else if (tag.equals("communist")) {
                        tabManager.addMenuItem("communist", Communist.class, null);
                    } else {
                        Bundle b0 = new Bundle();
                        b0.putString("columnChannel", cursor.getString(cursor
                                .getColumnIndex("channel_id")));
                        tabManager.addMenuItem(tag, News.class, b0);// 新闻FRAGMENT
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();

            // 添加“+”菜单至末尾
            MenuItem box = new MenuItem();
            // The "+" entry is appended last as special and not deletable, and only when the query
            // returned a cursor. Its "addmenu" tag is what changeMenus skips, so it is never
            // stored.
            box.setImgId(R.drawable.btn_add_menu);
            box.setTitle("增加菜单");
            box.setTag("addmenu");
            box.setSpecial(true);
            box.setDeletable(false);
            boxes.add(box);
        }
    }

    /**
     * 将TAG对应的MenuItem从菜单表删除并追加到MORE_MENU_TABLE
     *
     * @param TAG
     *            :应用TAG
     */
    static public void removeMenuItem(Context context, String TAG) {
        // Moves the first "menu_list" row with this tag into "more_menu_list"; an empty or null
        // tag does nothing.
        if (TextUtils.isEmpty(TAG)) {
            return;
        }
        Uri MENU_CONTENT_URI = BaseContentProvider.getUri("menu_list");
        String selection = "tag = ?";
        String[] selectionArgs = {TAG};
        Cursor cursor = context.getContentResolver().query(MENU_CONTENT_URI, null, selection, selectionArgs, null);
        ContentValues cv = null;
        if (cursor != null)
            if (cursor.moveToFirst()) {
                // Only channel, title, tag, icon and the special/deletable pair are copied; choose
                // and sort are not carried over.
                cv = new ContentValues();
                cv.put("channel_id",
                        cursor.getString(cursor.getColumnIndex("channel_id")));
                cv.put("title",
                        cursor.getString(cursor.getColumnIndex("title")));
                cv.put("tag",
                        cursor.getString(cursor.getColumnIndex("tag")));
                cv.put("pic_resid",
                        cursor.getString(cursor.getColumnIndex("pic_resid")));
                if (cursor.getString(cursor.getColumnIndex("special")).equals("1")) {
                    cv.put("special", "1");
                    cv.put("deletable", "0");
                } else {
                    cv.put("special", "0");
                    cv.put("deletable", "1");
                }
            }
        if (cursor != null) {
            cursor.close();
        }

        // cv stays null when no row matched, and then neither table is changed.
        if (cv != null) {
            Uri MORE_MENU_CONTENT_URI = BaseContentProvider.getUri("more_menu_list");
            ArrayList<ContentValues> values = new ArrayList<ContentValues>();
            values.add(cv);

            int num = context.getContentResolver().bulkInsert(MORE_MENU_CONTENT_URI,
                    values.toArray(new ContentValues[values.size()]));
            // The source row is deleted only after bulkInsert reports an inserted row, so a failed
            // insert leaves the item in the menu. The delete uses a Link-built selection on the
            // tag column with TAG as its one argument.
            if (num > 0) {
                Link lins = new Link();
                lins.add("tag");
                context.getContentResolver().delete(MENU_CONTENT_URI, lins.toString(), new String[]{TAG});
            }
        }
    }

    /**
     * 将TAG对应的MenuItem从MORE_MENU_TABLE删除并追加到MENU_TABLE
     *
     * @param TAG
     *            :应用TAG
     */
    static public void addMenuItem(Context context, String TAG) {
        // Reverse of removeMenuItem: moves the first "more_menu_list" row with this tag into
        // "menu_list"; an empty or null tag does nothing.
        if (TextUtils.isEmpty(TAG)) {
            return;
        }
        Uri MORE_MENU_CONTENT_URI = BaseContentProvider.getUri("more_menu_list");
        Uri MENU_CONTENT_URI = BaseContentProvider.getUri("menu_list");
        String selection = "tag = ?";
        String[] selectionArgs = {TAG};
        Cursor cursor = context.getContentResolver().query(MORE_MENU_CONTENT_URI, null, selection, selectionArgs, null);
        ContentValues cv = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cv = new ContentValues();
                cv.put("channel_id",
                        cursor.getString(cursor.getColumnIndex("channel_id")));
                cv.put("title",
                        cursor.getString(cursor.getColumnIndex("title")));
                cv.put("tag",
                        cursor.getString(cursor.getColumnIndex("tag")));
                cv.put("pic_resid",
                        cursor.getString(cursor.getColumnIndex("pic_resid")));
                if (cursor.getString(cursor.getColumnIndex("special")).equals("1")) {
                    cv.put("special", "1");
                    cv.put("deletable", "0");
                } else {
                    cv.put("special", "0");
                    cv.put("deletable", "1");
                }

                // The new row's sort is the current row count plus one. With 3 shown rows numbered
                // 0 to 2 by changeMenus or reflashMenuTable, it gets 4, which is larger than any
                // of theirs.
                Cursor cursorSum = context.getContentResolver().query(MENU_CONTENT_URI, null, null, null, null);
                cv.put("sort", cursorSum.getCount() + 1);
                if (cursorSum != null) {
                    cursorSum.close();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        if (cv != null) {

            ArrayList<ContentValues> values = new ArrayList<ContentValues>();
            values.add(cv);

            int num = context.getContentResolver().bulkInsert(MENU_CONTENT_URI, values.toArray(new ContentValues[values.size()]));
            // As in removeMenuItem, the "more_menu_list" row is deleted only when the insert
            // reported at least one row.
            if (num > 0) {
                Link lins = new Link();
                lins.add("tag");
                context.getContentResolver().delete(MORE_MENU_CONTENT_URI, lins.toString(), new String[]{TAG});
            }
        }
    }

    /**
     * 用修改后的菜单列表替换原有菜单列表
     *
     * @param mboxes
     *            :修改后的菜单列表
     */
    static public void changeMenus(Context context, List<MenuItem> mboxes) {
        // Rewrites "menu_list" from mboxes in list order; "more_menu_list" is left as it is.
        Uri MENU_CONTENT_URI = BaseContentProvider.getUri("menu_list");
        context.getContentResolver().delete(MENU_CONTENT_URI, null, null);
        // The table is cleared first, so a null or empty list leaves no shown items.
        if (mboxes == null || mboxes.isEmpty()) {
            return;
        }
        ArrayList<ContentValues> values = new ArrayList<ContentValues>();
        int num = 0;
        for (MenuItem m : mboxes) {
            // Skips the "+" entry added by createMenu so it is not saved as a menu row.
            if (m.getTag().equals("addmenu"))
                continue;
            ContentValues cv = new ContentValues();
            cv.put("channel_id", m.getChannel());
            cv.put("title", m.getTitle());
            cv.put("tag", m.getTag());
            cv.put("pic_resid", m.getImgId());

            if (m.isSpecial()) {
                cv.put("special", "1");
                cv.put("deletable", "0");
            } else {
                cv.put("special", "0");
                cv.put("deletable", "1");
            }
            // sort follows position among the saved items: for [home, addmenu, videos], home gets
            // 0 and videos gets 1.
            cv.put("sort", String.valueOf(num++));
            values.add(cv);
        }
        if (values.size() > 0) {
            context.getContentResolver().bulkInsert(MENU_CONTENT_URI, values.toArray(new ContentValues[values.size()]));
        }
    }

}
