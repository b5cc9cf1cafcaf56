/*
 * Win8MenuView implements it, closing its drawer on onSwipeDown and showing onPageChanged's
 * numbers in its page label.
 */
package com.briteria.rsn.base.view.menu;

/**
 * CellGridView的事件接口：点击、下滑和翻页
 */
public interface MenuPageListener {
	public void onClick(BasicCellView cell);

	public void onSwipeDown();

	/**
	 * Pages are 1-based.
	 */
	public void onPageChanged(int currentPage, int pageCount);
}
