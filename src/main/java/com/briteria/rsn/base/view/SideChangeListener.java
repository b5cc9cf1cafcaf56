/*
 * Receives open or closed changes for a left and a right side.
 */
package com.briteria.rsn.base.view;

public interface SideChangeListener {
    void onLeftChanged(boolean opened);

    void onRightChanged(boolean opened);
}
