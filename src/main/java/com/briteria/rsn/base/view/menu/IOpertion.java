package com.briteria.rsn.base.view.menu;

/**
 * 菜单的附加操作
 */
public interface IOpertion {
	/**
	 * Opens the screen that lists the hidden menu entries (the "+" box).
	 */
	public void enterMoreMenu();
}
