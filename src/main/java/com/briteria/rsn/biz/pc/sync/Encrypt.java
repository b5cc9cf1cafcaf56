package com.briteria.rsn.biz.pc.sync;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/** Encodes the sync upload's JSON for the form field "data": Base64 of its UTF-8 bytes. */
public class Encrypt {
    public static String encrypt(String text) {
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
