/*
 * Converts between the app's untyped maps and JSON, cursor rows and ContentValues, and reads such
 * maps leniently with defaults. fromJson and toJsonObject recurse into nested objects and lists
 * through convert and toJsonValue. cursorToList and cursorToListByKey both build their rows with
 * rowToMap, so both give the same value types.
 */
package com.briteria.util.data;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helpers for the loosely typed maps the app passes around: values parsed from the server's
 * JSON, rows read from the content provider and rows written back to it.
 */
public class MapUtils {

    /** The value under key, or null when the map is null or lacks it. */
    public static Object get(Map map, String key) {
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    /** The value under key as text: numbers and other values are turned into strings, a missing value gives "". */
    public static String getString(Map map, String key) {
        Object value = get(map, key);
        // JSONObject.NULL is checked as well, because maps filled straight from org.json can hold
        // that marker instead of null.
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        // Other values go through String.valueOf, e.g. a Long 42 gives "42".
        return value instanceof String ? (String) value : String.valueOf(value);
    }

    public static int getInt(Map map, String key, int defValue) {
        Object value = get(map, key);
        if (value instanceof Number) {
            // Numbers are cut to int by intValue, e.g. 3.9 gives 3.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Surrounding spaces are trimmed, so " 12 " gives 12, while "12.5" or "abc" gives
                // defValue.
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public static boolean getBoolean(Map map, String key, boolean defValue) {
        Object value = get(map, key);
        // Only a real Boolean counts; the string "true" gives defValue.
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    /** The nested map under key, or null when there is none. */
    public static Map getMap(Map map, String key) {
        Object value = get(map, key);
        // A JSONObject is not a Map, so this finds only nested values already converted, as
        // fromJson does.
        return value instanceof Map ? (Map) value : null;
    }

    /** Converts a JSON object into a HashMap: nested objects become maps, arrays lists; JSON null becomes null. */
    public static Map fromJson(JSONObject json) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // opt is used so that reading a key never throws; each value is converted before it is
            // stored.
            map.put(key, convert(json.opt(key)));
        }
        return map;
    }

    /** The same as fromJson(json): every caller asks for the nested values converted too. */
    public static Map fromJson(JSONObject json, boolean deep) {
        return fromJson(json);
    }

    private static Object convert(Object value) {
        // The JSON null marker becomes Java null, so the key stays in the map with a null value.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return fromJson((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                // Elements are converted one by one, so arrays inside arrays become lists inside
                // lists.
                list.add(convert(array.opt(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through unchanged.
        return value;
    }

    /** Converts a map (with nested maps and lists) into a JSON object. */
    public static JSONObject toJsonObject(Map map) {
        JSONObject json = new JSONObject();
        // A null map gives an empty object, never null.
        if (map == null) {
            return json;
        }
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            try {
                // Keys go through String.valueOf, so keys that are not strings become their text.
                json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            } catch (JSONException e) {
                // skip values JSON cannot hold (NaN, infinite numbers)
            }
        }
        return json;
    }

    private static Object toJsonValue(Object value) {
        if (value == null) {
            // Null becomes JSONObject.NULL so the key is kept with a JSON null; putting a Java
            // null would drop the key.
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            return toJsonObject((Map) value);
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object o : (List) value) {
                array.put(toJsonValue(o));
            }
            return array;
        }
        // Any other value is handed to JSONObject as it is.
        return value;
    }

    /**
     * Reads every row of the cursor (from its current start) into a list of column-name -> value
     * maps. Only the columns named in columns are read; null reads all. The cursor is not closed.
     */
    public static List<HashMap<String, Object>> cursorToList(Cursor cursor, String[] columns) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        // A null or closed cursor gives an empty list, never null.
        if (cursor == null || cursor.isClosed()) {
            return list;
        }
        String[] names = columns != null ? columns : cursor.getColumnNames();
        // moveToFirst makes reading begin at the first row whatever the cursor's position was, and
        // the cursor is left past the last row.
        if (cursor.moveToFirst()) {
            do {
                list.add(rowToMap(cursor, names));
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Like cursorToList, but a later row with the same value in column key replaces the earlier
     * one, so each key appears once (in first-seen order).
     */
    public static List<HashMap<String, Object>> cursorToListByKey(Cursor cursor, String[] columns, String key) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        if (cursor == null || cursor.isClosed()) {
            return list;
        }
        String[] names = columns != null ? columns : cursor.getColumnNames();
        // When the key column is missing, keyIndex is -1 and every row is added without merging.
        int keyIndex = cursor.getColumnIndex(key);
        HashMap<Object, Integer> positions = new HashMap<Object, Integer>();
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, Object> row = rowToMap(cursor, names);
                // Keys are compared as strings; a row whose key is NULL is always appended and
                // never merged.
                Object k = keyIndex >= 0 ? cursor.getString(keyIndex) : null;
                Integer at = k != null ? positions.get(k) : null;
                // For rows keyed A, B, A the result is [second A, B]: the later A takes the first
                // A's slot, keeping first-seen order.
                if (at != null) {
                    list.set(at, row);
                } else {
                    if (k != null) {
                        positions.put(k, list.size());
                    }
                    list.add(row);
                }
            } while (cursor.moveToNext());
        }
        return list;
    }

    private static HashMap<String, Object> rowToMap(Cursor cursor, String[] names) {
        HashMap<String, Object> row = new HashMap<String, Object>();
        for (String name : names) {
            // Columns the cursor does not have are skipped, so the row map simply lacks them.
            int index = cursor.getColumnIndex(name);
            if (index < 0) {
                continue;
            }
            switch (cursor.getType(index)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    // Integer columns are read as Long, so callers get Long values; getInt accepts
                    // any Number.
                    row.put(name, cursor.getLong(index));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    row.put(name, cursor.getDouble(index));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    row.put(name, cursor.getBlob(index));
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    row.put(name, null);
                    break;
                default:
                    // TEXT columns, and any other type, are read as strings.
                    row.put(name, cursor.getString(index));
            }
        }
        return row;
    }

    /** Puts every entry whose value is a plain value into ContentValues (nested maps and lists are left out). */
    public static ContentValues toContentValues(Map map) {
        ContentValues cv = new ContentValues();
        if (map == null) {
            return cv;
        }
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                // A null value is kept as an explicit NULL for that column rather than left out.
                cv.putNull(key);
            } else if (value instanceof Integer) {
                cv.put(key, (Integer) value);
            } else if (value instanceof Long) {
                cv.put(key, (Long) value);
            } else if (value instanceof Double || value instanceof Float) {
                // Floats are widened and stored as double.
                cv.put(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                cv.put(key, (Boolean) value);
            } else if (value instanceof byte[]) {
                cv.put(key, (byte[]) value);
            } else if (value instanceof String || value instanceof Number) {
                // Other Number types, such as Short or BigDecimal, are stored as their text; maps,
                // lists and other objects match no branch and are skipped.
                cv.put(key, String.valueOf(value));
            }
        }
        return cv;
    }
}
