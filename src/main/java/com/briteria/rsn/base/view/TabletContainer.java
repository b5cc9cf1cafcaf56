// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.rsn.base.view;

import android.content.Context;
import android.widget.FrameLayout;

/** Holds a fragment's content on a tablet (centred, with a limited width set by its owner). */
public class TabletContainer extends FrameLayout {

    /**
     * With only a Context constructor, it can be created in code but not by layout inflation.
     */
    public TabletContainer(Context context) {
        super(context);
    }
}
