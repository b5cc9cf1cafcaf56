/*
 * Adds nothing to ImageLoader2: each getInstance call returns a new loader with the given
 * placeholder and the base loading behaviour.
 */
package com.briteria.rsn.base.util.image;

import android.content.Context;
import android.graphics.Bitmap;

/** The loader of banner images in special-topic lists. */
public class BannerImageLoader extends ImageLoader2 {

    protected BannerImageLoader(Context context, Bitmap placeholder) {
        super(context, placeholder);
    }

    public static BannerImageLoader getInstance(Context context, Bitmap placeholder) {
        return new BannerImageLoader(context, placeholder);
    }
}
