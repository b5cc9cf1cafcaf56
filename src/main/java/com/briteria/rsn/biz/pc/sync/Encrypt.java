/*
 * Wraps one helper call so the upload encodes its JSON in a single place.
 */
package com.briteria.rsn.biz.pc.sync;

import com.briteria.util.base64.Base64Util;

/** Encodes the sync upload's JSON for the form field "data": Base64 of its UTF-8 bytes. */
public class Encrypt {
    public static String encrypt(String text) {
        return Base64Util.encode(text, "UTF-8");
    }
}
