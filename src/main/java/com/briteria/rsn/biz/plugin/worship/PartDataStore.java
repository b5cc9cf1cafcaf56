/*
 * Fetches one page of a unit's sub-units from the server as a JSON array and turns each entry into
 * a plain map, then writes those maps into the PART table through the content provider. The maps
 * from load are the input save expects, so load runs first and save after it with the same
 * columnId. The firstPage flag passed to save decides whether the parent's old rows are wiped or
 * kept. init does no work.
 */
package com.briteria.rsn.biz.plugin.worship;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.sys.SystemInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The unit tree: pages of a unit's sub-units from the server, kept in table PART (ID, NAME,
 * PARENTID, HASCHILD, CONTACTCOUNT), which the part lists read.
 */
public class PartDataStore {
    /** Nothing to prepare: the provider creates PART, and rows kept from earlier show at once. */
    public static void init(Context context, String columnId) {
    }

    /**
     * One page of columnId's sub-units from the server (blocking): a result map whose data is a
     * List of maps {id, name, parentId, hasChild (int), contactCount (int)}; code 1 when the
     * server can't be reached or answers nonsense.
     */
    public static Map load(Context context, String columnId, int offset, int limit) {
        // columnId is escaped with Uri.encode while offset and limit go in as plain numbers, e.g.
        // columnId "-1001", offset 20, limit 20 gives "...parentId=-1001&start=20&limit=20".
        String url = SystemInfo.getUpdateUrl(context) + "/phone/part!list.action?parentId="
                + Uri.encode(columnId) + "&start=" + offset + "&limit=" + limit;
        String body = HttpUtil.get(context, url);
        // A null body from HttpUtil.get means there was no usable answer, so the caller gets code
        // 1 with no data.
        if (body == null) {
            return ResultUtils.create(1, null);
        }
        try {
            JSONArray array = new JSONArray(body);
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Map<String, Object> item = new HashMap<String, Object>();
                // getString throws when "id" or "name" is missing, and the catch below then turns
                // the whole page into code 1; the counts use optInt, which gives 0 when absent.
                item.put("id", o.getString("id"));
                item.put("name", o.getString("name"));
                // The parent is taken from the request rather than from the server's entry.
                item.put("parentId", columnId);
                item.put("hasChild", o.optInt("hasChild"));
                item.put("contactCount", o.optInt("contactCount"));
                items.add(item);
            }
            return ResultUtils.create(0, items);
        } catch (Exception e) {
            return ResultUtils.create(1, null);
        }
    }

    /**
     * Stores a page of columnId's sub-units: the first page replaces the unit's rows, a later page
     * is added (a unit already kept is replaced). A null list changes nothing.
     */
    public static void save(Context context, String columnId, List items, boolean firstPage) {
        if (items == null) {
            return;
        }
        Uri uri = BaseContentProvider.getUri("PART");
        if (firstPage) {
            // On the first page every row of this parent is deleted, so units the server no longer
            // lists disappear from the table.
            context.getContentResolver().delete(uri, "PARENTID=?", new String[] {columnId});
        }
        ContentValues[] rows = new ContentValues[items.size()];
        for (int i = 0; i < items.size(); i++) {
            Map item = (Map) items.get(i);
            String id = String.valueOf(item.get("id"));
            if (!firstPage) {
                // On later pages each unit is deleted by parent and id before the insert, so a
                // unit sent on two pages is kept only once.
                context.getContentResolver().delete(uri, "PARENTID=? AND ID=?", new String[] {columnId, id});
            }
            ContentValues values = new ContentValues();
            values.put("ID", id);
            values.put("NAME", String.valueOf(item.get("name")));
            values.put("PARENTID", columnId);
            // The casts need Integer values, which load provides because optInt results are
            // autoboxed.
            values.put("HASCHILD", (Integer) item.get("hasChild"));
            values.put("CONTACTCOUNT", (Integer) item.get("contactCount"));
            rows[i] = values;
        }
        // The whole page goes in with one bulkInsert; an empty list inserts nothing, but on the
        // first page the delete has already run.
        context.getContentResolver().bulkInsert(uri, rows);
    }
}
