/*
 * One shared helper that reads finger data from a MotionEvent for touch-handling code. It keeps no
 * state, and each call only reads the event it is given.
 */
package com.briteria.util.touch;

import android.view.MotionEvent;

/** Reads multi-touch details from MotionEvents. */
public class TouchHelper {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final TouchHelper INSTANCE = new TouchHelper();

    public static TouchHelper getInstance() {
        return INSTANCE;
    }

    /** How many fingers are down. */
    public int getPointerCount(MotionEvent event) {
        // Counts every pointer in the event, including one that is being lifted in this event.
        return event.getPointerCount();
    }
}
