/*
 * Builds the two share strings for a comment thread: a page URL tagged with its variant, and a
 * picture path.
 */
package com.briteria.rsn.base.util;

/** Links handed to other apps when a comment thread is shared. */
public class ShareUrlHelper {

    /** url marked with the page variant ("wap" for phones, "www" for desktops). */
    public static String buildShareUrl(String url, String variant) {
        return url + "?from=" + variant;
    }

    /** Path of the thread's picture, beside the thread page (/board/first/second). */
    public static String buildSharePic(String boardId, String first, String second) {
        // For "b1", "7" and "9" this gives "/b1/7/9.png".
        return "/" + boardId + "/" + first + "/" + second + ".png";
    }
}
