/*
 * Robolectric tests of the map-based helpers. MapUtils turns server JSON into Maps and Lists,
 * reads values leniently and turns them back into JSON. ResultUtils wraps a code with its data.
 * Link builds SQL where clauses with placeholders.
 */
package com.briteria.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briteria.util.db.Link;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResultParsingTest {

    @Test
    public void serverJsonBecomesMapsAndListsAndValuesReadAsText() throws Exception {
        // With true as the second argument, the nested array is expected to come back as a List
        // whose items are Maps.
        Map root = MapUtils.fromJson(new JSONObject(
                "{\"10120\":[{\"docid\":\"A1\",\"replyCount\":12,\"hasImg\":true,\"sub\":null}],\"n\":\"7\"}"), true);
        List items = (List) MapUtils.get(root, "10120");
        Map item = (Map) items.get(0);
        assertEquals("A1", MapUtils.getString(item, "docid"));
        // getString reads non-string values as text, so the number 12 gives "12". A JSON null and
        // an absent key both give an empty string, not null.
        assertEquals("12", MapUtils.getString(item, "replyCount"));
        assertEquals("", MapUtils.getString(item, "sub"));
        assertEquals("", MapUtils.getString(item, "missing"));
        assertTrue(MapUtils.getBoolean(item, "hasImg", false));
        // getInt parses the string "7" to 7 and gives the caller's default, here -1, for an absent
        // key.
        assertEquals(7, MapUtils.getInt(root, "n", 0));
        assertEquals(-1, MapUtils.getInt(root, "missing", -1));
        // and back to JSON
        assertEquals("A1", MapUtils.toJsonObject(root).getJSONArray("10120").getJSONObject(0).getString("docid"));
    }

    @Test
    public void resultCodesAndData() {
        // Code 0 counts as success and any other code, such as 3, does not. A null result is
        // expected to read as a failure with null data, without throwing.
        Map ok = ResultUtils.create(0, "x");
        assertTrue(ResultUtils.isSuccess(ok));
        assertEquals("x", ResultUtils.getData(ok));
        assertFalse(ResultUtils.isSuccess(ResultUtils.create(3, null)));
        assertEquals(3, ResultUtils.getCode(ResultUtils.create(3, null)));
        assertFalse(ResultUtils.isSuccess(null));
        assertNull(ResultUtils.getData(null));
    }

    @Test
    public void linkAddsPlaceholdersOnlyToBareColumns() {
        // A clause that already has an operator and a placeholder is kept as it is. A bare column
        // name gets "=?" added, and or() joins two clauses with " or ".
        assertEquals("article_read_date<?", new Link().add("article_read_date<?").toString());
        assertEquals("tid=? or tid=?", new Link().add("tid").or().add("tid").toString());
    }
}
