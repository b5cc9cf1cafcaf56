/*
 * Turns the touch stream of an ImageViewTouch into gestures. A tap becomes a click, movement past
 * the touch slop fake-drags an enclosing ViewPager when there is one, a quick release flings the
 * image through a Scroller stepped by a posted runnable, and two fingers pinch-zoom around their
 * midpoint. Mode, last point, velocity tracker and drag offsets persist between calls, so
 * onImageTouchEvent must see each event of a gesture in order, starting with ACTION_DOWN.
 */
package com.briteria.rsn.base.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.briteria.util.touch.TouchHelper;

public class ImageTouchGestureHandler {
	/**
	 * Holds one of the TOUCH_MODE_* values: CLICK after a down, DRAG once movement passes
	 * touchSlop or a pinch ends, SCALE while two fingers pinch, IDLE between gestures.
	 */
	private int touchMode = 0;
	private final static int TOUCH_MODE_IDLE = 0;
	private final static int TOUCH_MODE_CLICK = 1;
	private final static int TOUCH_MODE_DRAG = 2;
	private final static int TOUCH_MODE_SCALE = 3;

	private final static int INVALID_POINTER = -1;

	/**
	 * INVALID_POINTER between gestures; compared in handlePointerUp to decide whether tracking
	 * must move to another finger.
	 */
	private int activePointerId = INVALID_POINTER;

	/**
	 * Last finger position during a gesture; during a fling it is reused as the Scroller's
	 * previous position, starting from 0,0.
	 */
	private PointF lastPoint = new PointF();
	/**
	 * Centre of the first two pointers when the pinch began, used as the zoom focus for the whole
	 * pinch.
	 */
	private PointF midPoint = new PointF();

	private float startSpan = 1.0f;

	private Scroller mScroller;

	/**
	 * Pixels the ViewPager actually scrolled on the last fake-drag step, which can differ from the
	 * requested delta at the pager's edges.
	 */
	private int lastDragDelta;

	/**
	 * Net pixels fake-dragged in this gesture; when it comes back to 0 the fake drag is ended.
	 */
	private int dragOffset;

	private VelocityTracker velocityTracker;

	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	/**
	 * Scale at the start of the pinch, or the clamped scale after one ends; zoom factors multiply
	 * this value.
	 */
	private float currentScale = 1.0f;

	private Runnable flingRunnable;

	public ImageTouchGestureHandler(Context context) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

