/*
 * Callbacks that signal when a menu editing mode begins and ends.
 */
package com.briteria.rsn.base.view.menu;

/**
 * 用于监听编辑模式的开始和结束
 * 
 */
public interface OnEditModeListener {
	public void OnEditModeStart();
	public void OnEditModeEnd();
}
