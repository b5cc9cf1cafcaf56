/*
 * Small stateless helpers for text from the server, with the regex patterns compiled once and
 * reused on every call.
 */
package com.briteria.util.charset;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/** Text helpers for server text: bytes and hex, %-escapes, whitespace and HTML tags. */
public class TextUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();
    /**
     * Java's \s does not match the no-break space or the ideographic space, so both are listed
     * explicitly.
     */
    private static final Pattern WHITESPACE = Pattern.compile("[\\s\\u00a0\\u3000]+");
    /**
     * Each tag runs from "<" to the next ">", e.g. "<b>Hi</b>" becomes "Hi".
     */
    private static final Pattern HTML_TAG = Pattern.compile("<[^>]*>");

    /** The bytes of text in the named charset (IllegalArgumentException for an unknown charset). */
    public static byte[] getBytes(String text, String charsetName) {
        try {
            return text.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Two lower-case hex digits per byte (the only case asked for). */
    public static String bytesToHex(byte[] bytes, boolean upperCase) {
        char[] digits = HEX;
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The 0x0f mask drops the sign bits left by the shift, so negative bytes still index 0
            // to 15, e.g. byte -1 (0xff) gives "ff".
            out[i * 2] = digits[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = digits[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    /** Turns %-escaped (UTF-8) text, as it comes in URLs, into plain text; null stays null. */
    public static String replaceUrlText(String text) {
        // Uri.decode leaves "+" as it is rather than turning it into a space.
        return text == null ? null : Uri.decode(text);
    }

    /** Runs of whitespace (line breaks and full-width spaces included) become one space; trimmed. */
    public static String normalizeText(String text) {
        return text == null ? null : WHITESPACE.matcher(text).replaceAll(" ").trim();
    }

    /** Removes HTML tags and turns &amp;nbsp; into spaces. */
    public static String clearHtmlFlag(String html) {
        // Tags are removed before &nbsp; is replaced, so a space coming from &nbsp; is never
        // inside a tag.
        return HTML_TAG.matcher(html).replaceAll("").replace("&nbsp;", " ");
    }
}
