/*
 * Builds and reads result maps that carry an integer code under "code" and a payload under "data".
 * create puts both into a fresh HashMap. getCode reads the code back and falls back to
 * CODE_NO_RESULT (-1) when the map is null or holds no Number there. isSuccess compares that code
 * with 0, so a null map, or one whose code is missing, never counts as success.
 */
package com.briteria.util.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The result maps loaders and server helpers hand back: a code (0 = success, other values are
 * the caller's error codes, e.g. 2 = empty response, 3 = bad JSON) and the data.
 */
public class ResultUtils {

    public static final String KEY_CODE = "code";
    public static final String KEY_DATA = "data";

    /** Code reported for a missing (null) result. */
    public static final int CODE_NO_RESULT = -1;

    public static Map create(int code, Object data) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put(KEY_CODE, code);
        result.put(KEY_DATA, data);
        return result;
    }

    /** True when result is a result map with code 0; false for null. */
    public static boolean isSuccess(Map result) {
        return getCode(result) == 0;
    }

    /** The code of a result map, or CODE_NO_RESULT for null or a map without one. */
    public static int getCode(Map result) {
        if (result == null) {
            return CODE_NO_RESULT;
        }
        Object code = result.get(KEY_CODE);
        // Any Number works, whether stored as Integer or Long, because it is narrowed with
        // intValue.
        return code instanceof Number ? ((Number) code).intValue() : CODE_NO_RESULT;
    }

    /** The data of a result map, or null. */
    public static Object getData(Map result) {
        return result == null ? null : result.get(KEY_DATA);
    }
}
