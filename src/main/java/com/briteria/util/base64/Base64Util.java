/*
 * Converts text to and from Base64 by way of its bytes in the named charset, turning an unknown
 * charset into an unchecked exception.
 */
package com.briteria.util.base64;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/** Base64 of text in a given charset. Bad input or an unknown charset throws IllegalArgumentException. */
public class Base64Util {

    public static String encode(String value, String charsetName) {
        try {
            // NO_WRAP keeps the output on one line with no line breaks.
            return Base64.encodeToString(value.getBytes(charsetName), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String decode(String value, String charsetName) {
        try {
            // DEFAULT decoding accepts input with line breaks; malformed Base64 makes
            // Base64.decode throw IllegalArgumentException.
            return new String(Base64.decode(value, Base64.DEFAULT), charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
