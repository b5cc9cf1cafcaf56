/*
 * Flattens the grouped items shown so far, appends the items of a new page that are not docid
 * repeats, and regroups the whole list by day.
 */
package com.briteria.rsn.biz.pc.msg;

import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups the message centre's items by day (the date part of "ptime", else of "lmodify") into
 * ResultData(day, items) for MsgCenterAdapter, keeping the server's order.
 */
class MsgListGrouper {

    /** A new grouped list: the items of the groups shown (or null) followed by the new page's. */
    static List merge(List groups, List page) {
        List items = new ArrayList();
        if (groups != null) {
            for (Object group : groups) {
                items.addAll((List) ((ResultData) group).value);
            }
        }
        // Only items already shown seed the set; repeats within the shown groups are kept as they
        // are.
        Set<String> ids = new HashSet<String>();
        for (Object item : items) {
            ids.add(MapUtils.getString((Map) item, "docid"));
        }
        for (Object item : page) {
            String id = MapUtils.getString((Map) item, "docid");
            // An item with an empty docid is always appended, since it cannot be matched;
            // otherwise add returns false for an id already seen and the item is dropped.
            if (id.length() == 0 || ids.add(id)) {
                items.add(item);
            }
        }
        // Days keep the order in which they first appear, and items of the same day join one group
        // even when they are not adjacent.
        LinkedHashMap<String, List> byDay = new LinkedHashMap<String, List>();
        for (Object item : items) {
            String day = day((Map) item);
            List list = byDay.get(day);
            if (list == null) {
                list = new ArrayList();
                byDay.put(day, list);
            }
            list.add(item);
        }
        List result = new ArrayList();
        for (Map.Entry<String, List> e : byDay.entrySet()) {
            result.add(ResultData.create(e.getKey(), e.getValue()));
        }
        return result;
    }

    private static String day(Map item) {
        String time = MapUtils.getString(item, "ptime");
        if (time.length() < 10) {
            time = MapUtils.getString(item, "lmodify");
        }
        // The first ten characters form the key, so times on the same date share a group; when
        // neither field has ten characters, the day is the empty string.
        return time.length() < 10 ? "" : time.substring(0, 10);
    }
}
