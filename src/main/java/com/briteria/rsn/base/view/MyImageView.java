/*
 * Adds no behaviour to ImageView. Its three constructors pass their arguments straight on, so it
 * can be built in code or inflated from XML.
 */
package com.briteria.rsn.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The app's list image view: an ImageView the image loaders fill. */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
