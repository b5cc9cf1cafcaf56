/*
 * Keeps the news column tables behind BaseContentProvider in step with the app's choices and the
 * server list. "top_columns" holds the user's chosen columns, "local_top_columns" holds a saved
 * copy used when switching modes, and "more_columns" holds the full catalogue of parent and child
 * rows. loadColumns calls fetchAndStoreColumns to refill "more_columns" when the stored load time
 * has expired or nothing can be grouped, then buildColumnGroups reads that table back as
 * parent-to-children pairs. Default top columns come from resource arrays through
 * getDefaultColumns, and resetTopColumns writes them; ensureTopColumns and switchColumnMode both
 * call it. Every method is static and works through the context's ContentResolver.
 */
package com.briteria.rsn.biz.news.column;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseApplication;
import com.briteria.rsn.base.util.LoadTimeStore;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.biz.pc.sync.SyncManager;
import com.briteria.util.db.Link;
import com.briteria.util.data.MapUtils;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SysUtil;
import com.briteria.util.sys.SystemInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsColumnDao {

    /**
     * Column ids that isFixedColumn matches exactly; the first entry is also one of the two tids
     * that stop the child scan in buildColumnGroups.
     */
    public static final String[] fixedColumnIds = new String[]{
            "T1348647909107",
            "T1348649079062",
            "T1348648517839",
            "T1348648756099",
            "T1348649580692",
            "T1334130296157",
            "T1334130320521",
            "T1349687019494",
            "T1348654756909",
            "T1348648233485",
            "T1348648327573",
            "T1348654628034",
            "T1348654692430",
            "T1350383429665",
            "T1348654778699",
            "T1348654797196",
            "T1348654813857",
            "T1350294190231",
    };

    /**
     * Passes no selection, so every row behind the uri is removed; returns the provider's count of
     * deleted rows.
     */
    public static int deleteByUri(Context context, Uri uri) {
        return context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Converts all columns of every "top_columns" row into maps before closing the cursor, so the
     * list stays usable after the close.
     */
    public static List<HashMap<String, Object>> getTopColumns(Context context){
        Uri uri = BaseContentProvider.getUri("top_columns");
        String[] columns = null;
        Cursor c = context.getContentResolver().query(uri,columns,null,null,null);
        List<HashMap<String, Object>> list = MapUtils.cursorToList(c,null);
        if(c!=null){
            c.close();
        }
        return list;
    }

    /**
     * Null values are skipped silently, and the uri returned by insert is discarded.
     */
    public static void insertValues(Context context,Uri uri,ContentValues values){
        if(values!=null){
            context.getContentResolver().insert(uri, values);
        }
    }

    /**
     * Copies tid, tname, ename and icon from one table into another, replacing the target, then
     * empties the source. The target is cleared only when the source has at least one row, so an
     * empty source leaves the target unchanged. Example: entering local mode with three top
     * columns moves those three rows into "local_top_columns" and leaves "top_columns" empty until
     * resetTopColumns refills it.
     */
    private static void copyTable(Context context,String from,String to){
        Context context1 = context.getApplicationContext();
        Uri fromUri = BaseContentProvider.getUri(from);
        Uri toUri = BaseContentProvider.getUri(to);
        Cursor c = context1.getContentResolver().query(fromUri,null,null,null,null);
        if(c!=null && c.moveToFirst()){
            ArrayList<ContentValues> all = new ArrayList<ContentValues>();
            do{
                ContentValues cv = new ContentValues();
                cv.put("tid",c.getString(c.getColumnIndex("tid")));
                cv.put("tname",c.getString(c.getColumnIndex("tname")));
                cv.put("ename",c.getString(c.getColumnIndex("ename")));
                cv.put("icon",c.getString(c.getColumnIndex("icon")));
                all.add(cv);
            }while(c.moveToNext());
            //1. 删除原数据
            deleteByUri(context1,BaseContentProvider.getUri(to));
            //2. 插入新数据
            context1.getContentResolver().bulkInsert(toUri,all.toArray(new ContentValues[all.size()]));
        }
        if(c!=null)
            c.close();
        // Runs whether or not anything was copied, so the source table always ends empty.
        deleteByUri(context1,BaseContentProvider.getUri(from));
    }

    /**
     * Replaces "top_columns" with the given maps. A null or empty list returns before the delete,
     * so the stored rows survive. "_id" is removed from each map so the old row ids are not
     * written back. After the insert, SyncManager.clearTopColumnChanged resets the sync change
     * marker.
     */
    public static void saveTopColumns(Context context, List topColumns){
        if(topColumns==null || topColumns.isEmpty()){
            return;
        }
        ContentValues[] valueArr = new ContentValues[topColumns.size()];
        for(int i=0;i<topColumns.size();i++){
            valueArr[i] = MapUtils.toContentValues((Map) topColumns.get(i));
            valueArr[i].remove("_id");
        }
        // The delete goes through the batch uri, while the insert below uses the plain table uri.
        Uri deleteUri = BaseContentProvider.getBatchUri("top_columns");
        context.getContentResolver().delete(deleteUri, null, null);
        context.getContentResolver().bulkInsert(BaseContentProvider.getUri("top_columns"),valueArr);
        SyncManager.clearTopColumnChanged(context);
    }

    /**
     * Merges lists into "top_columns" in two steps. First it deletes every local row whose tid
     * appears in remoteTopColumns. Then it inserts each checked ("_is_check" == 1) column from
     * topColumns whose tid is not already stored. Only tid, tname and ename are written.
     */
    public static void syncColumns(Context context,List topColumns,List remoteTopColumns){
        ContentResolver cr = context.getContentResolver();
        Uri uri = BaseContentProvider.getUri("top_columns");
        final String[] projection = new String[]{"_id"};
        if(remoteTopColumns!=null && !remoteTopColumns.isEmpty()){
            //删除远程列表中出现的栏目
            final ArrayList<String> remoteTopColumnIds = new ArrayList<String>();
            Map map;
            for(Object o:remoteTopColumns){
                map = (Map)o;
                String tid = MapUtils.getString(map, "tid");
                if(!TextUtils.isEmpty(tid)){
                    remoteTopColumnIds.add(tid);
                }
            }
            String[] args = remoteTopColumnIds.toArray(new String[remoteTopColumnIds.size()]);
            Link l = null;
            final int remoteCount = args==null ? 0 : args.length;
            // Adds one "tid" clause per collected id, joined with or(), so the placeholders and
            // args line up one to one. Example: remote tids A and B give two clauses and args {A,
            // B}.
            for(int i=0;i<remoteCount;i++){
                if(l==null) {
                    l = new Link();
                }else{
                    l.or();
                }
                l.add("tid");
            }
            // When no remote map has a non-empty tid, l stays null and no delete runs.
            if(l!=null){
                String sql = l.toString();
                cr.delete(uri,sql,args);
            }
        }
        if(topColumns==null || topColumns.isEmpty()){
            return;
        }
        // A single-placeholder selection reused for every existence check; args[0] is overwritten
        // for each column.
        String sql = new Link().add("tid").toString();
        String[] args = new String[1];
        Map column = null;
        ArrayList<ContentValues> cvList = new ArrayList<ContentValues>();
        ContentValues cv;
        for(Object o0:topColumns){
            column = (Map)o0;
            if(MapUtils.getInt(column, "_is_check", 0)==1) {
                String tid = MapUtils.getString(column, "tid");
                // Checked columns without a tid are skipped before any query is made.
                if(!TextUtils.isEmpty(tid)){
                    args[0] = tid;
                }else{
                    continue;
                }
                //获取是否已存在
                Cursor c = cr.query(uri, projection, sql, args, null);
                // A null cursor counts as "not stored", so the column is queued for insert.
                boolean exits = c != null && c.getCount() > 0;
                //没在本地保存，将其保存到本地
                if (!exits) {
                    cv = new ContentValues();
                    cv.put("tid", MapUtils.getString(column, "tid"));
                    cv.put("tname", MapUtils.getString(column, "tname"));
                    cv.put("ename", MapUtils.getString(column, "ename"));
                    cvList.add(cv);
                }
                if(c!=null) {
                    c.close();
                }
            }
        }
        // The bulk insert is skipped when every checked column was already present.
        if(cvList.size()>0){
            context.getContentResolver().bulkInsert(uri, cvList.toArray(new ContentValues[cvList.size()]));
        }
    }

    /**
     * Adds or removes one "top_columns" row, keyed by ename. Adding does nothing when a row with
     * that ename exists, which keeps enames unique. Removing deletes every row with that ename.
     * "status" is set on cv but not copied into cv2, so only tid, tname, ename and icon reach the
     * table.
     */
    public static void setTopColumn(Context context,Map column,boolean isTopColumn){
        String ename = MapUtils.getString(column, "ename");
        if(isTopColumn && NewsColumnDao.existsByEname(context,ename)){
            return;
        }
        Uri uri = BaseContentProvider.getUri("top_columns");
        ContentValues cv = MapUtils.toContentValues(column);
        if(cv!=null){
            cv.put("status", isTopColumn ? "1" : "0");
            ContentValues cv2 = new ContentValues();
            cv2.put("tid", cv.getAsString("tid"));
            cv2.put("tname", cv.getAsString("tname"));
            cv2.put("ename", cv.getAsString("ename"));
            cv2.put("icon",cv.getAsString("icon"));
            if(isTopColumn)
                insertValues(context, uri, cv2);
            else
                context.getContentResolver().delete(uri, "ename=?",new String[]{MapUtils.getString(column, "ename")});
        }
    }

    /**
     * Entering local mode moves the current top columns into "local_top_columns" and refills
     * "top_columns" from the resource defaults. Leaving it deletes tid "T1351840906470" from the
     * saved copy and moves the remaining rows back, which also empties "local_top_columns".
     */
    public static void switchColumnMode(Context context,boolean localMode){
        if(localMode){//进入本地模式
            //1. 保存在线模式数据
            copyTable(context,"top_columns","local_top_columns");
            //2. 重置为默认数据
            resetTopColumns(context);
        }else{
            //1. 从本地模式数据中删除 T1351840906470 栏目
            Uri uri = BaseContentProvider.getUri("local_top_columns");
            context.getContentResolver().delete(uri,"tid=?",new String[]{"T1351840906470"});
            //2. 用本地模式数据覆盖在线模式数据
            copyTable(context,"local_top_columns","top_columns");
        }
        // Sent after either branch has finished writing the tables.
        context.sendBroadcast(new Intent("intent.broadcast.switch.topcolumn"));
    }

    /**
     * Queries only "_id" with a one-placeholder ename selection; a null cursor is reported as not
     * found.
     */
    public static boolean existsByEname(Context context,String ename){
        Uri uri = BaseContentProvider.getUri("top_columns");
        Link l = new Link();
        l.add("ename");
        Cursor c = context.getContentResolver().query(uri,new String[]{"_id"},l.toString(),new String[]{ename},null);
        boolean succ = false;
        if(c!=null)
            succ = c.getCount()>0;
        if(c!=null)
            c.close();
        return succ;
    }

    /**
     * Compares with id.equals(columnId), so a null columnId never matches and returns false.
     */
    public static boolean isFixedColumn(String columnId){
        boolean match = false;
        for(String id:fixedColumnIds){
            if(id.equals(columnId))
                match = true;
        }
        return match;
    }

    /**
     * Matches tname as a substring and excludes rows whose pid is the empty string, which is how
     * fetchAndStoreColumns marks parent rows. Returns null for a null context, an empty condition
     * or a null cursor. Example: condition "sport" becomes the pattern "%sport%".
     */
    public static List searchColumns(Context context,String condition){
        List data = null;
        if(context!=null && !TextUtils.isEmpty(condition)){
            Uri uri = BaseContentProvider.getUri("more_columns");
            String[] args = new String[]{"%"+condition+"%",""};
            Cursor c = context.getContentResolver().query(uri,null,"tname like ? and pid<>?",args,null);
            if(c!=null){
                data = MapUtils.cursorToListByKey(c,null,"tid");
                c.close();
            }
        }
        return data;
    }

    /**
     * Writes defaults only when the table has no rows or the query returns null; existing choices
     * are left alone.
     */
    public static void ensureTopColumns(Context context){
        Uri uri = BaseContentProvider.getUri("top_columns");
        Cursor c = context.getContentResolver().query(uri,null,null,null,null);
        if(c==null || c.getCount()==0){
            resetTopColumns(context);
        }
        if(c!=null){
            c.close();
        }
    }

    /**
     * Clears "top_columns" before the null or empty check, so an empty list leaves the table
     * empty. It then inserts tid, tname and ename for each map whose "_is_check" is 1, in list
     * order.
     */
    public static void saveCheckedTopColumns(Context context,List data){
        Uri uri = BaseContentProvider.getUri("top_columns");
        context.getContentResolver().delete(uri, null, null);
        if(data==null || data.isEmpty()){
            return;
        }
        ArrayList<ContentValues> all = new ArrayList<ContentValues>();
        Map column;
        for(Object o:data){
            column = (Map)o;
            if(MapUtils.getInt(column, "_is_check", 0)==1){
                ContentValues cv = new ContentValues();
                cv.put("tid",MapUtils.getString(column, "tid"));
                cv.put("tname",MapUtils.getString(column, "tname"));
                cv.put("ename",MapUtils.getString(column, "ename"));
                all.add(cv);
            }
        }
        if(all.size()>0){
            context.getContentResolver().bulkInsert(uri,all.toArray(new ContentValues[all.size()]));
        }
    }

    /**
     * Returns the four fields of the first "more_columns" row with this ename. Returns null when
     * ename is empty or no row matches.
     */
    public static ContentValues getMoreColumn(Context context,String ename){
        ContentValues cv = null;
        if(!TextUtils.isEmpty(ename)){
            Uri uri = BaseContentProvider.getUri("more_columns");
            String[] projection = new String[]{"tid","tname","ename","icon"};
            Cursor c = context.getContentResolver().query(uri,projection,"ename = ?",new String[]{ename},null);
            if(c!=null && c.moveToFirst()){
                cv = new ContentValues();
                cv.put("tid",c.getString(c.getColumnIndex("tid")));
                cv.put("tname",c.getString(c.getColumnIndex("tname")));
                cv.put("ename",c.getString(c.getColumnIndex("ename")));
                cv.put("icon",c.getString(c.getColumnIndex("icon")));
            }
            if(c!=null){
                c.close();
            }
        }
        return cv;
    }

    /**
     * Only the defaults flagged as checked in the resources become top columns, replacing whatever
     * was stored.
     */
    public static void resetTopColumns(Context context){
        saveCheckedTopColumns(context, getDefaultColumns(context));
    }

    /**
     * Builds one map per entry of the name array, reading the id, ename and checked arrays at the
     * same index. Those arrays must be at least as long as the name array, or indexing throws.
     * Example: three names read ids[0..2], enames[0..2] and checked[0..2].
     */
    public static List getDefaultColumns(Context context) {
        ArrayList<HashMap<String, Object>> all = new ArrayList<HashMap<String, Object>>();
        Resources res = context.getResources();
        String[] names = res.getStringArray(R.array.biz_news_column_name_array);
        String[] ids = res.getStringArray(R.array.biz_news_column_id_array);
        String[] enames = res.getStringArray(R.array.biz_news_column_ename_array);
        int[] checked = res.getIntArray(R.array.biz_news_column_checked_array);
        HashMap<String, Object> map;
        for (int i = 0, nameCount = names.length; i < nameCount; i++) {
            map = new HashMap<String, Object>();
            map.put("tid", ids[i]);
            map.put("tname", names[i]);
            map.put("ename", enames[i]);
            map.put("_is_check", checked[i]);
            all.add(map);
        }
        return all;
    }

    /**
     * Always returns a map holding the given ename; icon, tid and tname are added only when a
     * matching "more_columns" row exists.
     */
    public static Map getColumnByEname(Context context,String ename) {
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("ename",ename);
        Uri u = BaseContentProvider.getUri("more_columns");
        Cursor c = context.getContentResolver().query(u,null,"ename=?",new String[]{ename},null);
        if(c!=null && c.moveToFirst()){
            map.put("icon",c.getString(c.getColumnIndex("icon")));
            map.put("tid",c.getString(c.getColumnIndex("tid")));
            map.put("tname",c.getString(c.getColumnIndex("tname")));
        }
        if(c!=null)
            c.close();
        return map;
    }

    /**
     * Appends each ename followed by a comma, then deletes the last character to drop the trailing
     * comma. Example: rows "a" and "b" give "a,b". Returns null when there are no rows or the
     * cursor is null.
     */
    public static StringBuilder getTopColumnEnames(Context context){
        Uri uri = BaseContentProvider.getUri("top_columns");
        Cursor c = context.getContentResolver().query(uri,new String[]{"ename"},null,null,null);
        StringBuilder sb = null;
        if(c!=null && c.moveToFirst()){
            sb = new StringBuilder();
            do{
                sb.append(c.getString(c.getColumnIndex("ename")));
                sb.append(",");
            }while (c.moveToNext());
            sb.deleteCharAt(sb.length()-1);
        }
        if(c!=null)
            c.close();
        return sb;
    }

    /**
     * Maps each ename to itself so the result works as a set; duplicate enames collapse to one
     * key, and no rows give an empty map.
     */
    public static Map getTopColumnEnameMap(Context context){
        Uri uri = BaseContentProvider.getUri("top_columns");
        Cursor c = context.getContentResolver().query(uri,new String[]{"ename"},null,null,null);
        HashMap<String,String> enames = new HashMap<String,String>();
        if(c!=null && c.moveToFirst()){
            String ename;
            do{
                ename = c.getString(c.getColumnIndex("ename"));
                enames.put(ename,ename);
            }while (c.moveToNext());
        }
        if(c!=null)
            c.close();
        return enames;
    }

    /**
     * 从本地或网络获取新闻栏目(先从本地取，本地没有则从网络取)
     */
    public static List loadColumns(Context context){
        //检查本地是否需要更新数据
        if(LoadTimeStore.isExpired(context, "pref_key_column_update_time", 1440)){
            // The fetch result is ignored here, so a failed refresh falls through to whatever rows
            // are already stored.
            fetchAndStoreColumns(context);
        }
        //本地查询数据
        List columns = buildColumnGroups(context);
        //本地无数据，网络获取数据
        if((columns==null || columns.size()==0) && fetchAndStoreColumns(context)){
            // The second fetch runs only when nothing could be grouped, and the rebuild runs only
            // if that fetch returned true.
            columns = buildColumnGroups(context);
        }
        return columns;
    }

    /**
     * 从本地数据库中查询并构造栏目信息
     */
    public static List buildColumnGroups(final Context context){
        // Walks "more_columns" in the order the provider returns, expecting each parent row (empty
        // pid) to be followed by its children. A group, a map of "cName" and "icon" paired with
        // the parent's child list, is pushed when the next parent arrives or the rows end. It is
        // pushed only if some row with a non-empty pid was seen since the previous push.
        Uri uri = BaseContentProvider.getUri("more_columns");
        Cursor cursor = null;
        cursor = context.getContentResolver().query(uri,null,null,null,null);
        // An empty table or null cursor yields null rather than an empty list.
        if(cursor==null || !cursor.moveToFirst()){
            if(cursor!=null){
                cursor.close();
            }
            return null;
        }
        int tidColumnIndex = cursor.getColumnIndex("tid");
        int pidColumnIndex = cursor.getColumnIndex("pid");
        int nameColumnIndex = cursor.getColumnIndex("tname");
        int enameColumnIndex = cursor.getColumnIndex("ename");
        int iconColumnIndex = cursor.getColumnIndex("icon");
        int numColumnIndex = cursor.getColumnIndex("num");
        int headlineColumnIndex = cursor.getColumnIndex("headline");
        ArrayList<Pair<Map,List<Map>>> groups = new ArrayList<Pair<Map,List<Map>>>();
        ArrayList<Pair<Map,List<Map>>> result = null;
        String cid = "";
        String cName = "";
        String cIcon = "";
        Map column;
        boolean append = false;
        ArrayList<Map> topicList = null;
        HashMap<String, Object> topic = null;
        do{
            column = new HashMap();
            String ename = cursor.getString(enameColumnIndex);
            column.put("headline",cursor.getString(headlineColumnIndex));
            column.put("tid",cursor.getString(tidColumnIndex));
            column.put("pid",cursor.getString(pidColumnIndex));
            // A null ename is stored as "" so readers of the map get a string.
            column.put("ename",ename!=null?ename:"");
            column.put("icon",cursor.getString(iconColumnIndex));
            // Every row is given status "0", whatever the table holds.
            column.put("status","0");
            column.put("tname", cursor.getString(nameColumnIndex));
            column.put("num", cursor.getString(numColumnIndex));
            String pid0 = MapUtils.getString(column, "pid");
            // Example trace: rows P1, C1 (pid P1), C2 (pid P1), P2, C3 (pid P2) give [(P1, [C1,
            // C2]), (P2, [C3])]. A parent followed directly by another parent is never pushed.
            if(TextUtils.isEmpty(pid0)){//父栏目
                if(append){
                    topic = new HashMap<String, Object>();
                    topic.put("cName",cName);
                    topic.put("icon",cIcon);
                    groups.add(Pair.create((Map)topic, topicList));
                    append = false;
                }
                cid = MapUtils.getString(column, "tid");
                cName = MapUtils.getString(column,"tname");
                cIcon = MapUtils.getString(column,"icon");
                topicList = new ArrayList<Map>();
            }else{
                // Children whose pid differs from the current parent are not listed, but they
                // still set append. The current parent is then pushed even if its list is empty.
                if(MapUtils.getString(column, "pid").equals(cid)){//子栏目
                    // Stops the scan at either tid; the group in progress is still pushed after
                    // the loop, holding only the children seen before the stop.
                    if(MapUtils.getString(column, "tid").equals("T1348647909107")
                            || MapUtils.getString(column, "tid").equals("T1351840906470")){//遇到这两个栏目时结束遍历
                        break;
                    }
                    if(topicList==null) {
                        topicList = new ArrayList<Map>();
                    }
                    topicList.add(column);
                }
                append = true;
            }
        }while(cursor.moveToNext());
        //分组栏目
        if(append){
            topic = new HashMap<String, Object>();
            topic.put("cName",cName);
            topic.put("icon",cIcon);
            groups.add(Pair.create((Map)topic, topicList));
        }
        result = groups;
        if(cursor!=null){
            cursor.close();
        }
        return result;
    }

    /**
     * Reads the whole "default_columns.txt" asset with a single read sized by available() and
     * decodes it as UTF-8. Returns null if an IOException is thrown.
     */
    public static String readDefaultColumnsAsset(Context context){
        String ret = null;
        try {
            InputStream is=context.getAssets().open("default_columns.txt");
            int lenght = is.available();
            byte[]  buffer=new byte[lenght];
            is.read(buffer);
            ret = new String(buffer, "UTF-8");
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Downloads the subscribe list from the update url. When the response is empty, it falls back
     * to the bundled asset only if SysUtil.isFirstInit is true; otherwise it returns false without
     * touching the table. Once any text is obtained, the first-init flag is cleared, even if
     * parsing later fails.
     */
    public static boolean fetchAndStoreColumns(Context context){
        String url = SystemInfo.getUpdateUrl(context) + "/nc/topicset/android/subscribe.html";
        String info0 = HttpUtil.get(context,url);
        if(TextUtils.isEmpty(info0)){//远程获取失败后使用本地assets数据
            if(!SysUtil.isFirstInit(context))
                return false;
            //本地获取数据
            info0 = readDefaultColumnsAsset(context);
            if(TextUtils.isEmpty(info0))
                return false;
        }
        //配置默认值：不是第一次
        MyPreferenceManager.writeBoolean(context, SysUtil.FIRST_INIT_DATA_KEY, false);
        //防止str首字符为"\ufeff"这个不可见字符导致json转换失败
        if (info0 != null && info0.startsWith("\ufeff")) {
            info0 = info0.substring(1);
        }
        List information = null;
        try {
            // The payload is a bare JSON array, so it is wrapped as the value of "subscribe" to
            // parse through JSONObject. A JSONException leaves information null, and the method
            // returns false.
            JSONObject jsonObj = new JSONObject("{\"subscribe\":"+info0+"}");
            Map map = MapUtils.fromJson(jsonObj,true);
            information = (List) MapUtils.get(map, "subscribe");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(information==null){
            return false;
        }
        // An empty array skips the rewrite but still records the load time and returns true.
        if (information.size() > 0) {
            //数据缓存
            BaseApplication app = (BaseApplication) context.getApplicationContext();
            Uri uri = BaseContentProvider.getBatchUri("more_columns");
            //删除数据
            int delCount = context.getContentResolver().delete(uri, null, null);
            // The flag goes false when old rows were removed and back to true only once new rows
            // are inserted.
            if (delCount > 0) {//数据有更新，清空标志位
                MyPreferenceManager.writeBoolean(context, "pref_key_column_have_local_data", false);
            }
            String uuid, tName0, cName0;
            List cList0, tList0;
            Map map0, map1, map2;
            ArrayList<ContentValues> cvList = new ArrayList<ContentValues>();
            ContentValues cv;
            // Flattens three levels into rows: each cList entry becomes a parent row with empty
            // pid, followed by its tList entries as child rows. Parent rows store the cList "cid"
            // in icon. Example: two cList entries with three tList entries each give 2 parents and
            // 6 children, 8 rows, each parent before its children as buildColumnGroups expects.
            for (Object o : information) {
                map0 = (Map) o;
                tName0 = MapUtils.getString(map0, "tName");
                cList0 = (List) MapUtils.get(map0, "cList");
                for (Object o1 : cList0) {
                    map1 = (Map) o1;
                    cName0 = MapUtils.getString(map1, "cName");
                    // A fresh UUID per parent serves as its tid and as each child's pid, so parent
                    // tids differ on every fetch.
                    uuid = UUID.randomUUID().toString();
                    //填充父栏目信息
                    cv = new ContentValues();
                    cv.put("tname", cName0);
                    cv.put("ename", MapUtils.getString(map1, "ename"));
                    cv.put("tid", uuid);
                    cv.put("pid", "");
                    cv.put("icon", MapUtils.getString(map1, "cid"));
                    cv.put("headline", MapUtils.getString(map1, "headline"));
                    cv.put("num", MapUtils.getString(map1, "subnum"));
                    cv.put("status", "0");
                    cvList.add(cv);
                    tList0 = (List) MapUtils.get(map1, "tList");
                    for (Object o2 : tList0) {
                        map2 = (Map) o2;
                        cv = new ContentValues();
                        cv.put("tname", MapUtils.getString(map2, "tname"));
                        cv.put("ename", MapUtils.getString(map2, "ename"));
                        cv.put("tid", MapUtils.getString(map2, "tid"));
                        cv.put("pid", uuid);
                        cv.put("icon", MapUtils.getString(map2, "icon"));
                        cv.put("headline", MapUtils.getString(map2, "headline"));
                        cv.put("num", MapUtils.getString(map2, "subnum"));
                        cv.put("status", "0");
                        cvList.add(cv);
                    }
                }
            }
            if (cvList.size() > 0) {
                //批量数据入库
                app.getContentResolver().bulkInsert(uri,cvList.toArray(new ContentValues[cvList.size()]));
                MyPreferenceManager.writeBoolean(context, "pref_key_column_have_local_data", true);
            }
        }
        //记录更新时间
        LoadTimeStore.saveLoadTime(context, "pref_key_column_update_time");
        return true;
    }
}
