package com.briteria.rsn.base.view.menu;

import android.os.Bundle;

/**
 * 菜单动作：登记菜单对应的页面，并切换到某个菜单的页面
 */
public interface IMenuAction {
	/**
	 * Registers the page class (and its arguments) opened by the menu box with this tag.
	 */
	public void addMenuItem(String tag, Class _class, Bundle paras);

	/**
	 * Shows the page registered under this tag.
	 */
	public void changeMenuItem(String tag);
}
