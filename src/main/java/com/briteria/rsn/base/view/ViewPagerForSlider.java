/*
 * ViewPager that answers TouchInterceptor and ScrollInterceptor queries about whether a horizontal
 * gesture belongs to the pager or to its registered interceptors. It can force its height from its
 * width by an aspect ratio, and it draws decor children such as title and tab strips above the
 * pages. The decors fade in while touched and fade out when the gesture lifts or moves past the
 * paging slop. setAdapter is deferred until the view is attached to a window. The down time
 * recorded in onInterceptTouchEvent is the key that canScroll passes to the interceptors.
 */
package com.briteria.rsn.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.briteria.rsn.R;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerForSlider extends ViewPagerWithIndicator implements
		TouchInterceptor, ScrollInterceptor {
	/**
	 * Height-to-width ratio; 0 leaves measuring to the superclass.
	 */
	private float aspectRatio;
	/**
	 * Number of decor children, recounted on every layout pass.
	 */
	private int decorCount;
	/**
	 * Visibility last applied to the decors; calls asking for the same value return early.
	 */
	private boolean decorsVisible;
	/**
	 * False during the superclass pass so drawChild skips decors; true while dispatchDraw draws
	 * them afterwards.
	 */
	private boolean drawingDecors;
	private List<ScrollInterceptor> scrollInterceptors;
	/**
	 * Adapter held until the view is attached, then applied in onAttachedToWindow.
	 */
	private PagerAdapter pendingAdapter;
	/**
	 * Down time of the current gesture, set on ACTION_DOWN in onInterceptTouchEvent.
	 */
	private long keyDownTime;

	/**
	 * Down position of the current gesture; movement beyond minSlidingDistance from it hides the
	 * decors.
	 */
	private float xPos;
	private float yPos;
	private int minSlidingDistance;

	public ViewPagerForSlider(Context context) {
		super(context);
		init();
	}

	public ViewPagerForSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		scrollInterceptors = new ArrayList<ScrollInterceptor>();

		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child
					.getLayoutParams();

			if (lp.isDecor) {

				child.setVisibility(View.VISIBLE);
				Animation a = AnimationUtils.loadAnimation(getContext(),
						R.anim.fade_out_fast);
				int duration = getResources().getInteger(
						android.R.integer.config_mediumAnimTime);
				a.setDuration(duration);
				child.startAnimation(a);
			}
		}

		// The paging touch slop is the distance that counts as a slide in onInterceptTouchEvent.
		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		minSlidingDistance = ViewConfigurationCompat
				.getScaledPagingTouchSlop(configuration);

	}

	/**
	 * Stops at the first interceptor that claims the scroll, in registration order; an empty list
	 * yields false.
	 */
	private boolean anyInterceptsScroll(long downTime, boolean right) {
		for (ScrollInterceptor si : scrollInterceptors)
			if (si.interceptsScroll(downTime, right))
				return true;
		return false;
	}

	private void setDecorsVisible(boolean visible) {
		setDecorsVisibleAnimated(visible, true);
	}

	/**
	 * Only decors whose visibility differs from the request are changed. Without animation, any
	 * running fade is cleared so the change shows at once.
	 */
	private void setDecorsVisibleAnimated(boolean visible, boolean animate) {
		if (decorsVisible == visible)
			return;

		decorsVisible = visible;

		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child
					.getLayoutParams();

			if (lp.isDecor && (child.getVisibility() == View.VISIBLE) != visible) {

				child.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

				if (animate) {
					Animation a = AnimationUtils.loadAnimation(getContext(),
							visible ? R.anim.fade_in_fast : R.anim.fade_out_fast);
					int duration = getResources().getInteger(
							android.R.integer.config_mediumAnimTime);
					a.setDuration(duration);
					child.startAnimation(a);
				} else
					child.clearAnimation();
			}
		}
	}

	/**
	 * Negative ratios clamp to 0, which switches aspect-driven measuring off.
	 */
	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = Math.max(0, aspectRatio);
		requestLayout();
	}

	/**
	 * Registering the same interceptor twice has no effect.
	 */
	public void addScrollInterceptor(ScrollInterceptor scrollInterceptor) {
		if (!scrollInterceptors.contains(scrollInterceptor))
			scrollInterceptors.add(scrollInterceptor);
	}

	/**
	 * Both colours are the default entries of themed colour state lists and are applied only to
	 * decor children.
	 */
	public void applyTheme(Theme theme) {
		int titleColor = theme
				.getColorStateList(getContext(), R.color.base_list_title_color)
				.getDefaultColor();

		int tabIndicatorColor = theme.getColorStateList(getContext(),
				R.color.base_pager_strip_indicator_color).getDefaultColor();

		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child
					.getLayoutParams();

			if (!lp.isDecor)
				continue;

			if (child instanceof PagerTitleStrip) {
				PagerTitleStrip strip = (PagerTitleStrip) child;

				strip.setTextColor(titleColor);

				theme.setBackground(strip, R.drawable.base_pager_title_strip_bg);
			}
			// This is a separate if rather than an else-if because PagerTabStrip extends
			// PagerTitleStrip, so a tab strip gets the title styling and the indicator colour.
			if (child instanceof PagerTabStrip) {
				PagerTabStrip strip = (PagerTabStrip) child;

				strip.setTabIndicatorColor(tabIndicatorColor);
			}
		}
	}

	/**
	 * With 0 or 1 pages it returns false. It also returns false on the first page for a rightward
	 * scroll when the first child starts at or after scrollX, and on the last page for a leftward
	 * scroll when the last child starts at or before scrollX. Every other case returns true.
	 */
	@Override
	public boolean interceptsScroll(long downTime, boolean right) {
		PagerAdapter pagerAdapter = getAdapter();

		int count = pagerAdapter == null ? 0 : pagerAdapter.getCount();

		if (count <= 1)
			return false;

		int current = getCurrentItem();

		if (current == 0) {
			// decorCount is never negative, so the index is 0 and the first child is checked.
			View child = getChildAt(Math.max(0, 0 - decorCount));

			if (child != null && right && child.getLeft() >= getScrollX())

				return false;
		} else if (current == count - 1) {
			View child = getChildAt(getChildCount() - 1);

			if (child != null && !right && child.getLeft() <= getScrollX())
				return false;
		}

		return true;
	}

	@Override
	public boolean interceptsTouch(MotionEvent event, boolean right) {
		// Touches above the action-bar height return true at once. Below it, the result is true
		// only when neither a registered interceptor nor this pager claims the scroll.
		if (event.getY() < getResources().getDimension(
				R.dimen.base_action_bar_height))
			return true;

		long downTime = event.getDownTime();

		return !anyInterceptsScroll(downTime, right)
				&& !interceptsScroll(downTime, right);
	}

	public void removeScrollInterceptor(ScrollInterceptor scrollInterceptor) {
		scrollInterceptors.remove(scrollInterceptor);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		boolean canScroll = super.canScroll(v, checkV, dx, x, y);

		// Registered interceptors may also claim the scroll of the current gesture.
		if (!canScroll)
			canScroll = anyInterceptsScroll(keyDownTime, dx > 0);

		return canScroll;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		drawingDecors = false;
		super.dispatchDraw(canvas);
		drawingDecors = true;

		long drawingTime = getDrawingTime();

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			final ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child
					.getLayoutParams();
			if (!lp.isDecor)
				continue;
			if (child.getVisibility() == View.VISIBLE
					|| child.getAnimation() != null)
				drawChild(canvas, child, drawingTime);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Decor views are skipped during the regular pass and drawn afterwards
		// by dispatchDraw, so they end up on top.
		ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child
				.getLayoutParams();
		if (lp.isDecor && !drawingDecors)
			return false;
		return super.drawChild(canvas, child, drawingTime);
	}

	/**
	 * Applies any deferred adapter first, then shows the decors without animation, since
	 * onFinishInflate left them invisible.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (pendingAdapter != null) {
			super.setAdapter(pendingAdapter);
			pendingAdapter = null;
		}

		setDecorsVisibleAnimated(true, false);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		setDecorsVisible(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child
					.getLayoutParams();

			if (lp.isDecor)
				child.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only records gesture state and may hide the decors; the interception decision is always the
	 * superclass's.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		Log.d("ViewPagerForSlider", "onInterceptTouchEvent");
		final int action = event.getAction();
		float x, y;
		float dx, dy;
		float xDiff, yDiff;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			keyDownTime = event.getDownTime();

			xPos = event.getX();
			yPos = event.getY();

		}

			break;
		case MotionEvent.ACTION_MOVE: {
			x = event.getX();
			y = event.getY();
			dx = x - xPos;
			dy = y - yPos;
			xDiff = Math.abs(dx);
			yDiff = Math.abs(dy);

			// Movement past the paging slop on either axis hides the decors, for example 20 pixels
			// when the slop is 16.
			if (xDiff > minSlidingDistance || yDiff > minSlidingDistance) {

				setDecorsVisible(false);

			}

			break;
		}
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();

		int num = 0;

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child
					.getLayoutParams();

			if (lp.isDecor) {
				num++;
				lp.gravity = Gravity.NO_GRAVITY;
			}
		}

		decorCount = num;

		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (aspectRatio > 0) {
			int outWidth = getDefaultSize(0, widthMeasureSpec);

			int outHeight = (int) (outWidth * aspectRatio);

			widthMeasureSpec = MeasureSpec.makeMeasureSpec(outWidth, MeasureSpec.EXACTLY);

			heightMeasureSpec = MeasureSpec.makeMeasureSpec(outHeight,
					MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("ViewPagerForSlider", "onTouchEvent");

		final int action = MotionEventCompat.getActionMasked(event);
		switch (action) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			setDecorsVisible(false);
			break;
		default:
			setDecorsVisible(true);
			break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		pendingAdapter = adapter;

		// Until attached to a window the adapter is only remembered.
		if (getWindowToken() != null) {
			pendingAdapter = null;
			super.setAdapter(adapter);
		}
	}

}
