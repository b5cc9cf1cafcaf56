/*
 * Ease-out cubic 1-(1-t)^3, where t=0.5 gives 0.875, so most of the distance is covered early.
 */
package com.briteria.rsn.base.view.menu;

import android.view.animation.Interpolator;

/**
 * 翻页滚动的插值器：开始快，结束时减速
 */
public class ScrollInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float t) {
		float r = 1.0f - t;
		return 1.0f - r * r * r;
	}
}
