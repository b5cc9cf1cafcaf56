/*
 * Holds the charset name passed to the text helpers.
 */
package com.briteria.util.charset;

/** Charset names used with TextUtil.getBytes. */
public class CharsetName {
    public static final String CHARSET_UTF_8 = "UTF-8";
}
