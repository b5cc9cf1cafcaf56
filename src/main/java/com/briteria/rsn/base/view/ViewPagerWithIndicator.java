/*
 * ViewPager that keeps an Indicator in step with the adapter's page count and the selected page.
 * It also lets one client OnPageChangeListener sit behind an internal listener. The internal
 * listener is registered at construction. Passing any other listener to setOnPageChangeListener
 * only stores it as the forwarding target, so the indicator is updated before the client hears of
 * a selection. setAdapter and setIndicator both refresh the count and reset the current page to 0.
 */
package com.briteria.rsn.base.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ViewPagerWithIndicator extends ViewPager {
	private Indicator mIndicator;
	private SimpleOnPageChangeListener internalPageListener;
	/**
	 * Client listener that receives forwarded callbacks; null means none.
	 */
	private OnPageChangeListener pageChangeListener;

	public ViewPagerWithIndicator(Context context) {
		super(context);
		init();
	}

	public ViewPagerWithIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		this.internalPageListener = new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if (ViewPagerWithIndicator.this.pageChangeListener != null) {
					ViewPagerWithIndicator.this.pageChangeListener
							.onPageScrollStateChanged(state);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if (ViewPagerWithIndicator.this.pageChangeListener != null) {
					ViewPagerWithIndicator.this.pageChangeListener
							.onPageScrolled(position, positionOffset,
									positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// The indicator is updated before the client listener is told.
				if (ViewPagerWithIndicator.this.mIndicator != null) {
					ViewPagerWithIndicator.this.mIndicator.setCurrent(position);
				}

				if (ViewPagerWithIndicator.this.pageChangeListener != null) {
					ViewPagerWithIndicator.this.pageChangeListener
							.onPageSelected(position);
				}
			}
		};
		setOnPageChangeListener(this.internalPageListener);
	}

	/**
	 * A null adapter sets the count to 0 and leaves the current page alone; otherwise the count is
	 * set and the current page is reset to 0.
	 */
	private void updateIndicator() {
		if (this.mIndicator != null) {
			PagerAdapter adapter = getAdapter();
			if (adapter == null) {
				this.mIndicator.setCount(0);
			} else {
				this.mIndicator.setCount(adapter.getCount());
				this.mIndicator.setCurrent(0);
			}
		}
	}

	public void setIndicator(Indicator indicator) {
		this.mIndicator = indicator;
		updateIndicator();
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		updateIndicator();
	}

	// Only the internal listener is registered; any other listener is
	// forwarded to from it.
	@Override
	public void setOnPageChangeListener(
			ViewPager.OnPageChangeListener pageListener) {
		// Passing null clears the client listener while the internal one stays registered.
		if (pageListener == this.internalPageListener) {
			super.setOnPageChangeListener(pageListener);
		} else
			this.pageChangeListener = pageListener;
	}
}
