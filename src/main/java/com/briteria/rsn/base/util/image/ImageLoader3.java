/*
 * Adds nothing to ImageLoader2: getInstance returns a new loader with the given placeholder;
 * rounding, if wanted, is set through setRounded.
 */
package com.briteria.rsn.base.util.image;

import android.content.Context;
import android.graphics.Bitmap;

/** The loader of user avatars. */
public class ImageLoader3 extends ImageLoader2 {

    protected ImageLoader3(Context context, Bitmap placeholder) {
        super(context, placeholder);
    }

    public static ImageLoader3 getInstance(Context context, Bitmap placeholder) {
        return new ImageLoader3(context, placeholder);
    }
}
