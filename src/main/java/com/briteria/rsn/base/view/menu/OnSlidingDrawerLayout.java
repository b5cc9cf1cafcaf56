package com.briteria.rsn.base.view.menu;

/**
 * 滑动侧拉菜单接口
 * 
 */
public interface OnSlidingDrawerLayout {
	/**
	 * 在左侧菜单滑出的时候，调用该方法
	 */
	public void onSlideLeftLayout();
}
