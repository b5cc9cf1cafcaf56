/*
 * An ImageLoader2 whose only addition is a default placeholder, the picture-set icon drawable:
 * getDefault builds a loader with it and getPlaceholder returns the bitmap itself.
 */
package com.briteria.rsn.base.util.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.briteria.rsn.R;

/** The loader of picture-set and media images; its default placeholder is the picture-set icon. */
public class ImageOptions extends ImageLoader2 {

    protected ImageOptions(Context context, Bitmap placeholder) {
        super(context, placeholder);
    }

    public static ImageOptions getInstance(Context context, Bitmap placeholder) {
        return new ImageOptions(context, placeholder);
    }

    /** Options with the default placeholder. */
    public static ImageOptions getDefault(Context context) {
        return new ImageOptions(context, getPlaceholder(context));
    }

    /** The default placeholder picture. */
    public static Bitmap getPlaceholder(Context context) {
        // Null when that drawable is not a bitmap, and the default loader then shows no
        // placeholder image.
        return bitmapOf(context, R.drawable.biz_pics_set_item_icon);
    }
}
