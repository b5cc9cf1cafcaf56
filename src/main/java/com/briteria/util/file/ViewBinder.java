/*
 * One-method contract for showing the image at a URL in a given ImageView.
 */
package com.briteria.util.file;

import android.widget.ImageView;

/** Shows the image at a URL in an ImageView (the image loaders implement it). */
public interface ViewBinder {
    void loadImage(String url, ImageView imageView);
}