		mScroller = new Scroller(context);
	}

	/**
	 * Averages pointers 0 and 1, so the event must carry at least two pointers.
	 */
	private void setMidPoint(PointF p, MotionEvent e) {
		float x = MotionEventCompat.getX(e, 0) + MotionEventCompat.getX(e, 1);
		float y = MotionEventCompat.getY(e, 0) + MotionEventCompat.getY(e, 1);

		p.set(x / 2, y / 2);
	}

	/**
	 * When the drag would carry dragOffset past zero, only dragOffset is dragged so the pager
	 * lands exactly back where it started. Example: dragOffset 30, delta 50 gives (30-50)*30 < 0,
	 * so 30 is dragged, scrollX falls by 30, dragOffset becomes 0 and the caller ends the fake
	 * drag.
	 */
	private void dragViewPager(ViewPager viewPager, float delta) {
		if (delta != 0) {
			float adjustedDelta;

			if (dragOffset != 0 && (dragOffset - delta) * dragOffset < 0)
				adjustedDelta = dragOffset;
			else
				adjustedDelta = delta;

			int previousScrollX = viewPager.getScrollX();

			viewPager.fakeDragBy(adjustedDelta);

			// Note this is not the delta we get passed.

			lastDragDelta = viewPager.getScrollX() - previousScrollX;

			// Increase it by the amount it was changed so we can subsequently
			// decrease it.

			dragOffset += lastDragDelta;
		}
	}

	/**
	 * When the tracked finger lifts, tracking moves to the other of the first two pointers, and
	 * lastPoint is reseated there so the next move does not jump. Velocity history is cleared
	 * because it belonged to the old finger.
	 */
	private void handlePointerUp(MotionEvent event) {
		final int pointerIndex = MotionEventCompat.getActionIndex(event);
		final int pointerId = MotionEventCompat.getPointerId(event,
				pointerIndex);

		if (pointerId == activePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.

			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastPoint.set(MotionEventCompat.getX(event, newPointerIndex),
					MotionEventCompat.getY(event, newPointerIndex));
			activePointerId = MotionEventCompat.getPointerId(event,
					newPointerIndex);
			if (velocityTracker != null)
				velocityTracker.clear();
		}
	}

	/**
	 * Euclidean distance between pointers 0 and 1; for example (0,0) and (30,40) give 50.
	 */
	private float pointerSpan(MotionEvent event) {
		float x = MotionEventCompat.getX(event, 0)
				- MotionEventCompat.getX(event, 1);
		float y = MotionEventCompat.getY(event, 0)
				- MotionEventCompat.getY(event, 1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Stops the Scroller and drops the queued runnable so no further panBy steps run.
	 */
	private void cancelFling(ImageViewTouch view) {
		mScroller.forceFinished(true);

		if (flingRunnable != null) {
			view.removeCallbacks(flingRunnable);
			flingRunnable = null;
		}
	}

	/**
	 * The Scroller starts at 0,0, and each limit is how far the bitmap overhangs the view, allowed
	 * only on the side the velocity points to. Example: bitmap 1500 wide in a 1000-wide view with
	 * velocityX 800 gives minX 0 and maxX 500.
	 */
	private void fling(ImageViewTouch v, int velocityX, int velocityY) {
		final RectF bounds = v.getBitmapRect();

		final int startX = 0, startY = 0;

		final int minX, maxX, minY, maxY;

		minX = velocityX < 0 ? -(int) Math.max(0, bounds.width() - v.getWidth())
				: 0;
		maxX = velocityX > 0 ? (int) Math.max(0, bounds.width() - v.getWidth())
				: 0;
		minY = velocityY > 0 ? 0
				: -(int) Math.max(0, bounds.height() - v.getHeight());
		maxY = velocityY > 0 ? (int) Math
				.max(0, bounds.height() - v.getHeight()) : 0;

		// FlingRunnable measures each step from lastPoint, so it must match the Scroller's start.
		lastPoint.set(0, 0);

		mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
				maxY);

		flingRunnable = new FlingRunnable(this, v);

		v.post(flingRunnable);

		v.invalidate();
	}

	public void onImageTouchIdle(ImageViewTouch view) {
	}

	/**
	 * Returns true for every event, so the view consumes the whole gesture.
	 */
	public boolean onImageTouchEvent(ImageViewTouch v, MotionEvent event) {
		ViewPager viewPager = v.getViewPager();

		// A new down discards the previous tracker so velocity reflects only this gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& velocityTracker != null) {
			velocityTracker.clear();
			velocityTracker = null;
		}
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();

		velocityTracker.addMovement(event);

		// ANDing the raw action with its masked form yields the masked action, so pointer-index
		// bits cannot hide ACTION_POINTER_DOWN or ACTION_POINTER_UP.
		switch (event.getAction() & MotionEventCompat.getActionMasked(event)) {
		case MotionEvent.ACTION_DOWN:

			cancelFling(v);

			lastPoint.set(event.getX(), event.getY());

			touchMode = TOUCH_MODE_CLICK;

			return true;

		case MotionEvent.ACTION_UP: {

			if (touchMode == TOUCH_MODE_CLICK)
				v.performClick();
			else if (touchMode == TOUCH_MODE_DRAG) {
				if (viewPager != null && viewPager.isFakeDragging()) {
					viewPager.endFakeDrag();
				} else {
					// Velocity in pixels per second, capped at maxFlingVelocity.
					velocityTracker.computeCurrentVelocity(1000,
							maxFlingVelocity);

					int velocityX = (int) velocityTracker.getXVelocity();
					int velocityY = (int) velocityTracker.getYVelocity();

					// A fling starts when either axis beats the minimum; the slower axis is
					// zeroed. With a minimum of 50, (900, 30) flings only horizontally. The signs
					// are flipped here and flipped back by FlingRunnable's panBy.
					if (Math.abs(velocityX) > minFlingVelocity
							|| Math.abs(velocityY) > minFlingVelocity) {
						if (Math.abs(velocityX) <= minFlingVelocity)
							velocityX = 0;

						if (Math.abs(velocityY) <= minFlingVelocity)
							velocityY = 0;

						fling(v, -velocityX, -velocityY);
					} else
						v.center(true, true, 200f);
				}
			} else
				v.center(true, true, 200f);

			// Resets all gesture state so the next ACTION_DOWN starts clean; the same reset closes
			// the method for actions that break out of the switch.
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			activePointerId = INVALID_POINTER;
			touchMode = TOUCH_MODE_IDLE;
			if (viewPager != null && viewPager.isFakeDragging())
				viewPager.endFakeDrag();
			lastDragDelta = 0;
			dragOffset = 0;

			return true;
		}

		case MotionEvent.ACTION_MOVE:

			// lastPoint is not moved while in CLICK, so the slop test measures from the down
			// position.
			if (touchMode == TOUCH_MODE_CLICK) {
				float x = event.getX();
				float y = event.getY();

				float dx = x - lastPoint.x;
				float dy = y - lastPoint.y;

				if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
					touchMode = TOUCH_MODE_DRAG;
					if (viewPager != null)
						viewPager.beginFakeDrag();
				}
			}

			// While the pager is being fake-dragged, horizontal movement goes to it. After
			// dragOffset returns to 0 and the fake drag ends, later DRAG moves only reach the
			// SCALE check below.
			if (touchMode == TOUCH_MODE_DRAG && viewPager != null
					&& viewPager.isFakeDragging()) {
				float x = event.getX();
				float y = event.getY();

				dragViewPager(viewPager,
						(x - lastPoint.x) - (float) lastDragDelta);

				lastPoint.set(x, y);

				if (dragOffset == 0) {
					viewPager.endFakeDrag();
					lastDragDelta = 0;
					dragOffset = 0;
				}

				return true;
			}

			// A pinch zooms from the scale it began at, by how far the fingers have spread since.
			if (touchMode == TOUCH_MODE_SCALE)
				v.zoomTo(currentScale * pointerSpan(event) / startSpan,
						midPoint.x, midPoint.y, 0f);

			return true;

		case MotionEvent.ACTION_POINTER_DOWN: {
			// A pinch starts only with two pointers and a span above 10 pixels. Otherwise control
			// breaks to the reset at the end of the method, which ends the gesture.
			if (TouchHelper.getInstance().getPointerCount(event) == 2f) {
				activePointerId = MotionEventCompat.getPointerId(event, 0);

				touchMode = TOUCH_MODE_SCALE;

				startSpan = pointerSpan(event);

				if (startSpan > 10f) {
					setMidPoint(midPoint, event);
					currentScale = v.getScale();

					return true;
				}
			}

			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			handlePointerUp(event);

			// With two pointers reported, a scale below 1 animates back to 1 and one at or above
			// getMaxScale animates to the maximum. Both use a 200 duration, and the remaining
			// finger then counts as a drag.
			if (TouchHelper.getInstance().getPointerCount(event) == 2f) {
				float scale = v.getScale();

				if (scale < 1f) {
					currentScale = 1f;

					v.zoomTo(1f, midPoint.x, midPoint.y, 200f);
				} else if (scale >= v.getMaxScale()) {
					currentScale = v.getMaxScale();

					v.zoomTo(v.getMaxScale(), midPoint.x, midPoint.y, 200f);
				}

				touchMode = TOUCH_MODE_DRAG;
			}

			return true;
		}
		}

		// Reached only through break, such as for ACTION_CANCEL or a pointer-down that starts no
		// pinch.
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		activePointerId = INVALID_POINTER;
		touchMode = TOUCH_MODE_IDLE;
		v.center(true, true, 200f);
		if (viewPager != null && viewPager.isFakeDragging())
			viewPager.endFakeDrag();
		lastDragDelta = 0;
		dragOffset = 0;

		return true;
	}

	/**
	 * Each run advances the shared Scroller, pans the view by the change since lastPoint and posts
	 * itself again. When the Scroller reports it is finished, it cancels the fling instead.
	 */
	class FlingRunnable implements Runnable {
		final ImageTouchGestureHandler owner;
		final ImageViewTouch view;

		FlingRunnable(ImageTouchGestureHandler owner, ImageViewTouch v) {
			this.owner = owner;
			view = v;
		}

		@Override
		public void run() {
			if (ImageTouchGestureHandler.getScroller(owner)
					.computeScrollOffset()) {
				float deltaX = (ImageTouchGestureHandler.getScroller(owner)
						.getCurrX() - (ImageTouchGestureHandler
						.getLastPoint(owner).x));
				float deltaY = ImageTouchGestureHandler.getScroller(owner)
						.getCurrY()
						- ImageTouchGestureHandler.getLastPoint(owner).y;

				ImageTouchGestureHandler.getLastPoint(owner)
						.set(ImageTouchGestureHandler.getScroller(owner)
								.getCurrX(), ImageTouchGestureHandler
								.getScroller(owner).getCurrY());

				// Negating undoes the sign flip applied when the fling velocities were passed to
				// the Scroller.
				view.panBy(-deltaX, -deltaY);
				view.post(this);
			} else
				ImageTouchGestureHandler.stopFling(owner, view);
		}
	}

	/**
	 * Static accessors that FlingRunnable uses to reach the owner's scroller, last point and
	 * cancelFling.
	 */
	static Scroller getScroller(ImageTouchGestureHandler owner) {
		return owner.mScroller;
	}

	static PointF getLastPoint(ImageTouchGestureHandler owner) {
		return owner.lastPoint;
	}

	static void stopFling(ImageTouchGestureHandler owner, ImageViewTouch v) {
		owner.cancelFling(v);
	}
	
}
