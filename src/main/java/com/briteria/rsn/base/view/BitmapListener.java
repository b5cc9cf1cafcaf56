/*
 * Callback interface that receives a Bitmap once it is ready.
 */
package com.briteria.rsn.base.view;

import android.graphics.Bitmap;

public interface BitmapListener {
	void onBitmapReady(Bitmap bitmap);
}
