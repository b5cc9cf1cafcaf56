/*
 * Single-method callback invoked when an operation reports completion.
 */
package com.briteria.rsn.base.view;

public interface FinishCallback {
    void onFinished();
}
