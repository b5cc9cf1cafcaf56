/*
 * Holds an immutable pairing of a key object with the object that belongs to it. create is a
 * static shorthand for the constructor.
 */
package com.briteria.util.data;

/**
 * A pair: data is the key (a group map, a title or a flag) and value what belongs to it
 * (usually the group's child list).
 */
public class ResultData {

    public final Object data;
    public final Object value;

    public ResultData(Object data, Object value) {
        this.data = data;
        this.value = value;
    }

    public static ResultData create(Object data, Object value) {
        return new ResultData(data, value);
    }
}
