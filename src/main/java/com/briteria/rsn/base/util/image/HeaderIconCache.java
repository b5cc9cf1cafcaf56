/*
 * An ImageLoader2 for list header pictures that can also report the header size, read from the
 * default header drawable, so a view can be sized before any image arrives.
 */
package com.briteria.rsn.base.util.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.briteria.rsn.R;

/** The loader of list header images (the wide picture on top of a list). */
public class HeaderIconCache extends ImageLoader2 {

    protected HeaderIconCache(Context context, Bitmap placeholder) {
        super(context, placeholder);
    }

    public static HeaderIconCache getInstance(Context context, Bitmap placeholder) {
        return new HeaderIconCache(context, placeholder);
    }

    /** {width, height} of a header image: the size of the default header picture. */
    public static int[] getImageSize(Context context) {
        Bitmap b = bitmapOf(context, R.drawable.base_list_header_default_icon);
        // Null when that drawable is not a bitmap; FitImageView.setImageSize then leaves its ratio
        // unchanged.
        return b == null ? null : new int[]{b.getWidth(), b.getHeight()};
    }
}
