/*
 * Fetches news lists from the update server and mirrors them into the content provider's news_list
 * table. The fetch methods build a URL from SystemInfo.getUpdateUrl, download it with HttpUtil.get
 * and pass the body to parseResponse. parseResponse wraps the JSON array stored under the channel
 * ID in a result map: code 0 with the list, 2 for an empty body, 3 when no list is found. Callers
 * hand that list to saveNewsList or saveNewsListTo, which both funnel into insertNewsList. Rows
 * appended by load-more are flagged so clearNewsList can remove them, and read-status rows older
 * than three days are pruned separately.
 */
package com.briteria.rsn.biz.news.list;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.briteria.rsn.base.activity.BaseApplication;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.util.charset.CharsetUtils;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.db.Link;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SystemInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsListManager {

    /**
     * 删除三天前的文章阅读状态记录
     *
     * @return 删除的条数, 出错时为-1
     */
    public static int deleteExpiredReadStatus(Context context) {
        // Stays -1 if anything below throws, so callers can tell a failure apart from zero deleted
        // rows.
        int ret = -1;
        try {
            // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in an int.
            final long EXPIRATION_TIME = 3 * 24 * 60 * 60 * 1000;// 设置阅读历史过期时间(3天)
            // The fixed-width pattern makes string order match time order, so the < comparison
            // below acts as a date comparison as long as the column stores this same format.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = format.format(new Date(System.currentTimeMillis() - EXPIRATION_TIME));
            Uri uri = BaseContentProvider.getUri("article_read_status_list");
            Link where = new Link().add("article_read_date<?");
            String[] whereArgs = {date};
            ret = context.getContentResolver().delete(uri, where.toString(), whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Turns a raw HTTP body into a result map. The colId must be the key under which the server
     * puts the article array in its JSON root; any other key yields code 3 even for a valid body.
     */
    private static Map parseResponse(String response, String colId) {
        Map result = null;
        List<Map<String, Object>> articles = null;
        if (TextUtils.isEmpty(response)) {
            result = ResultUtils.create(2, null);
        } else {
            try {
                Log.d("devlog", response);
                JSONObject rootobj = new JSONObject(response);
                Map rootMap = MapUtils.fromJson(rootobj, true);
                articles = (List) MapUtils.get(rootMap, colId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (articles == null) {
                result = ResultUtils.create(3, null);
            } else {
                result = ResultUtils.create(0, articles);
            }
        }
        return result;
    }

    public static Map fetchHeadlineList(Context context, String colID, int start,
                                        int count) {
        // For example colID C1, start 0 and count 20 give .../nc/article/headline/C1/0-20.html.
        final String API_URL = SystemInfo.getUpdateUrl(context) + "/nc/article/headline/%s/%d-%d.html";
        String api = String.format(API_URL, colID, start, count);
        String response = HttpUtil.get(context, api);
        return parseResponse(response, colID);
    }

    /**
     * 删除频道中通过加载更多得到的新闻
     *
     * @param colid   新闻频道ID
     */
    public static void clearNewsList(Context context, String colid) {
        // Returns before touching the provider when no channel ID is given.
        if (TextUtils.isEmpty(colid)) {
            return;
        }
        Uri articleUri = BaseContentProvider
                .getUri("news_list");
        Link where = new Link()
                .add("news_col_id").and()
                .add("news_is_load_more");
        // Bound in order to the two columns of the where clause; only rows inserted by load-more
        // carry news_is_load_more = "1", so rows saved on refresh survive.
        String whereArgs[] = {colid, "1"};
        context.getContentResolver().delete(articleUri, where.toString(), whereArgs);
    }

    /**
     * Removes every row of the named table for one channel, however it was loaded.
     */
    public static void deleteTableData(Context context, String talbeName, String news_col_id) {
        Uri articleUri = BaseContentProvider
                .getUri(talbeName);
        Link where = new Link()
                .add("news_col_id");
        String whereArgs[] = {news_col_id};
        context.getContentResolver().delete(articleUri, where.toString(), whereArgs);
    }

    /**
     * 保存新闻列表
     *
     * @param colid     新闻频道ID
     * @param data      新闻列表数据
     * @param isRefresh true: 先清空该频道的旧数据; false: 作为加载更多的数据追加
     */
    public static void saveNewsList(Context context, String colid,
                                    List data, boolean isRefresh) {
        // Always targets the main news_list URI, since isLoadMain is passed as true.
        saveNewsListDefault(context, colid, data, isRefresh);
    }

    public static void saveNewsListTo(Context context, String colid,
                                      List data, boolean isRefresh, boolean isLoadMain) {
        // With isLoadMain false the insert goes through the silent URI instead of the main one.
        insertNewsList(context, colid, data, isRefresh, isLoadMain);
    }

    public static Map pushList(Context context, String colID, int start, int count) {
        String response = null;
        // This one channel ID takes the offset-based local endpoint with a URL-encoded ID; every
        // other ID goes to the paged pushList action.
        if ("T1351840906470".equals(colID)) {
            try {
                String colIDUTF8 = CharsetUtils.convert(colID, "UTF-8");
                String encodedColID = URLEncoder.encode(colIDUTF8, "UTF-8");
                final String API_URL = SystemInfo.getUpdateUrl(context) + "/nc/article/local/%s/%d-%d.html";
                String API = String.format(API_URL, encodedColID, start,
                        count);
                response = HttpUtil.get(context, API);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Returns null here, unlike the result maps from parseResponse, so callers must
                // check for it.
                return null;
            }

        } else {
            // Pages hold 20 items: start 0 gives page 1, start 40 gives page 3.
            int pageno = start / 20 + 1;
            String apiurl = SystemInfo.getUpdateUrl(context) + "/phone/post!pushList.action?message.pageNo=%s&area=%s";
            Object[] args = { pageno, SystemInfo.getServerArea(context) };
            String realu = String.format(apiurl, args);
            Log.e("surl", realu);
            response = HttpUtil.get(context, realu);
        }
        // The list is looked up under the original colID even when the paged endpoint was used.
        return parseResponse(response, colID);
    }

    /**
     * 频道数据加载
     *
     * @param colID     栏目ID
     * @param start     开始条数
     * @param count     请求数量
     */
    public static Map fetchChannelList(Context context, String colID,
                                       int start, int count) {
        String response = null;
        if ("T1351840906470".equals(colID)) {
            try {
                String colIDUTF8 = CharsetUtils.convert(colID, "UTF-8");
                String encodedColID = URLEncoder.encode(colIDUTF8, "UTF-8");
                final String API_URL = SystemInfo.getUpdateUrl(context) + "/nc/article/local/%s/%d-%d.html";
                String API = String.format(API_URL, encodedColID, start,
                        count);
                response = HttpUtil.get(context, API);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }

        } else {
            // Same 20-item paging as pushList: start 40 gives page 3, start 60 gives page 4.
            int pageno = start / 20 + 1;
            //如果是地区频道(10120)，则将colID替换成用户选择的地区ID
            Object[] args = new Object[2];
            String districtNewSelectCode = MyPreferenceManager.readString(context, "DistrictNewSelectCode", "10120");
            // The preference defaults to "10120", so with no stored choice the ID stays as it was.
            if (colID.equals("10120")) {
                colID = districtNewSelectCode;
                Log.e("DistrictNewSelectCode-------", districtNewSelectCode);
            }
            args[0] = colID;
            args[1] = pageno;
            // Pages 1 to 3 come from static HTML files under the update URL; from page 4 on, the
            // channel action is queried with cid and page number.
            if ( pageno<=3) {
                String apiurl = SystemInfo.getUpdateUrl(context) + "/html/data/T507A2AE5223DFD2F/"+colID+"/"+pageno+".html";
                response = HttpUtil.get(context, apiurl);
            } else {
                String apiurl = SystemInfo.getUpdateUrl(context) + "/phone/channel.action?cid=%s&page.pageNo=%s";
                response = HttpUtil.get(context, String.format(apiurl, args));
            }
        }
        // colID may have been replaced by the stored district code, so the response must key its
        // list under that code.
        return parseResponse(response, colID);
    }

    private static void saveNewsListDefault(Context context, String colid, List data, boolean isRefresh) {
        insertNewsList(context, colid, data, isRefresh, true);
    }

    /**
     * Inserts article maps as news_list rows for one channel; a null or empty list or an empty
     * channel ID does nothing. With isRefresh the channel's rows are deleted first and every item
     * is inserted. Otherwise each docid is queried and only unseen ones are added, flagged as
     * load-more. All rows go out in one bulkInsert.
     */
    private static void insertNewsList(Context context, String strColIds, List data, boolean isRefresh, boolean isLoadMain) {
        if (TextUtils.isEmpty(strColIds) || data == null
                || data.isEmpty()) {
            return;
        }
        final BaseApplication mApplication = (BaseApplication) context.getApplicationContext();
        Map dataMap = null;
        Uri newsListUri = BaseContentProvider
                .getUri("news_list");
        // Refresh wipes the whole channel, load-more rows included, through the silent URI before
        // inserting.
        if (isRefresh) {
            Uri articleUri = BaseContentProvider
                    .getSilentUri("news_list");
            Link where = new Link()
                    .add("news_col_id");
            String whereArgs[] = {strColIds};
            mApplication.getContentResolver().delete(articleUri, where.toString(),
                    whereArgs);
        }
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        Link where = new Link()
                .add("news_col_id").and()
                .add("news_doc_id");
        // Slot 0 stays fixed to the channel; slot 1 is overwritten with each item's docid in the
        // loop.
        String whereArgs[] = new String[2];
        whereArgs[0] = strColIds;

        String projection[] = {"_id"};
        for (Iterator it = data.iterator(); it.hasNext(); ) {
            dataMap = (Map) it.next();
            whereArgs[1] = MapUtils.getString(dataMap, "docid");
            // Items without a docid are skipped and never reach the table.
            if (TextUtils.isEmpty(whereArgs[1])) {
                continue;
            }
            // 刷新时旧数据已被清空,无需查重;加载更多时查询该新闻是否已存在
            Cursor cursor = null;
            if (isRefresh) {
                cursor = null;
            } else {
                cursor = mApplication.getContentResolver().query(newsListUri,
                        projection, where.toString(), whereArgs, null);
            }
            // Duplicates inside the same data list are not caught, because the query only sees
            // rows already stored and bulkInsert runs after the loop.
            boolean flag = true;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    flag = false;
                }
                cursor.close();
            }

            if (flag) { // 不存在,则添加
                ContentValues values = new ContentValues();
                values.put("news_col_id", strColIds);
                values.put("news_digest",
                        MapUtils.getString(dataMap, "digest"));
                values.put("news_doc_id",
                        MapUtils.getString(dataMap, "docid"));

                String imgsrc = MapUtils.getString(dataMap, "imgsrc");
                // Relative image paths get the server URL prefixed, and the absolute URL is
                // written back into the caller's map, so the list passed in is changed too.
                if (imgsrc != null && !imgsrc.equals("")) {
                    imgsrc = SystemInfo.getServerUrl(context)
                            + imgsrc;
                    dataMap.put("imgsrc", imgsrc);
                }
                values.put("news_img_src", imgsrc);

                values.put("news_is_first", "");
                values.put("news_is_hasimg",
                        MapUtils.getString(dataMap, "hasImg"));
                values.put("news_is_read", "");
                values.put("lmodify",
                        MapUtils.getString(dataMap, "lmodify"));
                values.put("partner",
                        MapUtils.getString(dataMap, "partner"));
                values.put("news_ptime",
                        MapUtils.getString(dataMap, "ptime"));
                values.put("news_reply_count",
                        MapUtils.getString(dataMap, "replyCount"));
                values.put("news_special_id",
                        MapUtils.getString(dataMap, "specialID"));
                values.put("news_index", "");
                values.put("news_special_tname", "");
                values.put("news_subtitle",
                        MapUtils.getString(dataMap, "subtitle"));
                values.put("NTES",
                        MapUtils.getString(dataMap, "NTES"));
                values.put("TAG",
                        MapUtils.getString(dataMap, "TAG"));
                values.put("news_title",
                        MapUtils.getString(dataMap, "title"));
                values.put("news_url",
                        MapUtils.getString(dataMap, "url"));
                // Refreshed rows leave the flag unset, which keeps them out of clearNewsList.
                if (!isRefresh) {
                    values.put("news_is_load_more", "1");
                }
                valuesList.add(values);


            }
        }
        // Nothing is inserted when every item was skipped or already present.
        if (valuesList.size() > 0) {

            Uri policyListUri;

            // isLoadMain only picks the URI for the insert; the refresh delete above always uses
            // the silent one.
            if (isLoadMain) {
                policyListUri = BaseContentProvider
                        .getUri("news_list");
            } else {
                policyListUri = BaseContentProvider
                        .getSilentUri("news_list");

            }
            mApplication.getContentResolver().bulkInsert(
                    policyListUri,
                    valuesList.toArray(new ContentValues[valuesList.size()]));
        }
    }

}
