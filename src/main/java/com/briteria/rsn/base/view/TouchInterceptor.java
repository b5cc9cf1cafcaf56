/*
 * Asks an implementer whether a touch event in a given direction is intercepted.
 */
package com.briteria.rsn.base.view;

import android.view.MotionEvent;

public interface TouchInterceptor {

	boolean interceptsTouch(MotionEvent e, boolean right);
}
