/*
 * startDrag draws the cell into a bitmap and shows it in its own window of the same size. The
 * window is placed so the point the finger touched stays under the finger. moveTo repositions it
 * at most once per dragDelay, and stopDrag removes it. startDrag calls stopDrag first, so only one
 * floating image exists at a time.
 */
package com.briteria.rsn.base.view.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 拖动帮助：把被拖动的Cell画成一张浮动图片，跟随手指移动
 */
public class DragHelper {
	private final Context context;
	private final WindowManager windowManager;
	private ImageView floatView;
	private WindowManager.LayoutParams params;
	/**
	 * Left at 0, every move is applied.
	 */
	private int dragDelay;
	private long lastMoveTime;
	private float offsetX;
	private float offsetY;

	public DragHelper(Context context) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Least time in ms between two moves of the floating image.
	 */
	public void setDragDelay(int delay) {
		dragDelay = delay;
	}

	/**
	 * Shows a copy of the cell where it is, under the finger of the given event.
	 */
	public void startDrag(BasicCellView cell, MotionEvent event) {
		stopDrag();
		int w = cell.getWidth();
		int h = cell.getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(bitmap));
		floatView = new ImageView(context);
		floatView.setImageBitmap(bitmap);
		floatView.setAlpha(0.8f);
		// This is the touch point inside the cell. Example: a touch at (30,40) in the cell and
		// (330,540) on screen places the window at (300,500).
		offsetX = event.getX();
		offsetY = event.getY();
		params = new WindowManager.LayoutParams(w, h, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// A TYPE_APPLICATION window needs the token of the window it floats over.
		params.token = cell.getWindowToken();
		params.x = (int) (event.getRawX() - offsetX);
		params.y = (int) (event.getRawY() - offsetY);
		try {
			windowManager.addView(floatView, params);
		} catch (RuntimeException e) {
			// no window to float over (e.g. the activity is going away): drag without the image
			floatView = null;
		}
		lastMoveTime = SystemClock.uptimeMillis();
	}

	/**
	 * Moves the floating image to a raw (screen) point.
	 */
	public void moveTo(PointF rawPoint) {
		if (floatView == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// Example: with a delay of 20ms, a move 12ms after the last one is skipped and the image
		// stays where it is.
		if (now - lastMoveTime < dragDelay) {
			return;
		}
		lastMoveTime = now;
		params.x = (int) (rawPoint.x - offsetX);
		params.y = (int) (rawPoint.y - offsetY);
		windowManager.updateViewLayout(floatView, params);
	}

	public void stopDrag() {
		if (floatView != null) {
			windowManager.removeView(floatView);
			floatView = null;
		}
	}
}
